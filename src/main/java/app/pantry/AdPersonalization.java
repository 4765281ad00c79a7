/*
 * Holds the personalizeAds flag that ad requests read. setPersonalizeAds writes it only while
 * VorratsManager.interstitialsEnabled is set, and turns a false request into true in the countries
 * matched by isRestrictedRegion unless Vorrat.adsDisabled is set.
 */
package app.pantry;

import android.app.Activity;
import android.content.Context;

import de.ixledex.Vorrat.Vorrat;
import de.ixledex.Vorrat.VorratsManager;

public class AdPersonalization
	{
	private static boolean debug;

	// indicator to use when requesting Ad
	public static boolean personalizeAds;

	public AdPersonalization(Context context)
		{}

	public static void init(Activity activity, Context context)
		{}

	public static boolean isRestrictedRegion()
		{
		// Exact match on VariableStore.country, so "us" returns false; a null country throws
		// NullPointerException from the string switch.
		switch (VariableStore.country)
			{
			case "AU":
			case "CA":
			case "CH":
			case "CN":
			case "IN":
			case "MX":
			case "PH":
			case "SG":
			case "US":
			case "ZA":
				return true;
			}
		return false;
		}

	public static void showConsentDialog(Activity activity)
		{}

	public static void prepare()
		{}

	public static void release()
		{}

	public static void setPersonalizeAds(boolean personalize)
		{
		// With interstitials off the call does nothing and personalizeAds keeps its previous
		// value.
		if (VorratsManager.interstitialsEnabled)
			{
			// in listed regions personalize unless ads are disabled
			if (!personalize && !Vorrat.adsDisabled && isRestrictedRegion())
				personalize = true;

			if (debug)
				Logger.verbose("*AdsUp", "personalizeAds = " + personalize);
			personalizeAds = personalize;
			}
		}

	public void configure(Activity activity, Context context)
		{}
	}
