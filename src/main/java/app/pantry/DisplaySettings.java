/*
 * Applies the chosen language and font size to a context's resources. A non-empty Vorrat.language
 * becomes both the default locale and the configuration locale. The device's font scale and
 * density are captured on the first call only. The font is then scaled by 25% per
 * Vorrat.fontScaleStep, and the changed configuration and metrics are written back through
 * updateConfiguration.
 */
package app.pantry;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.ixledex.Vorrat.Vorrat;

import java.util.Locale;

public abstract class DisplaySettings {
private static float baseFontScale=1f;
private static float baseDensity=1f;
private static boolean initialized;
/**
 * setzt sprache und schriftgröße
 */
public static void applyDisplaySettings(Context context) {
	Configuration conf;
	DisplayMetrics d;

	WindowManager wm;
	int w,h,sw;
	String oh="";

	conf=context.getResources().getConfiguration();
	// An empty language keeps the current system locale.
	if (!Vorrat.language.isEmpty()) {
		Locale desiredLocale=new Locale(Vorrat.language);
		Locale.setDefault(desiredLocale);
		conf.setLocale(desiredLocale);
	}
	w=conf.screenWidthDp;
	h=conf.screenHeightDp;
	sw=conf.smallestScreenWidthDp;

	if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		oh="-land";
	}
	if (TableStore.debug) {
		Logger.verbose("scale","var "+
				context.getResources().getDimension(DimenResourceIds.dimenResIdC)+
				", w"+w+"dp"+oh+
				", h"+h+"dp"+oh+
				", sw"+sw+"dp"+oh);
	}
	d=context.getResources().getDisplayMetrics();
	wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

	// Fills d with the default display's metrics before its density is read below.
	wm.getDefaultDisplay().getMetrics(d);

	// ausgangswerte nur beim ersten aufruf merken
	if (!initialized) {
		initialized=true;
		// conf.fontScale is overwritten further down, so later calls scale from these first values
		// rather than from an already scaled one.
		baseFontScale=conf.fontScale;
		baseDensity=d.density;
	}
	// scale fontsize
	conf.fontScale=baseFontScale+0.25f*baseFontScale*Vorrat.fontScaleStep;
	if (TableStore.debug) {
		Logger.verbose("scale","fontscale "+baseFontScale+" -> "+conf.fontScale+
				", density "+baseDensity);
	}
	// Scaled density follows the new font scale. For example, base scale 1.0 and step 2 give
	// fontScale 1.0 + 0.25·1.0·2 = 1.5, so scaledDensity becomes 1.5 times the density.
	d.scaledDensity=conf.fontScale*d.density;
	context.getResources().updateConfiguration(conf,d);
}
}
