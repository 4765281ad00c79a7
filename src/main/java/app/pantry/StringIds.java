/*
 * Static, non-final fields that hold string resource ids for failed copies to external or local
 * storage and for NFC messages.
 */
package app.pantry;

/** String resource ids. */
public abstract class StringIds {
    public static int copyToExternalFailed = R.string.copyToExternalFailed;
    public static int copyToLocalFailed = R.string.copyToLocalFailed;
    public static int nfcNotAvailable = R.string.nfcNotAvailable;
    public static int nfcNotEnabled = R.string.nfcNotEnabled;
    public static int noNfc = R.string.noNfc;
}
