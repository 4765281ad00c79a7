/*
 * Keeps a purchase count per item name in the table set by initDatabase. countPurchase finds the
 * name in column 0, loads that row or a blank record, and saves the count raised by one, or 1.
 * loadIds filters by column 0 and returns the table's selection; loadSortedIds selects all rows
 * first.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * gezählte einkäufe: je artikelname die anzahl der käufe von einer einkaufsliste
 */
public class PurchaseRecord {
	private static final String[] columnNames={ "name", "datum", "id", "anzahl"};
	public static DataTable database;
	private boolean loaded;
	private String[] values;
	private int index;

public static int[] loadSortedIds() {
	database.selectAllRows(true);
	return loadIds();
}
public static int[] loadIds() {
	database.filterByColumn(0);
	return database.getSelection();
}
public static void initDatabase() {
	database = AppState.purchaseTable;
}
public PurchaseRecord() {
	// A blank record starts with index -87. That value is passed to saveRow, and the returned
	// index is kept.
	index=-87;
	loaded=true;
	values=database.blankArray(columnNames.length);
}
public String getCount() {
	return values[3];
}
public String getName() {
	return values[0];
}
/**
 * zählt einen einkauf: der name bekommt eine zeile mit anzahl 1, eine vorhandene zeile anzahl + 1
 */
public static void countPurchase(String name) {
	// Without a table or with an empty name nothing is counted.
	if (database == null || name.isEmpty()) return;
	int row = database.indexOfValue(0, name);
	PurchaseRecord record = row >= 0 ? new PurchaseRecord(row) : new PurchaseRecord();
	int count = DataTable.parseInt(record.getCount());
	record.values[0] = name;
	// A count that does not parse above 0 becomes 1; for example, a stored 3 becomes 4.
	record.values[3] = "" + (count > 0 ? count + 1 : 1);
	record.index = database.saveRow(record.index, record.values);
}
public PurchaseRecord(int rowIndex) {
	index=rowIndex;
	loaded=false;
	values=database.getFieldsAt(rowIndex, columnNames.length);
}
}
