/*
 * Application subclass that, at startup, opens the private "Vorrat" preferences and loads a debug
 * flag and a consent value into static fields. The consent value also sets personalizedAds. Key
 * names are completed step by step between the reads. With debug on, it logs each read and the
 * thread CPU timings of construction and startup.
 */
package de.ixledex.Vorrat;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

public class VorratsManager extends Application {

    public static SharedPreferences prefs;

    public static boolean debugEnabled;

    public static boolean videoEnabled;

    public static boolean personalizedAds;
    private static boolean consentGiven;

    public static boolean interstitialsEnabled;
    public static boolean bannerEnabled;
    /**
     * currentThreadTimeMillis measures this thread's CPU time, not wall time; both timing fields
     * are set in declaration order during construction.
     */
    private final long loadTimeMillis = SystemClock.currentThreadTimeMillis();
    String debugKey = "s";

    String consentKey = "w";

    String personalizedKey = "s";

    String trackingKey = "w";

    String placeholderKey = "";

    private final long instanceTimeMillis = SystemClock.currentThreadTimeMillis();

    /**
     * Reads a string preference and, when debug is on, logs key and value. For the debug key
     * itself, logging depends on the value debugEnabled already had.
     */
    private String getPrefString(String key, String defaultValue) {
        String result = prefs.getString(key, defaultValue);
        if (debugEnabled) Log.v("*Ads", key + ":" + result);
        return result;
    }

    /**
     * False for null or empty, so a missing value leaves the flags as they were.
     */
    private boolean startsWithChar(String value, char c) {
        if (value == null || value.isEmpty()) return false;
        return value.charAt(0) == c;
    }

    // Assembles the preference keys piece by piece.
    private void appendKeyStep(int step) {
        switch (step) {
            case 1:
                debugKey = debugKey + "l";
                consentKey = consentKey + "t";
                personalizedKey = personalizedKey + "t";
                trackingKey = trackingKey + "n";
                break;
            case 2:
                debugKey = debugKey + "og";
                consentKey = consentKey + "s";
                personalizedKey = personalizedKey + "a";
                trackingKey = trackingKey + "e";
                break;
            case 3:
                consentKey = consentKey + "t";
                personalizedKey = personalizedKey + "t";
                trackingKey = trackingKey + "t";
                break;
            case 4:

                personalizedKey = personalizedKey + "u";
                break;
            case 5:

                personalizedKey = personalizedKey + "s";
                break;
        }
    }

    @Override
    public void onCreate() {
        long t0 = SystemClock.currentThreadTimeMillis();
        super.onCreate();
        Vorrat.appContext = getApplicationContext();
        Log.v("*Ads", "onCreate");

        appendKeyStep(1);

        prefs = getSharedPreferences("Vorrat", MODE_PRIVATE);

        // Each read below comes after the last step that extends its key; moving a read earlier
        // would look up a shorter key.
        appendKeyStep(2);

        String debug = getPrefString(debugKey, " ");
        // '1' turns debug on and '0' turns it off; the default " " matches neither, so an absent
        // value keeps the previous state.
        if (startsWithChar(debug, '1')) debugEnabled = true;
        else if (startsWithChar(debug, '0')) debugEnabled = false;

        appendKeyStep(3);

        String consent = getPrefString(consentKey, "");
        // Both flags are set together; any other value leaves them unchanged.
        if (startsWithChar(consent, '1')) {
            consentGiven = true;
            personalizedAds = true;
        } else if (startsWithChar(consent, '0')) {
            consentGiven = false;
            personalizedAds = false;
        }

        appendKeyStep(4);

        getPrefString(trackingKey, " ");

        appendKeyStep(5);

        String tta = getPrefString(personalizedKey, "0");

        appendKeyStep(6);

        startsWithChar(tta, '1');

        long t2n = SystemClock.currentThreadTimeMillis();
        // prov is the time from construction to onCreate and crea the time onCreate took, all in
        // thread CPU milliseconds.
        if (debugEnabled) Log.v("*Ads",
                "startTime:" + t2n +
                ", load:" + loadTimeMillis +
                ", inst:" + (instanceTimeMillis- loadTimeMillis) +
                ", prov:" + (t0- instanceTimeMillis) +
                ", crea:" + (t2n - t0));
    }
}
