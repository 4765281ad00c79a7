/*
 * Reads one row of the table given to setDatabase as six strings and returns them by position:
 * name, category, quantity, price, place and barcode. setDatabase must be called first, because
 * the constructor reads the row at once.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * werte einer tabellenzeile mit vorräte-datenbank-feldnamen
 */
public class ItemRecord {
private static final String[] columnNames={ "name", "kategorie", "menge", "preis", "kaufort", "barcode"};
public static DataTable database;
private boolean loaded;
private String[] values;
private int index;
/**
 * setzt die tabelle, aus der gelesen wird
 */
public static void setDatabase(DataTable db) {
	database=db;
}
public ItemRecord(int rowIndex) {
	index=rowIndex;
	loaded=false;
	values=database.getFieldsAt(rowIndex,6);
}
public String getBarcode() {
	return values[5];
}
public String getCategory() {
	// Interning makes equal category strings share one instance.
	return values[1].intern();
}
public String getPlace() {
	return values[4];
}
public String getQuantity() {
	return values[2];
}
public String getName() {
	return values[0];
}
public String getPrice() {
	return values[3];
}
}
