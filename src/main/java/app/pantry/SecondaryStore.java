package app.pantry;

import de.ixledex.Vorrat.DataTable;

public class SecondaryStore {

	/**
	 * Shared by every instance and every static helper. Instances capture the table current at
	 * construction, so selectDefaultStore must run before the first constructor call.
	 */
	public static DataTable secondaryStore;

	private TableRow backend;

	public SecondaryStore() {
		this.backend = new TableRow(secondaryStore);
	}

	/**
	 * Static helpers always read secondaryStore as it is now, not the table a given instance was
	 * built with.
	 */
	public static boolean exists(String s) {
		return TableRow.isNameUsed(secondaryStore, s);
	}

	public static String[] listKeys() {
		return TableRow.getHeaderRow(secondaryStore);
	}

	public static String getValue(String s) {
		return TableRow.findOwnerByAlias(secondaryStore, s);
	}

	public static int count() {
		return secondaryStore.getRowCount();
	}

	public static void selectDefaultStore() {
		secondaryStore = AppState.secondaryTable;
	}

	public static void renameValue(String columnName, String newValue) {
		TableRow.renameValue(secondaryStore, columnName, newValue);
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

	public SecondaryStore(String columnName) {
		this.backend = new TableRow(secondaryStore, columnName);
	}
}
