package app.pantry;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.ixledex.Vorrat.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writes files to the app's storage and makes them available through the FileProvider.
 */
public abstract class ShareFiles {

    // use Latin 1 encoding instead of the default charset when writing text content
    public static boolean useLatin1Encoding;

    /**
     * Non-empty only after an empty file was created; any write with content resets it.
     */
    public static String getLastPath() { return lastSavedPath; }

    private static String lastSavedPath = "";

    /**
     * Create an empty file of the given name and return a content URI for it.
     *
     * @param ctx  context reference
     * @param name of the file
     * @return content URI of the file, or null on failure
     */
    public static Uri fileUri(Context ctx, String name) { return fileUriOrFallback(ctx, name, null); }

    /**
     * Create a file of the given name and return a content URI for it. Content is either empty, or supplied
     * as a StringBuilder. The external files directory is tried first, then the internal files directory.
     *
     * @param ctx  context reference
     * @param name name with extension for the file
     * @param textData complete content of the file, or null for an empty file
     * @return content URI of the file, or null on failure
     */
    public static Uri fileUriOrFallback(Context ctx, String name, StringBuilder textData) {

        // The write is tried on external storage first, then internal. Only the internal attempt
        // shows a toast when the content URI fails; write errors show one in both.
        File outDir = ctx.getExternalFilesDir(null);
        Uri uri = writeFileUri(ctx, name, textData, outDir, false);
        if (uri != null) return uri;
        File fallbackDir = ctx.getFilesDir();
        uri = writeFileUri(ctx, name, textData, fallbackDir, true);
        return uri;
    }

    /**
     * Writes the file into the given directory and returns a content URI created by the FileProvider.
     */
    private static Uri writeFileUri(Context ctx, String fileName, StringBuilder textData,
                                    File outDir, boolean showToastOnFailure) {

        // Reset first, so any failure leaves the path empty.
        lastSavedPath = "";

        if (outDir == null) return null;
        outDir.mkdirs();
        File outFile = new File(outDir, fileName);

        if (textData == null) {
            // An existing file is left untouched and keeps its content.
            try { outFile.createNewFile(); }
            catch (Exception e) {
                if (TableStore.debug) Logger.errorWithThrowable("extern", fileName, e);
                ToastHelper.showTextResFormatted(ctx, R.string.error_file, fileName);
                return null;
            }
        }
        else {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                OutputStreamWriter ow;
                if (useLatin1Encoding) ow = new OutputStreamWriter(out, "ISO-8859-1");
                else ow = new OutputStreamWriter(out);
                ow.write(textData.toString());
                ow.close();
            } catch (IOException e) {
                if (out != null) {
                    try { out.close(); } catch (IOException ignored) { }
                }
                if (TableStore.debug) Logger.errorWithThrowable("extern", fileName, e);
                ToastHelper.showTextResFormatted(ctx, R.string.error_file, fileName);
                return null;
            }
        }

        lastSavedPath = outFile.getAbsolutePath();
        if (TableStore.debug) Logger.debug("extern", lastSavedPath);

        // the path is only kept for empty files created without content
        if (textData != null) lastSavedPath = "";

        try {
            // The FileProvider paths for this authority must cover the directory. Otherwise
            // getUriForFile throws IllegalArgumentException, which is caught below.
            return FileProvider.getUriForFile(ctx, ctx.getString(R.string.authority), outFile);
        } catch (Exception e) {
            if (TableStore.debug) Logger.errorWithThrowable("extern", fileName, e);
            if (showToastOnFailure) {
                ToastHelper.showTextRes(ctx, R.string.error);
            }
            return null;
        }
    }
}
