package app.pantry;

/**
 * Maps a position to a string resource id from a fixed table of fourteen entries.
 */
public abstract class ResourceIds3
{
	private static final int[] resourceIds = {
			R.string.index_allgemein,
			R.string.index_produkt,
			R.string.abholernummern,
			R.string.infos,
			R.string.index_sichern,
			R.string.index_synchronisieren,
			R.string.index_wiederherstellen,
			R.string.maileinstellungen,
			R.string.theme,
			R.string.themeHell,
			R.string.themeDunkel,
			R.string.themeSystem,
			R.string.themeAus1,
			R.string.themeAus2,
	};

	public static int getResourceId(int index)
	{
		// Valid indexes run from 0 to 13; any other index throws ArrayIndexOutOfBoundsException.
		return resourceIds[index];
	}
}
