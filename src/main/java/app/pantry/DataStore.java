/*
 * Wraps one TableRow over the shared static list table, passing adds, clears, listing, naming and
 * saving straight through to it. init must run before any constructor, because each constructor
 * hands the current database value to its TableRow; count reports 0 until then.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

public class DataStore {
    private TableRow store;
    public static DataTable database;


    public DataStore() {
        store = new TableRow(database);
    }

    public DataStore(String crypt) {
        store = new TableRow(database,crypt);
    }

    public void add(String s) {
        store.appendCell(s);
    }

    public void clear() {
        store.clearCells();
    }

    public String[] list(boolean showHome) {
        return store.getValues(showHome);
    }

    public static int count() {
        if (database==null) return 0;
        return database.getRowCount();
    }

    public boolean hasData() {
        return store.isStored();
    }

    public void flush() {
        store.save();
    }

    public boolean setName(String name) {
        return store.setName(name);
    }

    public static void init() {
        database=AppState.listTable;
    }
}
