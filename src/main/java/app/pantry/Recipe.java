/*
 * Reads recipe rows from the shared recipe table: portions in field 3, an amount in field 4, then
 * from field 6 on, pairs of ingredient amount and name. init must set database before any Recipe
 * is built.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

public class Recipe {
    public Recipe() {
        index=-87;
        dirty=true;
        count=0;
        values=database.blankArray(20);
    }

    public static void init() {
        database=AppState.recipeTable;
    }

    public int getCount() {
        return count;
    }

    public String getAmount() {
        return values[4];
    }

    public String getIngredientName(int i) {
        if (i<0 || i>=count) return "";
        // Ingredient i's name sits at 7+2i and its amount at 6+2i, so for i=1 they are fields 9
        // and 8.
        return values[7+(i<<1)];
    }

    public String getIngredientAmount(int i) {
        if (i<0 || i>=count) return "";
        return values[6+(i<<1)];
    }

    public String getPortions() {
        return values[3];
    }

    public boolean isValid() {
        return index>=0;
    }

    public static DataTable database;

    private static final String[] COLUMNS={"name","datum","id","portionen","anzahl","bemerkung"};

    private int index,count;
    private boolean dirty;
    private String[] values;

    public Recipe(int _index) {
        index=_index;
        dirty=false;
        values=database.getFields(_index);
        if (values!=null) {
            index = _index;
            // ab Feld 6 folgen Paare aus Menge und Zutat
            count=(values.length-6)/2;
            // Rows shorter than six fields would give a negative count, such as 3 fields giving
            // -1, so it is clamped. 11 fields give (11-6)/2=2, and the unpaired field is ignored.
            if (count<0) count=0;
        } else {
            // A missing row leaves values null, so getAmount and getPortions must not be called
            // then.
            index=-1;
            count=0;
        }
    }
}
