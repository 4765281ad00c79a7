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

	public static void putValue(String columnName, String newValue) {
		TableRow.renameValue(store, columnName, newValue);
	}

	/**
	 * This goes through addIfAbsent, so the call can add s rather than only test for it.
	 */
	public boolean hasEntry(String s) {
		return this.backend.addIfAbsent(s);
	}

	public void open() {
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

	public boolean isEnabled() {
		return this.backend.isStored();
	}

	/**
	 * Returns the result of makeUniqueName for s, not a stored value.
	 */
	public String readValue(String s) {
		return this.backend.makeUniqueName(s);
	}

	public void reset() {
		this.backend.save();
	}

	public boolean isSet(String s) {
		return this.backend.setName(s);
	}

	public PrimaryStore(String columnName) {
		this.backend = new TableRow(store, columnName);
	}
}
