package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * bereits eingelesene einkäufe, nur zum lesen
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
public PurchaseRecord(int rowIndex) {
	index=rowIndex;
	loaded=false;
	values=database.getFieldsAt(rowIndex, columnNames.length);
}
}
