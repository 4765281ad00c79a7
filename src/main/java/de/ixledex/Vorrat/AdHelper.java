/*
 * Puts the shared ad text into a text view and records a short name for the calling screen. It
 * logs creation and resume under the tag "werbe" when TableStore.debug is set. Every step is
 * skipped while VariableStore.isActive() returns false, and screenName then stays null.
 */
package de.ixledex.Vorrat;

import android.app.Activity;
import android.widget.TextView;

import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class AdHelper {

	public static void prepare (Activity activity) {
	if (!VariableStore.isActive()) return;
	}

	private String screenName;

	/**
	 * Each constant maps to one fixed screen name in the constructor's switch.
	 */
	public enum Screen {
		startID, alleVorraeteID, ekInhaltID, vorratID, produktID, hilfeID, sucheID, konfigID, datenID
	}

	public AdHelper (Activity activity, Screen screen) {
		if (!VariableStore.isActive()) return;
		// Empty ad text leaves the view unchanged, and the null check on the view skips layouts
		// without it.
		if (!Vorrat.adText.isEmpty()) {
			TextView text = (TextView) activity.findViewById (ResourceIds.adTextView);
			if (text != null)
				text.setText (Vorrat.adText);
		}
		// screen must not be null, since switching on null throws a NullPointerException.
		switch (screen) {
		case startID:
			screenName = "start";
			break;
		case alleVorraeteID:
			screenName = "vorraete";
			break;
		case ekInhaltID:
			screenName = "ekinhalt";
			break;
		case vorratID:
			screenName = "vorrat";
			break;
		case produktID:
			screenName = "produkt";
			break;
		case hilfeID:
			screenName = "hilfe";
			break;
		case sucheID:
			screenName = "suchen";
			break;
		case konfigID:
			screenName = "konfig";
			break;
		case datenID:
			screenName = "daten";
			break;
		}
		if (TableStore.debug) {
			Logger.debug ("werbe", "created " + screenName);
		}
	}

	/**
	 * Only logs, using the screenName the constructor stored for this instance.
	 */
	public void onResume (Activity activity) {
		if (!VariableStore.isActive()) return;
		if (TableStore.debug) {
			Logger.debug ("werbe", "resumed " + screenName);
		}
	}
}
