package app.pantry;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import de.ixledex.Vorrat.Vorrat;

/**
 * Aussehen der Bildschirme: das Thema (hell oder dunkel, Vorrat.darkTheme) und die Farben der
 * Listenzeilen (Vorrat.colors). Sprache und Schriftgroesse setzt DisplaySettings.
 */
public abstract class LocaleHelper {

    /** vor super.onCreate aufrufen, damit das Layout mit dem Thema entsteht */
    public static void applyTheme(Activity activity) {
        activity.setTheme(Vorrat.darkTheme ? R.style.AppThemeDark : R.style.AppTheme);
    }

    /** Hintergrund einer hervorgehobenen Zeile (Farb-Ressource) */
    public static int highlightColor() {
        if (!Vorrat.colors) return R.color.rowHighlightPlain;
        return Vorrat.darkTheme ? R.color.rowHighlightDark : R.color.rowHighlight;
    }

    /** Hintergrund einer normalen Zeile (Farb-Ressource) */
    public static int defaultBackgroundColor() {
        return Vorrat.darkTheme ? R.color.rowBackgroundDark : R.color.rowBackground;
    }

    /** Textfarbe (ARGB) einer Zeile mit Anzahl 0 */
    public static int zeroTextColor() {
        return Vorrat.colors ? 0xFFC62828 : 0xFF9E9E9E;
    }

    /** Hervorhebung eines Teils der Produktzeile (z.B. "angebrochen") */
    public static CharacterStyle highlightSpan() {
        return new StyleSpan(Typeface.BOLD_ITALIC);
    }
}
