/*
 * Static, non-final fields that hold string resource ids for sharing a file, its failures, a
 * chooser title and a dismiss label.
 */
package app.pantry;

/** String resource ids. */
public abstract class StringResourceIds {
    public static int noShareApp = R.string.noShareApp;
    public static int shareChooserTitle = R.string.shareChooserTitle;
    public static int shareFile = R.string.shareFile;
    public static int shareFileError = R.string.shareFileError;
    public static int strDismiss = R.string.strDismiss;
}
