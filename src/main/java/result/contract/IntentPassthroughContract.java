/*
 * Contract whose input is an Intent that is launched unchanged. parseResult wraps the result code
 * and returned Intent in an ActivityResult without checking either.
 */
package result.contract;

import android.content.Context;
import android.content.Intent;

public final class IntentPassthroughContract extends ActivityResultContract {

    public static final Companion Companion = new Companion();


    public Intent resolveIntent(Context context, Intent input) {
        return input;
    }

    public androidx.activity.result.ActivityResult parseResult(int resultCodeNew, Intent intent) {
        return new androidx.activity.result.ActivityResult(resultCodeNew, intent);
    }

    public static final class Companion {
        private Companion() {}
    }

    public Intent createIntent(Context p1,Object p2) {
        // The input must be an Intent; any other type throws ClassCastException.
        return resolveIntent(p1, (Intent) p2);
    }

}
