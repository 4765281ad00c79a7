// Stand-in for CameraX's ProcessCameraProvider (obfuscated P.g_2): binds the preview and image
// analysis use cases to the stand-in camera device y.i_2.device.
package P;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import y.i_2;
import y.q_2;

public final class g_2 {
    private static final g_2 instance = new g_2();

    /** getInstance: a future that is already done */
    public static ListenableFuture<g_2> s(Context context) {
        return new ListenableFuture<g_2>() {
            public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            public boolean cancel(boolean interrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public g_2 get() { return instance; }
            public g_2 get(long timeout, TimeUnit unit) { return instance; }
        };
    }

    /** bindToLifecycle */
    public i_2 n(LifecycleOwner owner, q_2 selector, Object... useCases) {
        for (Object u : useCases) i_2.device.bind(u);
        return i_2.device;
    }

    /** unbind */
    public void z(Object... useCases) {
        for (Object u : useCases) i_2.device.unbind(u);
    }

    /** unbindAll */
    public void A() {
        i_2.device.unbindAll();
    }

    /** getCameraInfo */
    public i_2.Info q(q_2 selector) {
        return i_2.device.b();
    }
}
