/*
 * Makes sure the first product list exists and carries the localized product00 label, and when
 * seedDefaults is set, fills each of the item, secondary, primary and value stores with defaults,
 * but only if that store is still empty. Automatic timestamping in DataTable is switched off for
 * the whole run and switched back on at the end.
 */
package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.DataTable;

public abstract class AppInitializer
{
	public static void initialize(Context context, boolean seedDefaults)
	{
		// Timestamping stays off until the last line, so every seeded row is written without
		// automatic time stamps.
		DataTable.autoTimestamp = false;
		var firstList = new ProductStore(0);
		// Row 0 is reused if it is already stored; otherwise a fresh list is built, and either way
		// it is renamed and saved only when its label differs from the resource text.
		if (!firstList.isStored()) firstList = new ProductStore();
		if (!firstList.getLabel().equals(context.getString(R.string.product00)))
		{
			firstList.setName(context.getString(R.string.product00));
			firstList.saveAll();
		}

		if (seedDefaults)
		{
			// The formatted string takes the loop index, so the first place gets five entries
			// numbered 1 to 5 and the second gets three.
			if (ItemStore.count() == 0)
			{
				var place = new ItemStore();
				place.setName(context.getString(R.string.offen));
				for (var i = 1; i <= 5; i++) place.addIfAbsent(context.getString(R.string.offenItem, i));
				place.save();

				place = new ItemStore();
				place.setName(context.getString(R.string.geschlossenMD));
				for (var i = 1; i <= 3; i++) place.addIfAbsent(context.getString(R.string.geschlossenItem, i));
				place.save();
			}
			if (SecondaryStore.count() == 0)
			{
				var t = context.getString(R.string.lagerung);
				// The resource holds semicolon-separated names, and each becomes its own
				// SecondaryStore row; for example "A;B" gives two rows.
				var names = DataTable.semicolonPattern.split(t);
				for (var i = 0; i < names.length; i++)
				{
					var shop = new SecondaryStore();
					shop.setName(names[i]);
					shop.save();
				}
			}
			if (PrimaryStore.count() == 0)
			{
				var t = context.getResources().getStringArray(R.array.produktDaten);
				for (var i = 0; i < t.length; i++)
				{
					// Each array entry is one category: the first field is its name and the rest
					// are its entries, so "A;b;c" yields category A holding b and c.
					var names = DataTable.semicolonPattern.split(t[i]);
					var category = new PrimaryStore();
					category.setName(names[0]);
					for (var it = 1; it < names.length; it++) category.addIfAbsent(names[it]);
					category.save();
				}
			}

			if (DataStore.count() == 0)
			{
				var str = context.getString(R.string.einheiten);
				var units = DataTable.semicolonPattern.split(str);
				var valueList = new DataStore();
				valueList.setName("Einheiten");
				for (var i = 0; i < units.length; i++) valueList.add(units[i]);
				// The values are collected with add and written in one flush after the loop.
				valueList.flush();
			}
			// This list is checked by its own name with hasData rather than by the store count, so
			// it is seeded even when the Einheiten list already exists.
			var markerList = new DataStore("Markierungen");
			if (!markerList.hasData())
			{
				var str = "1;2;3;4;5;6;7;8;9";
				var markers = DataTable.semicolonPattern.split(str);
				var valueList = new DataStore();
				valueList.setName("Markierungen");
				for (var i = 0; i < markers.length; i++) valueList.add(markers[i]);
				valueList.flush();
			}
		}
		DataTable.autoTimestamp = true;
	}
}
