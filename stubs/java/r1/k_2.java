// Stand-in for Play services' Task (obfuscated r1.k_2), as returned by the barcode scanner's
// process(): a finished result or failure whose listeners run on the main thread, in the order
// they were added, like a Task's listeners without an executor.
package r1;

import android.os.Handler;
import android.os.Looper;

public final class k_2 {
    public interface OnSuccessListener { void onSuccess(Object result); }
    public interface OnFailureListener { void onFailure(Exception e); }
    public interface OnCompleteListener { void onComplete(k_2 task); }

    private final Object result;
    private final Exception exception;

    private k_2(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Tasks.forResult */
    public static k_2 forResult(Object result) {
        return new k_2(result, null);
    }

    /** Tasks.forException */
    public static k_2 forException(Exception e) {
        return new k_2(null, e);
    }

    private static void post(Runnable listenerCall) {
        new Handler(Looper.getMainLooper()).post(listenerCall);
    }

    /** addOnSuccessListener */
    public k_2 g(OnSuccessListener listener) {
        if (exception == null) post(() -> listener.onSuccess(result));
        return this;
    }

    /** addOnFailureListener */
    public k_2 e(OnFailureListener listener) {
        if (exception != null) post(() -> listener.onFailure(exception));
        return this;
    }

    /** addOnCompleteListener */
    public k_2 c(OnCompleteListener listener) {
        post(() -> listener.onComplete(this));
        return this;
    }
}
