/*
 * Holds three public, mutable static int values, resId1 to resId3.
 */
package app.pantry;

public abstract class StringResIds {
    public static int resId1 = 2131951633;

    public static int resId2 = 2131951634;

    public static int resId3 = 2131951635;
}
