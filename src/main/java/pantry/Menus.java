/*
 * Copies the two menu resource ids from R.menu into static fields.
 */
package pantry;

/** Menu ids. */
public abstract class Menus {
    public static int menu = R.menu.menu;
    public static int statistic = R.menu.statistic;
}
