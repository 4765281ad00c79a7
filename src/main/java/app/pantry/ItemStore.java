/*
 * Wraps a TableRow over the shared static DataTable, with static helpers that act on the whole
 * table and instance methods that act on one row. init has to run first, because every helper and
 * constructor reads database.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

public class ItemStore
{
	/**
	 * Set by init from AppState.itemTable and shared by every instance.
	 */
	public static DataTable database;
	private TableRow table;

	public static void init()
	{
		database = AppState.itemTable;
	}

	public static void update(String key, String newValue)
	{
		// Replaces the value key with newValue throughout the table through TableRow.renameValue.
		TableRow.renameValue(database, key, newValue);
	}

	public static boolean contains(String name)
	{
		return TableRow.isNameUsed(database, name);
	}

	public static String[] getAll()
	{
		return TableRow.getHeaderRow(database);
	}

	public static String getValue(String key)
	{
		return TableRow.findOwnerByAlias(database, key);
	}

	public static int count()
	{
		// Gives the table's row count; AppInitializer seeds this store only when it returns 0.
		return database.getRowCount();
	}

	/**
	 * Wraps the row with the given name, whereas the no-argument constructor starts a new row.
	 */
	public ItemStore(String name)
	{
		table = new TableRow(database, name);
	}

	public ItemStore()
	{
		table = new TableRow(database);
	}

	public boolean addIfAbsent(String value)
	{
		return table.addIfAbsent(value);
	}

	public void clearCells()
	{
		table.clearCells();
	}

	public void deleteRow()
	{
		table.deleteRow();
	}

	public int getCellCount()
	{
		return table.getCellCount();
	}

	public String getName()
	{
		return table.getName();
	}

	public String[] getValues()
	{
		return table.getValues();
	}

	public boolean isStored()
	{
		return table.isStored();
	}

	public String makeUniqueName(String name)
	{
		return table.makeUniqueName(name);
	}

	/**
	 * Instance changes are persisted only when save is called.
	 */
	public void save()
	{
		table.save();
	}

	public boolean setName(String name)
	{
		return table.setName(name);
	}
}
