package app.pantry;

import de.ixledex.Vorrat.DataTable;

public class PrimaryStore {

	private TableRow backend;

	/**
	 * Shared by every instance and every static helper. An instance binds to whatever table is set
	 * when it is constructed, so selectDefaultStore must run before the first constructor call.
	 */
	public static DataTable store;

	public PrimaryStore() {
		this.backend = new TableRow(store);
	}

	/**
	 * Static helpers always act on the current store, even for instances built against an earlier
	 * table.
	 */
	public static boolean exists(String s) {
		return TableRow.isNameUsed(store, s);
	}

	public static String[] listKeys() {
		return TableRow.getHeaderRow(store);
	}

	public static String getValue(String s) {
		return TableRow.findOwnerByAlias(store, s);
	}

	public static int count() {
		return store.getRowCount();
	}

	public static void selectDefaultStore() {
		store = AppState.primaryTable;
	}

	public static void renameValue(String columnName, String newValue) {
		TableRow.renameValue(store, columnName, newValue);
	}

	/**
	 * Adds s as a cell of this row unless another row's name or cell, or a cell of this row, already
	 * is s (ignoring case).
	 */
	public boolean addIfAbsent(String s) {
		return this.backend.addIfAbsent(s);
	}

	public void clearCells() {
		this.backend.clearCells();
	}

	public void close() {
		this.backend.deleteRow();
	}

	public int size() {
		return this.backend.getCellCount();
	}

	public String getLabel() {
		return this.backend.getName();
	}

	public String[] getNames() {
		return this.backend.getValues();
	}

	public boolean isStored() {
		return this.backend.isStored();
	}

	/**
	 * Returns s, or s with "_2", "_3", ... added, so that no other row of the table uses it.
	 */
	public String makeUniqueName(String s) {
		return this.backend.makeUniqueName(s);
	}

	public void save() {
		this.backend.save();
	}

	public boolean setName(String s) {
		return this.backend.setName(s);
	}

	public PrimaryStore(String columnName) {
		this.backend = new TableRow(store, columnName);
	}
}
