package app.pantry;

import de.ixledex.Vorrat.DataTable;

// thin wrapper around a table row of the shared settings table
public class DataStoreFacade
	{
	public static DataTable settings;
	private TableRow store;

	// take the shared table from the app state
	public static void initSettings()
		{
		settings = AppState.settingsTable;
		}

	public DataStoreFacade(String name)
		{
		store = new TableRow(settings, name);
		}

	public DataStoreFacade()
		{
		store = new TableRow(settings);
		}

	/**
	 * Forwards to the row's addUnique: name is added unless this row already holds it (ignoring
	 * case); unlike TableRow.addIfAbsent, other rows are not checked.
	 */
	public boolean addUnique(String name)
		{
		return store.addUnique(name);
		}

	public void clearCells()
		{
		store.clearCells();
		}

	/**
	 * Forwards to deleteRow; save is the method that writes the row.
	 */
	public void deleteRow()
		{
		store.deleteRow();
		}

	public String[] listValues()
		{
		return store.getValues(false);
		}

	/**
	 * Returns the row's isStored result unchanged.
	 */
	public boolean isStored()
		{
		return store.isStored();
		}

	public void save()
		{
		store.save();
		}

	public boolean setName(String name)
		{
		return store.setName(name);
		}
	}
