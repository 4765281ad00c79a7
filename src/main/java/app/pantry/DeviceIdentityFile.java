/*
 * Keeps a one-line device identity in a text file under the app's no-backup files directory.
 * loadOrCreate returns the file's first line if the file exists; otherwise it writes
 * VariableStore.identifier plus a newline and returns an empty string. It returns null when the
 * path cannot be built or the read or write fails. Each helper rebuilds the path through
 * identityFile, and delete removes the file so the next loadOrCreate writes it again.
 */
package app.pantry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class DeviceIdentityFile {

    /**
     * Only builds the path and does not touch the disk. Any exception from the context is logged
     * in debug builds and turned into null, which every caller checks before use.
     */
    public static File identityFile(Context ctx) {
        try {
            return new File(ctx.getNoBackupFilesDir(), "device_identity.txt");
        }
        catch ( Exception e) {
            if (TableStore.debug ) Logger.errorWithThrowable("DEV", "file", e);
            return null;
        }
    }

    public static void delete(Context ctx) {

        File f = identityFile(ctx);
        if (f != null && f.exists()) f.delete();
    }

    /**
     * The trailing newline ends the line, so readLine in readFromFile gives the identifier back
     * without it.
     */
    private static String identityText () { return VariableStore.identifier + "\n"; }


    // returns the stored identity line, an empty string if the file was just created, or null on failure
    public static String loadOrCreate(Context ctx) {

        // On first creation the caller gets "" rather than the identifier just written; a later
        // call reads it back.
        File f = identityFile(ctx);
        if (f == null) return null;
        else if (f.exists()) return readFromFile(ctx);
        else if (writeToFile(ctx)) return "";
        else return null;
    }

    // write the identity to the file
    // return true on success
    private static boolean writeToFile(Context ctx) {

        File f = identityFile(ctx);
        if (f == null) return false;
        // Append is off, so any old content is truncated and the file holds exactly this one line.
        try (FileOutputStream os = new FileOutputStream(f, false)) {
            byte[] bytes = identityText().getBytes(StandardCharsets.UTF_8);
            os.write(bytes);
            os.flush(); os.close();
            return true;
        }
        catch ( Exception e) {
            if (TableStore.debug ) Logger.errorWithThrowable("DEV", "write", e);
            return false;
        }
    }

    private static String readFromFile(Context ctx) {

        File f = identityFile(ctx);
        if (f == null) return null;
        try (FileInputStream i = new FileInputStream(f)) {
            InputStreamReader streamReader = new InputStreamReader(i);
            BufferedReader reader = new BufferedReader(streamReader);
            // Only the first line is read. An empty file gives null here, which callers cannot
            // tell apart from a read failure.
            String ret = reader.readLine();
            reader.close();
            return ret;
        }
        catch ( Exception e) {
            if (TableStore.debug ) Logger.errorWithThrowable("DEV", "read", e);
            return null;
        }
    }

}
