// Stand-in for CameraX's CameraState, the value of CameraInfo.getCameraState: the stand-in camera
// is open while a use case is bound, else closed.
package androidx.camera.core;

public final class CameraState {
    public enum Type { OPEN, CLOSED }

    private final Type type;

    private CameraState(Type type) {
        this.type = type;
    }

    public static CameraState create(Type type) {
        return new CameraState(type);
    }

    public Type getType() {
        return type;
    }
}
