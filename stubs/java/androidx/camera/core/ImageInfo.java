// Stand-in for CameraX's ImageInfo, the information on a camera frame (ImageProxy.getImageInfo).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
