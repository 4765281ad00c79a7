package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * Record of four string fields with no change tracking, so every save() writes the row.
 */
public class ShopEntry {
    // Einzelner Satz mit 4 Feldern

    public static DataTable db=null; // wird durch initDb() gesetzt
    // Variablen
    private int rowId;
    private String[] values;

    static public int[] getIds() {
      // Auswahl nach Spalte 0, dann ausgewählte Sätze liefern
      db.filterByColumn(0);
      return db.getSelection();
    } // getIds

    public static void initDb() {
       db=AppState.prospectTable;
    } // initDb()

    // ** getter **/
    public String getId() { return values[2]; }
    public String getDate() { return values[1]; }
    public String getName() { return values[0]; }
    public String getCategory() { return values[3]; }

    public void save() {
          // Both the automatic timestamp and the auto fill are turned off for this write only, and
          // the previous settings are restored afterwards.
          boolean savedTimestamp=db.autoTimestamp;
          boolean savedAutoFill=db.autoFillField;
          db.autoTimestamp=false; // kein update des Zeitstempels
          db.autoFillField=false;
          rowId=db.saveRow(rowId,values);
          db.autoTimestamp=savedTimestamp; // zurueckstellen
          db.autoFillField=savedAutoFill; // zurückstellen
    } // save()

    public void setId(String val) { values[2]=val; }
    public void setDate(String val) { values[1]=val; }
    public void setName(String val) { values[0]=val; }
    public void setCategory(String val) { values[3]=val; }

    // ** Konstruktor: Version mit row id
    public ShopEntry(int rowId) {
       this.rowId=rowId;
       values=db.getFieldsAt(rowId,4); 
    } // ShopEntry(int)

    // ** Konstruktor: Create-Version    
    public ShopEntry() {
       // The negative id marks an entry that has not been stored yet.
       rowId=-87;
       values = db.blankArray(4);
    } // ShopEntry()
} // class ShopEntry
