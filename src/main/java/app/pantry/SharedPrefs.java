/*
 * Reads and writes string-based values in the activity's SharedPreferences, with typed getters and
 * setters that store everything as text. Values are written one at a time, or collected between
 * beginEdit and commitPending and committed together. init also reads the status value, the app
 * name and the version code, and sets Vorrat.isDach from the device's country.
 */
package app.pantry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import de.ixledex.Vorrat.Vorrat;
import de.ixledex.Vorrat.VorratsManager;
import de.ixledex.Vorrat.DataTable;

import java.util.Map;

public abstract class SharedPrefs
{
	public static String appName = "";
	public static String status;

	/**
	 * True while a batch editor opened by beginEdit is collecting changes that are not yet
	 * committed.
	 */
	private static boolean editing;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	public static void commitPending()
	{
		if (editing)
		{
			editing = false;
			prefsEditor.commit();
		}
	}

	public static String getString(String variableName)
	{
		return getString(variableName, "");
	}

	public static String getString(String variableName, String defaultValue)
	{
		// Preferences are loaded lazily on first use, from the main activity if there is one and
		// otherwise from VorratsManager.prefs.
		if (prefs == null) initPrefs();

		var text = prefs.getString(variableName, defaultValue);
		if (TableStore.debug) Logger.verbose("var", variableName + ":" + text);
		return text;
	}

	public static StringBuilder dumpAll()
	{
		var textBuilder = new StringBuilder();
		if (prefs == null) initPrefs();
		var entrySet = prefs.getAll().entrySet();
		for (var pair : entrySet)
		{
			var key = (String) pair.getKey();
			var value = pair.getValue().toString();
			textBuilder.append(key);
			textBuilder.append('=');
			textBuilder.append(value);
			textBuilder.append("\n");
		}
		return textBuilder;
	}

	private static void initPrefs()
	{
		var activity = Vorrat.mainActivity;
		if (activity == null) prefs = VorratsManager.prefs;
		else init(activity);
	}

	public static boolean getBoolean(String variableName)
	{
		var flag = getString(variableName, "");
		// Only an empty value, "N" or "0" counts as false, so putBoolean's "X" and any other text
		// read as true.
		return !flag.isEmpty() && !flag.equals("N") && !flag.equals("0");
	}

	public static int getInt(String variableName)
	{
		return getInt(variableName, 0);
	}

	public static int getInt(String variableName, int initValue)
	{
		var number = getString(variableName);
		// An empty or missing value gives initValue, while any other text goes through
		// DataTable.parseInt.
		return number.isEmpty() ? initValue : DataTable.parseInt(number);
	}

	public static long getLong(String variableName, long initValue)
	{
		var number = getString(variableName);
		return number.isEmpty() ? initValue : DataTable.parseLong(number);
	}

	public static void init(Activity activity)
	{
		editing = false;
		prefs = activity.getPreferences(0);

		status = getString("status");
		appName = activity.getString(R.string.app_name);
		if (Vorrat.versionCode == 0)
		{
			// The version resource is split on dots into three numbers, so "1.2.3" gives 1*10000 +
			// 2*100 + 3 = 10203.
			var r = activity.getString(R.string.aktuelleVersion).split("[.]");
			Vorrat.versionCode = DataTable.parseInt(r[0]) * 10000 + DataTable.parseInt(r[1]) * 100 + DataTable.parseInt(r[2]);
		}
		checkDachRegion(activity);
	}

	private static void checkDachRegion(Context activity)
	{
		// Locales are read through the newer API from SDK 24 onward and through the single locale
		// field before that.
		var l = Build.VERSION.SDK_INT >= 24 ? activity.getResources().getConfiguration().getLocales().get(0) : activity.getResources().getConfiguration().locale;
		var country = l.getCountry();

		// With no country in the locale, the SIM card's country code is used instead.
		if (country.isEmpty())
		{
			var tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			country = tel.getSimCountryIso();
		}
		country = country.toUpperCase();

		// The flag is cleared before the test, so a repeated init also resets it when the country
		// is not one of the five listed.
		Vorrat.isDach = false;
		var isDACH = country.equals("DE") || country.equals("AT") || country.equals("CH") || country.equals("LU") || country.equals("LI");
		if (!isDACH) return;

		if (TableStore.debug) Logger.verbose("var", "ist DACH");
		Vorrat.isDach = true;
	}

	public static void beginEdit()
	{
		if (prefs == null) initPrefs();
		if (!editing)
		{
			editing = true;
			prefsEditor = prefs.edit();
		}
	}

	public static void putString(String key, String value)
	{
		if (editing)
		{
			// Inside a batch, an empty value removes the key and any other value is stored;
			// nothing is written until commitPending.
			if (value.isEmpty()) prefsEditor.remove(key);
			else prefsEditor.putString(key, value);
		}
		else createEditor(key, value).apply();
	}

	public static void putBoolean(String key, boolean value)
	{
		// False is stored as an empty string, and so removes the key.
		if (value) putString(key, "X");
		else putString(key, "");
	}

	public static void putInt(String key, int value)
	{
		putString(key, "" + value);
	}

	public static void putLong(String key, long value)
	{
		putString(key, DataTable.longToString(value));
	}

	public static void putStringNow(String key, String value)
	{
		// Commits synchronously and closes any open batch, so changes collected since beginEdit
		// are written together with this value.
		if (editing)
		{
			prefsEditor.putString(key, value);
			editing = false;
			prefsEditor.commit();
		}
		else createEditor(key, value).commit();
	}

	/**
	 * Builds a separate editor for a single change, where an empty value means removal, and
	 * putString applies it asynchronously while putStringNow commits it.
	 */
	private static SharedPreferences.Editor createEditor(String key, String value)
	{
		if (prefs == null) initPrefs();
		var editor = prefs.edit();
		if (value.isEmpty()) editor.remove(key);
		else editor.putString(key, value);
		if (TableStore.debug) Logger.verbose("var", key + "->" + value);
		return editor;
	}
}
