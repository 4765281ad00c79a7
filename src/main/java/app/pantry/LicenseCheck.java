/*
 * Keeps a static license flag and a status string whose first character is '1' or '0', mirrored
 * between VariableStore and SharedPrefs. tryActivate compares a code stored in the variable table
 * with one derived from the identifier. checkAccess and setActive change the license state, write
 * the status and log analytics events, some of them after resetting the analytics session. Every
 * access query here (isAllowed, checkFeature and the reject methods) needs licensed to be true and
 * VariableStore.isActive() to be false.
 */
package app.pantry;

import android.app.Activity;
import android.content.Context;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

public abstract class LicenseCheck {

    private static final String tag = "k";
    public static boolean licensed = false;

    // derives the check code from the identifier, or from a fixed seed if none is set
    private static String computeCheckCode() {
        // An empty identifier falls back to a fixed seed, so a code can always be computed. The
        // string is parsed to a long, multiplied by the hash multiplier, reduced modulo the hash
        // modulus and turned back into a string.
        String s = VariableStore.identifier.isEmpty() ? "235711" : VariableStore.identifier;
        return DataTable.longToString(Vorrat.hashMultiplier
                * DataTable.parseLong(s) % Vorrat.hashModulus);
    }

    public static boolean tryActivate() {
        // When not already active, a status that is empty or does not start with '1' returns false
        // before any code comparison or status write.
        if (!VariableStore.active) {
            if (VariableStore.status.isEmpty() || VariableStore.status.charAt(0) != '1')
                return false;
        }
        // stored code matches the one computed from the identifier
        if (!storedCode().isEmpty() && storedCode().equals(computeCheckCode())) {
            licensed = true;
            // Only the first status character is replaced: "" becomes "1" and "0ab" becomes "1ab".
            // The result is then copied into SharedPrefs so both hold the same string.
            if (VariableStore.status.length() > 1)
                VariableStore.setStatus("1" + VariableStore.status.substring(1));
            else
                VariableStore.setStatus("1");
            SharedPrefs.status = VariableStore.status;
            SharedPrefs.putString(Vorrat.prefKey, SharedPrefs.status);
            Analytics.logEvent(27, "8");
            return true;
        }
        // mismatch: reset the status flag and request a restore
        if (VariableStore.status.length() > 1)
            VariableStore.setStatus("0" + VariableStore.status.substring(1));
        else
            VariableStore.setStatus("0");
        SharedPrefs.status = VariableStore.status;
        SharedPrefs.putString(Vorrat.prefKey, SharedPrefs.status);
        VariableStore.active = false;
        Vorrat.restoreNeeded = true;
        Analytics.resetSession();
        Analytics.sessionActive = true;
        Analytics.logEvent(27, "7");
        return false;
    }

    public static boolean checkAccess(Activity activity, Context context) {
        Analytics.logEvent(27, "1");
        // Takes the quick path when no reset or restore is pending and access is already allowed.
        // Otherwise prepareRequest, which only restarts the analytics session and re-evaluates
        // isAllowed, decides whether setActive(true) runs.
        if (!Vorrat.resetRequested && !Vorrat.restoreNeeded && isAllowed(context)) {
            Analytics.logEvent(27, "6");
        } else {
            Analytics.logEvent(27, "2");
            if (Vorrat.resetRequested)
                resetCounters();
            if (prepareRequest(activity, context)) {
                Analytics.logEvent(27, "3");
                setActive(context, true);
            } else {
                Analytics.logEvent(27, "5");
                resetCounters();
                // A failed request with a pending reset consumes the reset flag and returns false
                // without the final isAllowed check.
                if (Vorrat.resetRequested) {
                    Vorrat.resetRequested = false;
                    return false;
                }
            }
        }
        // Re-evaluated here because the branches above may have changed licensed, the status or
        // the restore flag.
        return isAllowed(context);
    }

    public static void showNotice(Context context) {
        // Shows the notice only while isActive() is true and at least one of the four feature
        // checks in needsSetup fails.
        if (VariableStore.isActive() && needsSetup())
            ToastHelper.showTextRes(context, ResourceIds3.getResourceId(0));
    }

    private static boolean isAllowed(Context context) {
        return licensed && !VariableStore.isActive();
    }

    private static String storedCode() {
        return VariableStore.getVar("ken2");
    }

    private static boolean prepareRequest(Activity activity, Context context) {
        Analytics.resetSession();
        Analytics.sessionActive = true;
        Analytics.track(30);
        return isAllowed(context);
    }

    public static void onCreate(Activity activity) {
    }

    public static boolean checkFeature(Context context, int mode) {
        // The restoreNeeded test repeats part of isActive(), so this is the same test as
        // isAllowed. On failure, mode is used as a string resource id and formatted into the
        // message.
        if (!VariableStore.isActive() && licensed && !Vorrat.restoreNeeded)
            return true;
        ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(3), context.getString(mode));
        return false;
    }

    private static void resetCounters() {
        // Writes the '0' prefix straight into both status fields, without going through setStatus
        // or putString as the other methods do.
        VariableStore.active = false;
        if (VariableStore.status.isEmpty())
            VariableStore.status = "0";
        else
            VariableStore.status = "0" + VariableStore.status.substring(1);
        if (SharedPrefs.status.isEmpty())
            SharedPrefs.status = "0";
        else
            SharedPrefs.status = "0" + SharedPrefs.status.substring(1);
    }

    public static boolean isBlocked() {
        return false;
    }

    private static boolean needsSetup() {
        return !BarcodeLookup.refreshActive(1) || !Photo.checkEnabled(1)
                || !FeatureCheck.checkGranted(1) || !FeatureCheck.checkLimit(1);
    }

    private static void revoke() {
        licensed = false;
        storeCode("");
    }

    public static void setActive(Context context, boolean active) {
        // The analytics reset and the code sync or revoke run only on a real change. The status is
        // rewritten on every call.
        if (active != VariableStore.active) {
            Analytics.resetSession();
            Analytics.sessionActive = true;
            if (active) {
                Analytics.logEvent(27, "4");
                syncCode();
                licensed = true;
            } else {
                revoke();
            }
        }
        String prefix;
        if (active) {
            Vorrat.filterFlag = true;
            Vorrat.loginReset = true;
            prefix = "1";
        } else {
            prefix = "0";
        }
        VariableStore.active = active;
        // Deactivating, or a status shorter than two characters, gives prefix plus a space (for
        // example "0 "). Activating with "0xy" gives "1xy".
        if (VariableStore.status.length() < 2 || !active)
            VariableStore.setStatus(prefix + " ");
        else
            VariableStore.setStatus(prefix + VariableStore.status.substring(1));
        SharedPrefs.status = VariableStore.status;
        SharedPrefs.putStringNow(Vorrat.prefKey, SharedPrefs.status);
    }

    private static void syncCode() {
        // With an empty identifier nothing is stored and restoreNeeded keeps its value, so
        // isActive() can stay true.
        if (!VariableStore.identifier.isEmpty()) {
            storeCode(computeCheckCode());
            Vorrat.restoreNeeded = false;
        }
    }

    public static boolean rejectGrf(Activity activity, Context context) {
        if (TableStore.debug)
            Logger.debug(tag, "grf !");
        return isAllowed(context);
    }

    public static boolean rejectErw(Activity activity, Context context) {
        if (TableStore.debug)
            Logger.debug(tag, "erw !");
        return isAllowed(context);
    }

    public static boolean rejectSam(Activity activity, Context context) {
        if (TableStore.debug)
            Logger.debug(tag, "sam !");
        return isAllowed(context);
    }

    public static boolean rejectWithMessage(Activity activity, Context context) {
        if (TableStore.debug)
            Logger.debug(tag, Vorrat.rejectTag + "!");
        // Unlike the other reject methods, this one also restarts the analytics session.
        Analytics.resetSession();
        Analytics.sessionActive = true;
        return isAllowed(context);
    }

    public static void onDestroy() {
    }

    private static void storeCode(String code) {
        VariableStore.setVar("ken2", code);
    }
}
