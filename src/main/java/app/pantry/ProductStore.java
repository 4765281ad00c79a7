package app.pantry;

import de.ixledex.Vorrat.DataTable;

// Elemente im Produktvorrat

public class ProductStore { // Verwaltet Produktliste
    /**
     * Set from AppState.productTable, which is a different source than ProductItem2.db.
     */
    public static DataTable db=null; // wird durch initDb() gesetzt
    /**
     * Static, so one flag is shared by all instances. It is changed only through setReady().
     */
    static private boolean ready=false; // erstes laden gemacht ?
    // INTERNE VARIABLEN
    private TableRow store;   // Produktvorrat gesamt
    static public void initDb() {
      db=AppState.productTable;
    } // initdb()

    public static void setReady(boolean value) {
      // setzt, dass erstes laden gemacht ist, oder wieder aufgehoben
      ready=value;
    } // setReady(boolean)

    public static int count() {
      // Before initDb() the count is 0 instead of throwing.
      if (db==null) return 0;
      return db.getRowCount();
    } // count()

  public static String[] listAll() {
    // Namen aller Zutaten im Vorrat
      return TableRow.getHeaderRow(db);      
  } // listAll()
      
    public static String getValue(String value) {
      return TableRow.findOwnerByAlias(db, value);
    } // getValue()
    
    public boolean addIfAbsent(String name) {
      return store.addIfAbsent(name);
    } // addIfAbsent()

    public static boolean contains(String title) {
      // true, wenn title enthalten in ProductStore
        return TableRow.isNameUsed(db, title);
    } // contains()  

    public void clearCells() {
        store.clearCells(); 
    } // clearCells()

    public void close() { // Daten löschen
        store.deleteRow();      
    } // close()

    public int size() {
       // anzahl
      return store.getCellCount();
    } // size()

    public String getLabel() {
       return store.getName();
    } // getLabel()

    public static boolean isReady() {
      return ready;
    } // isReady()
 
    public String[] getNames() {
      return store.getValues();
    } // getNames()

    public boolean isStored() {
        return store.isStored();
    } // isStored()

    public boolean isFirstRow() {
      return (store.getRowIndex()==0);
    } // isFirstRow()

    public String makeUniqueName(String Id) {
        return store.makeUniqueName(Id);
    } // makeUniqueName()

    public void saveAll() {
      store.save();
    } // saveAll()

    public boolean setName(String title) {
      return store.setName(title);
    } // setName()

    public static void update(String titleOld, String titleNew) {
        TableRow.renameValue(db, titleOld, titleNew);
    } // update(Old,New)
    
    // Konstruktor: fuer leeren Vorrat
    public ProductStore() {
       // initDb() must run first, because every constructor hands the static db to TableRow.
       store = new TableRow(db);
    } // ProductStore I()

    // Konstruktor: mit einem Name geladen!
    public ProductStore(String name) {
        store = new TableRow(db,name);
    } // ProductStore I(name)

    // Konstruktor: mit einer Rownr geladen
    public ProductStore(int rowNr) {
        store = new TableRow(db,rowNr); // rowNr
    } // (rowNr)

} // class ProductStore
