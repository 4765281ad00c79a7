/*
 * Base type for contracts that build a launch Intent from an input and turn a result code plus
 * returned Intent into an output. getSynchronousResult returns null unless a subclass overrides
 * it.
 */
package result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {
   /**
    * Immutable holder for a value that is available without launching anything.
    */
   public static final class SynchronousResult<T> {
      private final T value;
      public SynchronousResult(T value) {
         this.value = value;
      }
      public final T getValue(){
           return  value;}
      }
      public abstract Intent createIntent(Context context, Object input);
      public abstract Object parseResult(int resultCodeNew, Intent intent);

   public SynchronousResult getSynchronousResult(Context context, Object st) {
      return null;
   }
}
