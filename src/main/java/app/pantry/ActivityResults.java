package app.pantry;

import android.app.Activity;
import android.content.Intent;

/**
 * Aufruf und Ergebnis eines Barcode-Scanners ueber Intents: die erlaubten Formate gehen als
 * "SCAN_FORMATS" mit, der Text kommt als "SCAN_RESULT" zurueck (Request-Code 49374).
 */
public abstract class ActivityResults {

    public static final int REQUEST_CODE = 49374;
    /** Produkt-Barcodes */
    public static final String optionsBarcode = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,CODABAR";
    /** alle Formate, auch freier Text in QR-Codes */
    public static final String optionsFreeText = optionsBarcode + ",QR_CODE,DATA_MATRIX,PDF417,AZTEC";

    public static void configure(Intent intent, String formats) {
        intent.putExtra("SCAN_FORMATS", formats);
    }

    /** null, wenn das Ergebnis nicht vom Scanner kommt */
    public static ActivityResult extractResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) return null;
        if (resultCode != Activity.RESULT_OK || intent == null) return new ActivityResult(null);
        return new ActivityResult(intent.getStringExtra("SCAN_RESULT"));
    }
}
