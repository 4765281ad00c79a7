/*
 * Holds three dimension resource IDs as fixed hex literals in public static fields.
 */
package app.pantry;

// Ressourcen-IDs als Konstanten
public abstract class DimenResourceIds {

    public static int dimenResIdA = 0x7f070231;

    public static int dimenResIdB = 0x7f070338;

    public static int dimenResIdC = 0x7f070346;
}
