/*
 * Stores named string variables as rows of a table with columns name, datum, id and wert. getVar
 * and setVar find a row by column 0 and read or write column 3. open() must run first: it picks
 * the table and loads the maxID counter, the identifier, the advertising settings, the status and
 * the advanced flag into static fields. Each instance wraps one row and writes it only when it has
 * changed. initLocale sets the country and region flags, and syncGroups moves group preferences
 * between SharedPrefs and "vb_" variables.
 */
package app.pantry;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.Vorrat;

public class VariableStore {
	private int rowId = -87;
	/**
	 * A new instance starts dirty so its first flush inserts the row; the row-index constructor
	 * clears this flag.
	 */
	private boolean dirty = true;
	public static int maxId;
	public static DataTable db;
	private static VariableStore instance;
	public static String baseUrl = "https://stock.example";
	public static String pathPrefix = "p";
	public static String endpoint = pathPrefix + "l";
	private String[] values;
	private static final String[] columnNames = {"name", "datum", "id", "wert"};
	public static String identifier = "";
	public static String country = "";
	public static String title;
	public static boolean englishLocale;
	public static boolean australia;
	public static boolean notGerman;
	public static String advertisingId = "";
	public static boolean limitAdTracking;
	private static boolean advanced = false;
	public static boolean pending;
	public static boolean active;
	public static String status = "";

	public static void backupGroups() {
		syncGroups(false);
	}

	public static String getVar(String key) {
		// Returns "" when the table is not open, the key is null or no row has that name.
		if (db != null) {
			if (key != null) {
				String value = "";
				int index = db.indexOfValue(0, key);
				if (index < 0) {
					if (TableStore.debug) {
						Logger.verbose("var", key + " :");
					}
				} else {
					value = db.getField(index, 3);
					if (TableStore.debug) {
						Logger.verbose("var", key + " : " + value);
					}
				}
				return value;
			}
		}
		return "";
	}

	public static String nextId() {
		// Pre-increments the counter and saves it into the maxID row, which needs the instance set
		// up by load(). For example, maxId 41 returns the string form of 42.
		String nextValue = DataTable.intToString(++maxId);
		instance.setValue(nextValue);
		instance.flush();
		if (TableStore.debug) {
			Logger.debug("var", "maxID = " + maxId);
		}
		return nextValue;
	}

	public static String buildUrl(String params) {
		// The endpoint value is used as the path segment, the file name and the extension. The
		// query parameter is added only when params is non-empty.
		String url = baseUrl + "/" + endpoint + "/" + endpoint + "." + endpoint;
		if (params != null && !params.isEmpty()) {
			url = url + "?" + Vorrat.queryParam + "=" + params;
		}
		return url;
	}

	public static int getRecordCount() {
		return db.getRowCount();
	}

	public String getName() {
		String name;
		if (this.values[0] == null) {
			name = "";
		} else {
			name = this.values[0];
		}
		return name;
	}

	private String getValue() {
		return this.values[3];
	}

	public static void initLocale(Context context) {
		country = getVar("locale");
		Locale locale;
		// From API 24 (N) the first locale of the configured list is used; older versions read the
		// single locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = context.getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = context.getResources().getConfiguration().locale;
		}
		country = locale.getCountry();
		// An empty locale country falls back to the SIM country ISO code.
		if (country.isEmpty()) {
			TelephonyManager telephonyManager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = telephonyManager.getSimCountryIso();
			country = simCountry;
		}
		country = country.toUpperCase();
		setVar("locale", country);
		notGerman = !context.getString(ResourceIds2.languageCode).equals("DE");
		// australia and englishLocale are only ever set to true here, whereas germanRegion is
		// reset to false before it is tested.
		if (country.equals("AU") || Vorrat.forceAustralia) {
			australia = true;
		}
		if (country.equals("AU") || country.equals("EN") || context.getString(ResourceIds2.languageCode).equals("EN")) {
			englishLocale = true;
		}
		Vorrat.germanRegion = false;
		if (country.equals("DE") ||
				country.equals("AT") ||
				country.equals("CH") ||
				country.equals("LU") ||
				country.equals("LI") || context.getString(ResourceIds2.languageCode).equals("DE")) {
			Vorrat.germanRegion = true;
		}
		loadStatus();
		title = context.getString(ResourceIds2.appTitle);
		// Restores any backed-up group values from the table into SharedPrefs and clears the
		// backups.
		syncGroups(true);
	}

	public static void open() {
		db = AppState.defaultTable;
		load();
	}

	private static void load() {
		int index = db.indexOfValue(0, "maxID");
		// If the maxID row exists, the counter is read from it. Otherwise a row holding the
		// current maxId is created.
		if (index >= 0) {
			instance = new VariableStore(index);
			maxId = DataTable.parseInt(instance.getValue());
		} else {
			instance = new VariableStore();
			instance.setRecordName("maxID");
			instance.setValue(DataTable.intToString(maxId));
			instance.flush();
		}
		// The identifier is taken from the table, then the cached value, then SharedPrefs. A value
		// found in a fallback is written back to the table. If the state is active and no
		// identifier is found, a restore is requested.
		identifier = getVar("kenn");
		if (identifier.isEmpty()) {
			identifier = Vorrat.cachedKenn;
			if (identifier.isEmpty()) {
				identifier = SharedPrefs.getString("kenn");
			}
			if (!identifier.isEmpty()) {
				Analytics.track(53);
				setVar("kenn", identifier);
				Vorrat.cachedKenn = identifier;
			}
			if (active && identifier.isEmpty()) {
				Vorrat.restoreNeeded = true;
			}
		} else {
			// A value from the table wins, and it is copied to the cache and SharedPrefs where
			// they differ.
			if (!identifier.equals(Vorrat.cachedKenn)) {
				Vorrat.cachedKenn = identifier;
			}
			if (!identifier.equals(SharedPrefs.getString("kenn"))) {
				SharedPrefs.putString("kenn", identifier);
			}
		}
		advertisingId = getVar("advId");
		// Any non-empty value counts as set.
		limitAdTracking = !getVar("limitAd").isEmpty();
		loadStatus();
		if (TableStore.debug) {
			Logger.debug("var", "kenn " + identifier + ", startid " + maxId);
		}
		String val = getVar("advanced");
		if (!val.isEmpty()) {
			if (TableStore.debug) {
				Logger.debug("var", "advanced");
			}
			advanced = true;
		}
	}

	public static boolean isAdvanced() {
		return advanced;
	}

	public static boolean hasAutoSync() {
		return !getVar("AutoSync").isEmpty();
	}

	public static boolean isActive() {
		// True for an empty status, a status starting with '0', or a pending restore. For example,
		// "1 " with no restore pending gives false.
		return status.length() == 0 || status.charAt(0) == '0' || Vorrat.restoreNeeded;
	}

	private static void loadStatus() {
		status = getVar(Vorrat.statusKey);
		// A missing status defaults to "0" and is saved, so later charAt(0) calls have a character
		// to read.
		if (status.isEmpty()) {
			status = "0";
			VariableStore.setVar(Vorrat.statusKey, status);
		}
	}

	private void flush() {
		if (dirty) {
			// Turns off the global auto-fill and auto-timestamp flags during the save and then
			// restores them, so other tables keep their settings.
			boolean autoFill = DataTable.autoFillField;
			boolean autoTimestamp = DataTable.autoTimestamp;
			DataTable.autoFillField = false;
			DataTable.autoTimestamp = false;
			rowId = db.saveRow(rowId, values);
			DataTable.autoFillField = autoFill;
			DataTable.autoTimestamp = autoTimestamp;
			dirty = false;
		}
	}

	public static void setVar(String key, String value) {
		VariableStore variableStore;
		// A null value is stored as "". An unchanged value causes no write, and nothing happens
		// while the table is not open.
		if (value == null) {
			value = "";
		}
		if (db != null) {
			int index = db.indexOfValue(0, key);
			if (index >= 0) {
				if (value.equals(db.getField(index, 3))) {
					return;
				}
				variableStore = new VariableStore(index);
				if (TableStore.debug) {
					Logger.debug("var", "[" + variableStore.rowId + "] " + key + " : " + db.getField(index, 3) + " -> " + value);
				}
			} else {
				variableStore = new VariableStore();
				variableStore.setRecordName(key);
				if (TableStore.debug) {
					Logger.debug("var", "[new " + variableStore.rowId + "] " + key + " -> " + value);
				}
			}
			variableStore.setValue(value);
			variableStore.flush();
		}
	}

	public static void setAutoSync(boolean autoSync) {
		String var = "";
		if (autoSync) {
			var = "X";
		}
		setVar("AutoSync", var);
	}

	public static void setIdentifier(String identifier) {
		// Only the first non-empty identifier is kept; later calls are ignored.
		if (VariableStore.identifier.isEmpty()) {
			VariableStore.identifier = identifier;
			setVar("kenn", identifier);
			Vorrat.cachedKenn = identifier;
			SharedPrefs.putStringNow("kenn", identifier);
		}
	}

	public static void setMaxId(int maxId) {
		VariableStore.maxId = maxId;
		String nextValue = DataTable.intToString(maxId);
		instance.setValue(nextValue);
		instance.flush();
		if (TableStore.debug) {
			Logger.debug("var", "maxID = " + maxId);
		}
	}

	private void setRecordName(String name) {
		if (!name.equals(this.values[0])) {
			this.values[0] = name;
			dirty = true;
		}
	}

	public static void setBaseUrl(String endpoint) {
		baseUrl = endpoint;
	}

	public static void setStatus(String status) {
		VariableStore.status = status;
		setVar(Vorrat.statusKey, VariableStore.status);
	}

	private void setValue(String variableValue) {
		if (!variableValue.equals(this.values[3])) {
			this.values[3] = variableValue;
			dirty = true;
		}
	}

	private static void syncGroups(boolean loadFromDb) {
		syncGroup("group", loadFromDb);
		// The loop runs for '1' through '8', so the keys are "group", "group1" to "group8" and the
		// pref key.
		for (char suffix = '1'; suffix < '9'; suffix++) {
			syncGroup("group" + suffix, loadFromDb);
		}
		syncGroup(Vorrat.prefKey, loadFromDb);
	}

	private static void syncGroup(String key, boolean loadFromDb) {
		if (loadFromDb) {
			// Loading copies "vb_"+key into SharedPrefs with commas turned into semicolons and
			// then clears the variable. A backup turns semicolons into commas.
			String value = getVar("vb_" + key);
			if (!value.isEmpty()) {
				SharedPrefs.putString(key, value.replace(',', ';'));
				VariableStore.setVar("vb_" + key, "");
			}
		} else {
			String value = SharedPrefs.getString(key);
			if (!value.isEmpty()) {
				VariableStore.setVar("vb_" + key, value.replace(';', ','));
			}
		}
	}

	public VariableStore() {
		this.values = new String[4];
	}

	public VariableStore(int rowIndex) {
		this.rowId = rowIndex;
		this.dirty = false;
		// Loads the four stored fields of an existing row; the instance starts clean, so it is
		// written only after a change.
		this.values = db.getFieldsAt(this.rowId, 4);
	}

}
