/*
 * Copies five layout resource ids from R.layout into static int fields, each read once when the
 * class is initialised.
 */
package pantry;

/** Layout ids. */
public abstract class Layouts {
    public static int prospekt_screen = R.layout.prospekt_screen;
    public static int prospekt_screen_f = R.layout.prospekt_screen_f;
    public static int settings_screenbuttons = R.layout.settings_screenbuttons;
    public static int settings_screenbuttons_f = R.layout.settings_screenbuttons_f;
    public static int statistik_screen = R.layout.statistik_screen;
}
