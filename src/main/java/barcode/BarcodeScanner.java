/*
 * Defines a barcode detector: process turns an InputImage into a returned Task, and close releases
 * the detector.
 */
package barcode;

import com.google.android.gms.common.api.OptionalModuleApi;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.LifecycleObserver;

import java.io.Closeable;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Interface for a barcode detector.
 */
public interface BarcodeScanner extends Closeable, LifecycleObserver, OptionalModuleApi {
    Task process(InputImage inputImage);

    /**
     * When registered as a lifecycle observer, the scanner closes itself on ON_DESTROY.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
