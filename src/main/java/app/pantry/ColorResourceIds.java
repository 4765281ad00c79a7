/*
 * Holds color resource IDs in public static int fields for other code to read; seven are fixed hex
 * literals.
 */
package app.pantry;

// Ressourcen-IDs als Konstanten
public abstract class ColorResourceIds {

    public static int colorResIdA = 0x7f06001e;

    public static int colorResIdB = 0x7f060025;

    public static int colorResIdC = 0x7f06003c;

    public static int colorResIdD = 0x7f060239;

    public static int colorResIdE = 0x7f06032a;

    public static int colorResIdF = 0x7f06032b;

    public static int colorResIdG = 0x7f06032c;

    /**
     * Unlike the literals above, this value comes from the generated R class.
     */
    public static int itemText = R.color.itemText;
}
