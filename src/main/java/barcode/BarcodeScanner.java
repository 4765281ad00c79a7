package barcode;

import X0.g_2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.LifecycleObserver;

import java.io.Closeable;

import r1.k_2;

/**
 * Interface for a barcode detector.
 */
public interface BarcodeScanner extends Closeable, LifecycleObserver, g_2 {
    /**
     * Processes one input image; what the returned value resolves to is decided by the
     * implementation.
     */
    k_2 process(h2.a_2 inputImage);

    /**
     * close() is also the ON_DESTROY lifecycle handler, so an observing lifecycle closes the
     * scanner on destroy.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
