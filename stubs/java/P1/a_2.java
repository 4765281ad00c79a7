// Stand-in for Guava's ListenableFuture (obfuscated P1.a_2), as ProcessCameraProvider's
// getInstance returns it: a Future with addListener.
package P1;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface a_2<V> extends Future<V> {
    /** addListener */
    void a(Runnable listener, Executor executor);
}
