/*
 * Sends log entries either to android.util.Log or, while Vorrat.logToFile is set, to a buffer that
 * is appended to log.log in the app's external or internal files directory. openBuffer picks the
 * route on every call; the first time it opens the stream and writes a session header. appendEntry
 * then adds tab-separated lines and triggers flush when logImmediately is set or the buffer passes
 * 5000 characters. flushAndClose writes out the rest and turns file logging off. The buffer, the
 * buffering flag and the stream are shared across threads and guarded by a non-reentrant spin
 * lock. An entry that cannot get the lock is lost, while a flush that cannot get it leaves the
 * buffer for a later flush.
 */
package app.pantry;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import de.ixledex.Vorrat.Vorrat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/* **************************************************************************************************************************
* Logger (simple)
* ***************************************************************************************************************************/

public abstract class Logger {

    private final static String TAG = "v0";

    /**
     * True while some thread holds the lock; acquireLock and releaseLock set and clear it.
     */
    private static final AtomicBoolean lock = new AtomicBoolean( false);

    private static StringBuilder buffer;
    private static boolean buffering;
    private static FileOutputStream logStream;

    /**
     * Prefers the external files directory, creating it if needed, and otherwise uses internal
     * storage. The result is null only when both directories are unavailable.
     */
    public static File logFile() {

        Context ctx = Vorrat.appContext;
        File rg = ctx.getExternalFilesDir(null);
        if (rg == null)
            rg = Vorrat.appContext.getFilesDir();
        else {
            rg.mkdirs();
        }

        File f = null;
        if ( rg != null)
            f = new File( rg, "log.log");

        return f;}

    public  static void debug( String tag, String text) {

        if (openBuffer()) appendEntry('D', tag, text, "");
        else Log.d(tag, text);
    }

    public static void debugWithError( String tag, String text, Throwable e) {

        if (openBuffer()) appendEntry('D', tag, text, e.toString());
        else Log.d(tag, text, e);
    }

    public static void error( String tag, String text) {

        if (openBuffer()) appendEntry('E', tag, text, "");
        else Log.e(tag, text);
    }

    public static void errorWithThrowable( String tag, String text, Throwable e) {

        if (openBuffer()) appendEntry('E', tag, text, e.toString());
        else Log.e(tag, text, e);
    }

    public static void flush() {

        if ( buffering) {

            if (! buffer.toString().isEmpty() && acquireLock()) {

                // buffering is checked again under the lock because flushAndClose can clear it
                // between the first check and this point.
                boolean outdated = ! buffering;
                if (! outdated ) {
                    // **** get contents and empty buffer
                    String s = buffer.toString();
                    if (s.length() > 0) {
                        // **** output to file
                        try {
                            logStream.write(s.getBytes());
                            logStream.flush();
                        } catch (Exception e) {
                            Log.e(TAG, "write", e);
                        }
                        // The buffer is cleared even if the write failed, so those entries are not
                        // written again.
                        buffer.setLength(0);
                    }
                }
                releaseLock();
            }
        }
    }

    public static void flushAndClose() {

        if (buffering) {
            flush();
            if (acquireLock()) {
                if (buffering) {
                    // Clearing these flags makes openBuffer send later entries to android.util.Log
                    // until file logging is switched on again.
                    Vorrat.logToFile = false;
                    Vorrat.logImmediately = false;
                    buffering = false;

                    try {
                        logStream.close();
                    } catch (Exception e) {
                        Log.e(TAG, "close", e);
                    }
                }
                releaseLock();
            }
        }
    }

    public static void verbose(String string, String s) {

        if (openBuffer()) appendEntry('V', string, s, "");
        else Log.v(string, s);
    }


    /* ***************************************************************************************************************************
     * **** private section ****
     * ************************************************************************************************************************ */

    private static void appendEntry( char level, String tag, String text, String error) {

        // When logging is disabled, openBuffer returns true so that the entry ends up here and is
        // discarded, reaching neither the file nor android.util.Log.
        if ( ! Vorrat.loggingEnabled) return;

        if (acquireLock()) {

            boolean outdated = !buffering;
            if ( !outdated) {

                buffer
                        .append( formattedTimestamp())
                        .append("\t")
                        .append( level).append('/')        // level
                        .append( tag).append("\t")         // tag
                        .append( text);                // text
                if (error != null && !error.isEmpty())
                    buffer.append("\t").append( error);    // error
                buffer.append("\n");

                // Writing at 5000 characters keeps the buffer within its initial 5500-character
                // capacity in the non-immediate case.
                if ( Vorrat.logImmediately || buffer.length() > 5000) {

                    // The lock is not reentrant, so it must be released before flush. Otherwise
                    // flush would spin for about 100 ms, fail to get the lock and skip the write.
                    releaseLock();

                    flush();

                    return;
                }
            }

            releaseLock();
        }
    }

    private static void releaseLock() { lock.set( false); }

    private static String formattedTimestamp() { return Defaults.timeFormat.format(Long.valueOf(Calendar.getInstance().getTime().getTime())); }

    private static boolean acquireLock() {
        // About 100 tries with a 1 ms sleep after each failure, so the wait gives up after roughly
        // 100 ms.
        int count = 100;
        while( !lock.compareAndSet( false, true)) {
            if (--count < 0) {
                return false;
            }
            SystemClock.sleep( 1);
        }

        return true;
    }

    /**
     * A true result means the caller should use appendEntry, and false means it should use
     * android.util.Log. File logging falls back to android.util.Log when the stream cannot be
     * opened.
     */
    private static boolean openBuffer() {

        if ( ! Vorrat.loggingEnabled) return true;
        if ( ! Vorrat.logToFile) return false;

        if ( buffering) return true;

        if (! openStream()) return false;

        // If the lock is not obtained, buffering stays false. appendEntry then drops the entry,
        // and the next call tries to open the stream again.
        if (acquireLock()) {

            if ( buffer == null)
                buffer = new StringBuilder(Vorrat.logImmediately ? 500 : 5500);
            else
                buffer.setLength(0);

            // Each logging session starts with a blank-line-separated header carrying the date.
            buffer.append("\n\n*****").append( timestamp()).append("\n");
            buffering = true;
            releaseLock();
        }
        return true;
    }

    /**
     * Runs only while not buffering. It closes any stream left from an earlier session and reopens
     * the file in append mode, so old log content is kept.
     */
    private static boolean openStream() {

        if ( acquireLock()) {

            if (! buffering) {

                File f = logFile();
                if (f == null) {

                    Log.d(TAG, "no logfile");
                    releaseLock();
                    return false;
                }
                else {
                    if (TableStore.debug) Log.d(TAG, f.getAbsolutePath());

                    try {
                        if (logStream != null) logStream.close();
                    } catch (Exception e) {
                        Log.e(TAG, "close", e);
                    }

                    try { logStream = new FileOutputStream(f, true); }
                    catch (Exception e) {

                        Log.e(TAG, "open", e);
                        releaseLock();
                        return false;
                    }
                }
            }
            releaseLock();
            return true;
        }

        return false;
    }

    private static String timestamp() {
        return Defaults.dateFormat.format(Long.valueOf(Calendar.getInstance().getTime().getTime()));
    }
}
