/*
 * Requests runtime permissions and reports, for each permission name, whether it was granted.
 * createIntent builds a REQUEST_PERMISSIONS intent that carries the names. Before a launch,
 * getSynchronousResult can answer at once: an empty request gives an empty map, all names already
 * held give each name mapped to true, and any name not held gives null, so a launch is needed.
 * After the launch, parseResult pairs the returned names with their grant codes. Inputs must be
 * String arrays, or the casts throw.
 */
package result.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class PermissionContract extends ActivityResultContract {

    public static final Companion Companion = new Companion();


    public Intent createIntentFor(Context context, String[] input) {
        return Companion.buildRequestIntent(input);
    }

    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
        return checkPermissions(context, (String[]) input);
    }

    public ActivityResultContract.SynchronousResult checkPermissions(Context context, String[] input) {
        if (input.length == 0) {
            return new ActivityResultContract.SynchronousResult(MapsKt.emptyMap());
        }

        for (final String permission : input) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when a permission is held; the
            // first name not held returns null at once, so no partial map is built.
            if ( androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != 0) {
                return null;
            }
        }
        // Capacity is mapCapacity of the name count raised to at least 16, so three names give 16.
        // The LinkedHashMap keeps request order, and a repeated name ends up as one entry.
        Map map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
        for (final String permission : input) {
            final Pair pair = TuplesKt.to(permission, true);
            map.put(pair.getFirst(), pair.getSecond());
        }
        return new ActivityResultContract.SynchronousResult(map);
    }

    @Override
    public Map parseResult(int resultCodeNew, Intent intent) {
        // -1 is Activity.RESULT_OK; any other code, a null intent or missing extras give the
        // MapsKt.emptyMap() result.
        if (resultCodeNew != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        final String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        final int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Missing grant codes or missing names both give an empty map.
        if (intArrayExtra != null) {
            if (stringArrayExtra == null) {
                return MapsKt.emptyMap();
            }
            Collection collection = new ArrayList(intArrayExtra.length);
            // A code counts as granted only when it equals 0. For example, names [CAMERA,
            // RECORD_AUDIO] with codes [0, -1] give {CAMERA=true, RECORD_AUDIO=false}.
            for (final int n : intArrayExtra) {
                collection.add(n == 0);
            }
            // Null names are dropped first. zip stops at the shorter list, so extra names or codes
            // are ignored, and toMap keeps the last value for a repeated name.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(stringArrayExtra), collection));
        }
        return MapsKt.emptyMap();
    }


    public static final class Companion {
        private Companion() {}

        /**
         * The PERMISSIONS extra key set here is the same key parseResult reads the names back
         * from.
         */
        public final Intent buildRequestIntent(String[] permissions) {
            final Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
            return putExtra;
        }
    }

    public Intent createIntent(Context p1, Object p2) {
        return createIntentFor(p1, (String[]) p2);
    }

}
