/*
 * Copies the .dat files between the app's internal files directory and its external files
 * directory, in either direction, one text line at a time. Each per-file copy logs the outcome and
 * shows a toast when it fails. The bulk methods stop at the first failing file. Both directory
 * getters try to create their directory before returning it.
 */
package app.pantry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import de.ixledex.Vorrat.ToastHelper;

public abstract class StorageSync {

    private static final String TAG = "f0";

    /**
     * Stops at the first failure, so files handled before it stay copied and later ones are
     * skipped.
     */
    public static boolean copyAllToExternal(Context context) {
        for (File file : getInternalDir(context).listFiles((dir, name) -> name.endsWith(".dat"))) {
            if (!copyToExternal(context, file.getName())) return false;
        }
        return true;
    }

    public static boolean copyAllToLocal(Context context) {
        for (File file : getExternalDir(context).listFiles((dir, name) -> name.endsWith(".dat"))) {
            if (!copyToLocal(context, file.getName())) return false;
        }
        return true;
    }

    /**
     * Reads line by line and ends each written line with newLine, so line endings become the
     * platform separator and a last line without one gains it. Any IOException is logged and turns
     * into false.
     */
    private static boolean copyStream(Context context, FileInputStream in, FileOutputStream out) {
        try (
                InputStreamReader reader = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(reader);
                OutputStreamWriter writer = new OutputStreamWriter(out);
                BufferedWriter bw = new BufferedWriter(writer)
        ) {

            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
            br.close();
            bw.close();
            return true;
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "copyFile", e);
            return false;
        }
    }

    /**
     * A failure to open either stream is caught here, shown as a toast and returned at once; a
     * failed copy is reported after the try block.
     */
    public static boolean copyToExternal(Context context, String str) {
        boolean bl = true;
        try (
                FileInputStream in = context.openFileInput(str);
                FileOutputStream out = new FileOutputStream(logExternalPath(new File(StorageSync.getExternalDir(context), str)))
        ) {
            if (!StorageSync.copyStream(context, in, out)) {
                bl = false;
            } else {
                Logger.debug(TAG, str + " -> external");
            }
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, str + " -> external", e);
            ToastHelper.showTextResFormatted(context, StringIds.copyToExternalFailed, str);
            return false;
        }
        // the failure message is shown once both streams are closed
        if (!bl) {
            ToastHelper.showTextResFormatted(context, StringIds.copyToExternalFailed, str);
        }
        return bl;
    }

    /**
     * Mode 0 opens the internal file privately and replaces its contents. Both open failures and
     * copy failures end in the single toast below.
     */
    public static boolean copyToLocal(Context context, String str) {

        boolean bl = true;
        try (
                FileInputStream in = new FileInputStream(logExternalPath(new File(StorageSync.getExternalDir(context), str)));
                FileOutputStream out = context.openFileOutput(str, 0)
        ) {
            if (!StorageSync.copyStream(context, in, out)) {
                bl = false;
            } else {
                Logger.debug(TAG, str + " -> local");
            }
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, str + " -> local", e);
            bl = false;
        }
        if (!bl) {
            ToastHelper.showTextResFormatted(context, StringIds.copyToLocalFailed, str);
        }
        return bl;
    }

    /**
     * mkdirs returns false both when the directory already exists and when creation fails; that
     * case is logged only in debug mode, and the file is returned either way.
     */
    private static File ensureDir(File file) {
        if (file != null && !file.mkdirs() && TableStore.debug) {
            Logger.debug(TAG, "vorhanden : " + file.toString());
        }
        return file;
    }

    public static File getExternalDir(Context context) {
        return StorageSync.ensureDir(new File(context.getExternalFilesDir(null), ""));
    }

    public static File getInternalDir(Context context) {
        return StorageSync.ensureDir(new File(context.getFilesDir(), ""));
    }

    /**
     * Logs the full external path in debug mode and returns the file unchanged.
     */
    private static File logExternalPath(File file) {
        if (TableStore.debug) {
            Logger.debug(TAG, "external : " + file.getAbsolutePath());
        }
        return file;
    }
}
