package app.pantry;

/** Ergebnis eines externen Barcode-Scanners (Intent com.google.zxing.client.android.SCAN) */
public class ActivityResult {

    private final String contents;

    ActivityResult(String contents) {
        this.contents = contents;
    }

    /** der gelesene Text, null wenn abgebrochen */
    public String getContents() {
        return contents;
    }
}
