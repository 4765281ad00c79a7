/*
 * Edits one row of AppState.messageTable. The key constructor finds the row whose field 0 equals
 * the key and copies its four fields; otherwise it starts from a blank four-field array. save()
 * writes the fields back and keeps the index that saveRow returns, which exists() then tests.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * Ein Eintrag der Tabelle Barcode -> Produktname (AppState.messageTable): Feld 0 ist der
 * Schluessel, Feld 3 der Text.
 */
public class MessageHelper {

    private int rowIndex;
    private final String[] values;

    public MessageHelper() {
        rowIndex = -87;
        values = AppState.messageTable.blankArray(4);
    }

    public MessageHelper(String key) {
        rowIndex = AppState.messageTable.indexOfValue(0, key);
        values = rowIndex >= 0 ? AppState.messageTable.getFieldsAt(rowIndex, 4)
                : AppState.messageTable.blankArray(4);
    }

    public boolean exists() {
        return rowIndex >= 0;
    }

    public void setKey(String key) {
        values[0] = key;
    }

    public String getText() {
        return values[3];
    }

    public void setText(String text) {
        values[3] = text;
    }

    public void save() {
        rowIndex = AppState.messageTable.saveRow(rowIndex, values);
    }
}
