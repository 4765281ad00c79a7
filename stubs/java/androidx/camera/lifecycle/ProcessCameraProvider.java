// Stand-in for CameraX's ProcessCameraProvider: binds the preview and image analysis use cases to
// the stand-in camera device Camera.device.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Binds to the one Camera.device whatever the selector or lifecycle owner, unlike CameraX, which
 * picks the camera by selector and follows the owner's lifecycle.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider instance = new ProcessCameraProvider();

    /** a future that is already done */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            public boolean cancel(boolean interrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public ProcessCameraProvider get() { return instance; }
            public ProcessCameraProvider get(long timeout, TimeUnit unit) { return instance; }
        };
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase u : useCases) Camera.device.bind(u);
        return Camera.device;
    }

    public void unbind(UseCase... useCases) {
        for (UseCase u : useCases) Camera.device.unbind(u);
    }

    public void unbindAll() {
        Camera.device.unbindAll();
    }

    public CameraInfo getCameraInfo(CameraSelector selector) {
        return Camera.device.getCameraInfo();
    }
}
