package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * One pantry item held as 27 string fields, indexed by their position in fieldNames. initDb() must
 * have set db before any constructor runs, or the constructor throws a NullPointerException.
 */
public class ProductItem2 {
    // Einzelne Zutat im Lebensmittelvorrat!

    final static private String[] fieldNames={"name",
                           "datum",
                           "id",
                           "kategorie",
                           "kaufort",
                           "preis",
                           "lagerort",
                           "markierung",
                           "kaufen",
                           "einkaufsliste",
                           "menge",
                           "anzahl",
                           "mhd",
                           "sort",
                           "refprodukt",
                           "foto",
                           "barcode",
                           "erweiterung",
                           "bemerkungen",
                           "mindestbestand",
                           "kaufgebinde",
                           "wunschbestand",
                           "zielekliste",
                           "zielkaufort",
                           "kaufanzahl",
                           "bedarfsgruppe",
                           "offenvorrat",
                              };
    public static DataTable db=null; // wird durch initDb() gesetzt
    // Variablen
    private int rowId;
    private boolean dirty; // true, wenn Zeilendaten sich verändert haben
    private boolean sortChanged; // true, wenn sort-Feld verändert wurde (dann wird ohne autoTimestamp gespeichert)
    private String[] values;
    // ** Setter - privat **/
    // backend für einzelne Setter: wenn value==null, wird "" eingesetzt
    private void setValue(int idx,String value) {
        // A null argument is stored as "", so setting null over an existing "" counts as no
        // change. A stored null is always replaced.
        String oldValue=values[idx];
        if (value==null) value="";
        // An unchanged value leaves dirty as it was, so repeated identical sets cause no extra
        // save.
        if (oldValue!=null && oldValue.equals(value)) return; // keine Änderung
        values[idx]=value; // speichern
        dirty=true;
    } // setValue()
    // ** statische Methoden **/
    public static int fieldIndex(String fldname) {
        // liefert index für feld o. -1
        for (int i=0; i<fieldNames.length; i++) {
            // Linear search that returns the first exact, case-sensitive match. A null fldname
            // throws a NullPointerException.
            if (fldname.equals(fieldNames[i])) return i;
        } // for i
        return -1;
    } // fieldIndex()

    public static void initDb() {
       db=AppState.productDb;
    } // initDb()

    // ** getter **/
    public boolean hasRowId() {
       // New records carry -87, and a name lookup that fails carries a negative index, so any
       // negative rowId means there is no stored row yet.
       return (rowId>=0);
    } // hasRowId()

    public void save() {
        if (dirty==true) {
            // Field 17 is derived on every dirty save. It becomes "X" when any of fields 19, 20,
            // 21, 22, 23 or 25 is non-empty, and "" otherwise. Field 24 is not checked, and a
            // value set directly into 17 is overwritten here.
            if (values[19].isEmpty() && values[20].isEmpty() && values[21].isEmpty()
                    && values[22].isEmpty() && values[23].isEmpty() && values[25].isEmpty()) {
                values[17]="";
            } else {
                values[17]="X";
            }
            // saveRow returns the row id, so a new record gets its real id here.
            rowId=db.saveRow(rowId,values);
            dirty=false;
            // A full save also writes the sort field, so a pending sort-only change is cleared as
            // well.
            sortChanged=false;
        }
        else if (sortChanged==true) {
            // Only the sort field changed, so the row is written with automatic timestamping off.
            // The previous flag is restored afterwards.
            boolean savedTimestamp=db.autoTimestamp;
            db.autoTimestamp=false; // kein update des Zeitstempels
            rowId=db.saveRow(rowId,values);
            db.autoTimestamp=savedTimestamp; // zurueckstellen
            sortChanged=false;
        }
        // else keine Änderungen! => nicht speichern
    } // save()

    public void setAmount(String value) {
        setValue(11,value);
    } // setAmount()

    public void setBarcode(String value) {
        setValue(16,value);
    } // setBarcode();

    public void setGroup(String value) {
        setValue(25,value);
    } // setGroup()

    public void setNotes(String value) {
        setValue(18,value);
    } // setNotes()

    public void setShoppingList(String value) {
        setValue(9,value);
    } // setShoppingList()

    /**
     * Indices outside 0..values.length-1 are ignored without notice. Index 13 set here goes
     * through setValue, not setSort.
     */
    public void setField(int fieldIndex, String value) {
        // value in feld mit fieldIndex setzen
        if ((fieldIndex>=0)&&(fieldIndex<values.length)) {
            setValue(fieldIndex,value);
        }
    } // setField()

    public void setPhoto(String value) {
        setValue(15,value);
    } // setPhoto()

    public void setCategory(String value) {
        setValue(3,value);
    } // setCategory()

    public void setPurchasePlace(String value) {
        setValue(4,value);
    } // setPurchasePlace()

    public void setPurchaseAmount(String value) {
        setValue(24,value);
    } // setPurchaseAmount()

    public void setBuy(String value) {
        setValue(8,value);
    } // setBuy()

    public void setPackaging(String value) {
        setValue(20,value);
    } // setPackaging()

    public void setStorage(String value) {
        setValue(6,value);
    } // setStorage()

    public void setMark(String value) {
        setValue(7,value);
    } // setMark()

    public void setQuantity(String value) {
        setValue(10,value);
    } // setQuantity();

    public void setMinStock(String value) {
        setValue(19,value);
    } // setMinStock()

    public void setName(String value) {
        setValue(0,value);
    } // setName()

    public void setOpenStock(String value) {
        setValue(26,value);
    } // setOpenStock()

    public void setPrice(String value) {
        setValue(5,value);
    } // setPrice()

    /**
     * Any differing value sets sortChanged, while dirty is set only when the leading '9' (hidden)
     * state flips. For example, "12" to "34" only sets sortChanged, but "12" to "90" sets dirty.
     * Setting a value equal to the stored one keeps a change made before.
     */
    public void setSort(String value) {
      String oldValue=values[13];
      if (oldValue==null) oldValue="";
      if (value==null) value="";
      sortChanged=sortChanged || !oldValue.equals(value);
      // dirty=true, wenn state sich ändert
      boolean wasHidden,isHidden;
      wasHidden=(!oldValue.isEmpty() && (oldValue.charAt(0)=='9')); // oldSort versteckt?
      isHidden=(!value.isEmpty() && (value.charAt(0)=='9')); // neuer Sort versteckt?
      values[13]=value; // Speichern
      if (wasHidden!=isHidden) dirty=true; // es ändert sich state => dirty
    } // setSort()

    public void setWishStock(String value) {
        setValue(21,value);
    } // setWishStock()

    public void setTargetList(String value) {
        setValue(22,value);
    } // setTargetList()

    public void setTargetPlace(String value) {
        setValue(23,value);
    } // setTargetPlace()

    /**
     * Deletes the stored row and drops the field array. Every getter or setter afterwards throws a
     * NullPointerException.
     */
    public void release() { // Daten löschen
        db.deleteRow(rowId);
        values=null;
        rowId=-1;
    } // release()

    public String getAmount() {
        return values[11];
    } // getAmount()

    public String getBarcode() {
        return values[16];
    } // getBarcode()

    public String getGroup() {
        return values[25];
    } // getGroup()

    public String getNotes() {
        return values[18];
    } // getNotes()

    public String getShoppingList() {
        return values[9];
    } // getShoppingList()

    public String getPhoto() {
        return values[15];
    } // getPhoto()

    public String describe() {
        // Beschreibung aus feldern
        return db.getOrCreateId(values);
    } // describe()

    public String getCategory() {
        return values[3];
    } // getCategory()

    public String getPurchasePlace() {
        return values[4];
    } // getPurchasePlace()

    public String getPurchaseAmount() {
        return values[24];
    } // getPurchaseAmount()

    public String getBuy() {
        return values[8];
    } // getBuy()

    public String getPackaging() {
        return values[20];
    } // getPackaging()

    public String getStorage() {
        return values[6];
    } // getStorage()

    public String getMark() {
        return values[7];
    } // getMark()

    public String getQuantity() {
        return values[10];
    } // getQuantity()

    public String getMinStock() {
        return values[19];
    } // getMinStock()

    public String getName() {
        return values[0];
    } // getName()

    public String getOpenStock() {
        return values[26];
    } // getOpenStock()

    public String getPrice() {
        return values[5];
    } // getPrice()

    public String getSort() {
        return values[13];
    } // getSort()

    public String getWishStock() {
        return values[21];
    } // getWishStock()

    public String getTargetList() {
        return values[22];
    } // getTargetList()

    public String getTargetPlace() {
        return values[23];
    } // getTargetPlace()

    // ** Konstruktor: neuer leerer Satz
    public ProductItem2() {
       // The negative id marks an unsaved record. It starts dirty so the first save() writes it
       // even while all fields are empty.
       rowId=-87;
       dirty=true;
       sortChanged=false;
       values=db.blankArray(27); // 27
    } // ProductItem2()

    // ** Konstruktor Ladeversion: zu einem Satz
    public ProductItem2(int rowId) {
       this.rowId=rowId;
       dirty=false; // vorerst nicht dirty
       sortChanged=false; // vorerst nicht geaendert
       // The count of 27 must stay equal to fieldNames.length, since getters and setters index up
       // to 26.
       values=db.getFieldsAt(rowId,27); // 27
    } // ProductItem(int)

    // **Konstruktor Ladeversion: zu einem Name
    public ProductItem2(String name) {
        dirty=false; // vorerst nicht dirty
        sortChanged=false;
        // The name is looked up in column 0. If it is not found, a blank record is used that does
        // not hold the name and is not dirty, so save() writes nothing until a setter changes a
        // field.
        int rowNr=db.indexOfValue(0, name);
        this.rowId=rowNr;
        if (rowNr>=0) {
            values=db.getFieldsAt(rowId,27); // 27
        } else {
            values=db.blankArray(27); // 27
        }
    } // ProductItem(String)

    // ** Konstruktor Full Record Create-Version: aus Importliste
    public ProductItem2(String importliste, boolean createF) {
       // importliste wird in 27 Felder aufgeteilt und als neuer Satz benutzt
       dirty=true; // immer dirty => neu!
       sortChanged=false;
       rowId=-87;
       // The import string is split into 27 fields and always saved as a new row, because the
       // record starts dirty with a negative id.
       values=db.splitCount(importliste, 27); // 27
    } // ProductItem(String,true)

} // class ProductItem2
