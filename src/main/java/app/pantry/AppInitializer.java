package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.DataTable;

public abstract class AppInitializer
{
	public static void initialize(Context context, boolean ad0)
	{
		DataTable.autoTimestamp = false;
		var ad = new ProductStore(0);
		if (!ad.isStored()) ad = new ProductStore();
		if (!ad.getLabel().equals(context.getString(R.string.product00)))
		{
			ad.setName(context.getString(R.string.product00));
			ad.saveAll();
		}

		if (ad0)
		{
			if (ItemStore.count() == 0)
			{
				var aa = new ItemStore();
				aa.setName(context.getString(R.string.offen));
				for (var i = 1; i <= 5; i++) aa.addIfAbsent(context.getString(R.string.offenItem, i));
				aa.save();

				aa = new ItemStore();
				aa.setName(context.getString(R.string.geschlossenMD));
				for (var i = 1; i <= 3; i++) aa.addIfAbsent(context.getString(R.string.geschlossenItem, i));
				aa.save();
			}
			if (SecondaryStore.count() == 0)
			{
				var t = context.getString(R.string.lagerung);
				var tt = DataTable.semicolonPattern.split(t);
				for (var i = 0; i < tt.length; i++)
				{
					var a = new SecondaryStore();
					a.setName(tt[i]);
					a.save();
				}
			}
			if (PrimaryStore.count() == 0)
			{
				var t = context.getResources().getStringArray(R.array.produktDaten);
				for (var i = 0; i < t.length; i++)
				{
					var tt = DataTable.semicolonPattern.split(t[i]);
					var ab = new PrimaryStore();
					ab.setName(tt[0]);
					for (var it = 1; it < tt.length; it++) ab.addIfAbsent(tt[it]);
					ab.save();
				}
			}

			if (DataStore.count() == 0)
			{
				var str = context.getString(R.string.einheiten);
				var a = DataTable.semicolonPattern.split(str);
				var da = new DataStore();
				da.setName("Einheiten");
				for (var i = 0; i < a.length; i++) da.add(a[i]);
				da.flush();
			}
			var ds = new DataStore("Markierungen");
			if (!ds.hasData())
			{
				var str = "1;2;3;4;5;6;7;8;9";
				var a = DataTable.semicolonPattern.split(str);
				var da = new DataStore();
				da.setName("Markierungen");
				for (var i = 0; i < a.length; i++) da.add(a[i]);
				da.flush();
			}
		}
		DataTable.autoTimestamp = true;
	}
}
