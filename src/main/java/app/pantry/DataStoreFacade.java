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
	 * Forwards to addUnique on the row, not to a read-only lookup.
	 */
	public boolean contains(String name)
		{
		return store.addUnique(name);
		}

	public void reset()
		{
		store.clearCells();
		}

	/**
	 * Forwards to deleteRow; sync is the method that calls save.
	 */
	public void commit()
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
	public boolean isEmpty()
		{
		return store.isStored();
		}

	public void sync()
		{
		store.save();
		}

	public boolean removeKey(String name)
		{
		return store.setName(name);
		}
	}
