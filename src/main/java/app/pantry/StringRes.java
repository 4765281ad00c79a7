/*
 * Static, non-final fields that hold string resource ids for sharing and viewing: titles and empty
 * texts of lists and collections, pieces of an HTML head, share texts and failure messages.
 */
package app.pantry;

/** String resource ids. */
public abstract class StringRes {
    public static int collectionEmpty = R.string.collectionEmpty;
    public static int collectionTitle = R.string.collectionTitle;
    public static int htmlHead = R.string.htmlHead;
    public static int htmlHeadExtra = R.string.htmlHeadExtra;
    public static int htmlOpenTag = R.string.htmlOpenTag;
    public static int htmlPrologue = R.string.htmlPrologue;
    public static int listEmpty = R.string.listEmpty;
    public static int listTitle = R.string.listTitle;
    public static int noAppFound = R.string.noAppFound;
    /**
     * Names the same resource as StringResourceIds.shareChooserTitle.
     */
    public static int shareChooserTitle = R.string.shareChooserTitle;
    public static int shareFailed = R.string.shareFailed;
    public static int shareSubject = R.string.shareSubject;
    public static int shareText = R.string.shareText;
    public static int viewFailed = R.string.viewFailed;
}
