package app.pantry;

/**
 * Zaehlt Nutzungsereignisse (Nummer und Wert) der laufenden Sitzung, nur im Speicher und im Log;
 * nichts geht ins Netz. getSize() gibt die Zahl der Ereignisse der Sitzung.
 */
public abstract class Analytics {

    public static boolean sessionActive;
    private static int eventCount;

    public static void track(int event, String value) {
        eventCount++;
        if (TableStore.debug) Logger.verbose("event", event + ":" + value);
    }

    public static void track(int event) {
        track(event, "");
    }

    public static void trackError(int event) {
        track(event, "E");
    }

    public static void logEvent(int event) {
        track(event, "");
    }

    public static void logEvent(int event, String value) {
        track(event, value);
    }

    /** neue Sitzung: die Ereignisse der alten verfallen */
    public static void resetSession() {
        sessionActive = false;
        eventCount = 0;
    }

    public static String getSize() {
        return "" + eventCount;
    }
}
