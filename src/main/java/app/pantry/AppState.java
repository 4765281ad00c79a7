/*
 * Holds the app's process-wide state in static fields: one shared TableStore, the tables read from
 * it, values that screens hand to each other, and label texts read from string resources.
 * Constructing an AppState loads config.dat and then the named data file into the store, retrying
 * through Vorrat when the data file does not load, and publishes each table under a numbered field
 * and a content-based field. resetState returns the hand-over values and working flags to neutral
 * values. The saveEnabled flag pairs disableSaving with showSaveMessage so that the saved notice
 * appears once per disable. Change checks and persisting go through the shared store; while it is
 * null they report no changes or do nothing.
 */
package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

/**
 * haelt den globalen Zustand der App.
 */
public class AppState {

  /**
   * The single TableStore that every table field here comes from. The first construction creates
   * it, and later constructions reset and reload the same object rather than replacing it.
   */
  public static TableStore database;

  /**
   * Tables by their index in the store. The constructor fills table1 to table15 and table19, and
   * it always leaves table16 and table17 null.
   */
  public static DataTable table1;
  public static DataTable table2;
  public static DataTable table3;
  public static DataTable table4;
  public static DataTable table15;
  public static DataTable table19;
  public static DataTable table16;
  public static DataTable table17;
  
  public static DataTable table5;
  public static DataTable table6;
  public static DataTable table7;
  public static DataTable table8;
  public static DataTable table9;
  public static DataTable table10;
  public static DataTable table11;
  public static DataTable table12;
  public static DataTable table13;
  public static DataTable table14;

  /** die Tabellen nach Inhalt (table1 .. table15 sind dieselben Objekte) */
  public static DataTable messageTable;   // 0 Barcode -> Name
  public static DataTable defaultTable;   // 1 Variablen
  public static DataTable articleTable;   // 2 Vorlagen / Einkaufsartikel
  public static DataTable settingsTable;  // 3 Kategorie-Reihenfolge je Einkaufsliste
  public static DataTable formTable;      // 4 Zusatzfelder und Listen-Layouts
  public static DataTable dataTable;      // 5 Vorrat
  public static DataTable productDb;      // 6 eigene Produkte
  public static DataTable productTable;   // 7 Einkaufslisten
  public static DataTable collectionTable;// 8 Sammlungen
  public static DataTable primaryTable;   // 9 Kategorien
  public static DataTable photoTable;     // 10 Fotos (SyncPayload)
  public static DataTable listTable;      // 11 Wertelisten (Einheiten, Markierungen)
  public static DataTable purchaseTable;  // 12 Einkaufsstatistik
  public static DataTable secondaryTable; // 13 Kauforte
  public static DataTable itemTable;      // 14 Lagerorte
  public static DataTable recipeTable;    // 15 Rezepte
  /** vom Server geladen: 21 Historie, 22 Prospekte (null = noch nicht geladen) */
  public static DataTable historyTable;
  public static DataTable prospectTable;

  /** Uebergaben zwischen den Bildschirmen; resetState() setzt die zurueck, die ein Bildschirm liest */
  public static int lastProductId = -1;      // Vorrat-Zeile, < 0 = neu
  public static int templateRow = -1;        // Vorlagen-Zeile, < 0 = neu
  public static String lastLocation = "";    // Lagerort
  public static String storeListName = "";   // Kaufort
  public static String pickedCategory = "";  // Kategorie
  public static String pendingListName = ""; // Einkaufsliste
  /**
   * Starts true, unlike the other flags here, and resetState leaves it unchanged.
   */
  public static boolean reloadOnReturn = true;
  public static boolean reopenList;          // die Liste zeigt die vorbereitete Auswahl
  public static boolean savedShowAll;
  public static boolean savedReadOnly;
  public static boolean savedIsNew;
  public static boolean fullMode;
  public static boolean editMode;
  /**
   * selectMode, sortByName, fromStatistics, barcodeSearch, pendingEdit, kaufortPicked,
   * photoChanged and openedFromList are not touched by resetState and keep their values across it.
   */
  public static boolean selectMode;
  public static boolean sortByName;
  public static boolean sortEnabled;
  public static boolean fromStatistics;
  public static boolean showCountOnly;
  public static boolean barcodeSearch;
  public static boolean searchRequested;
  public static boolean pendingEdit;
  public static boolean kaufortPicked;
  public static boolean kaufortRequested;
  public static boolean templatesRequested;
  public static boolean openOnResume;
  public static boolean photoChanged;
  public static boolean openedFromList;
  public static boolean receivePending;
  public static boolean popupPending;
  public static boolean syncRequested;
  public static String presetName = "";
  public static String productName = "";
  public static String pendingBarcode = "";
  public static String pendingGroupKey = "";
  public static String defaultListName = "";
  /**
   * searchText, searchGroup, statusText, itemSelection and statistikSelection are also outside
   * resetState.
   */
  public static String searchText = "";
  public static String searchGroup = "";
  public static String statusText = "";
  public static int itemSelection = -1;
  public static int statistikSelection = -1;

  /** Kennzeichen "kaufen" */
  public static final String FILLED_MARK = "X";
  
  public static boolean listLoaded;
  
  /**
   * resetState sets firstRun and tablesReady to true, not false.
   */
  public static boolean firstRun;
  
  public static boolean tablesReady;
  
  /**
   * uiReady, autoSync and extraOption are not changed by resetState.
   */
  public static boolean uiReady;
  
  public static boolean autoSync;

  public static boolean extraOption;
  
  public static boolean hasPendingSave;
  /**
   * These indexes are declared without a value, so they start at 0. resetState sets lastIndex,
   * selectedIndex, secondIndex, thirdIndex, fourthIndex and sortIndex to -1 and countValue to 0,
   * so after a reset -1 means nothing selected.
   */
  public static int lastIndex;
  public static int selectedIndex;
  
  public static int countValue;
  public static int secondIndex;
  public static int thirdIndex;
  public static int fourthIndex;

  public static boolean detailOpen;
  public static boolean searching;
    
  public static boolean editing;
  
  public static boolean listChanged;

  public static int sortIndex;
 
  public static boolean selectionMode;

  /**
   * dialogShown is not cleared by resetState; every other flag from listLoaded down to groupDirty
   * is.
   */
  public static boolean dialogShown;
  public static boolean marksChanged;
  
  public static boolean scanPending;
  public static boolean sortActive;
  
  public static boolean filterActive;
  public static boolean groupDirty;
  
  /** einmal aus den String-Ressourcen geladen */
  public static String listLabel;
  public static String itemLabel;
  public static String amountLabel;
  public static String unitLabel;
  public static String dateLabel;
  public static String priceLabel;
  public static String quantityLabel;
  public static String markLabel;
  public static String locationLabel;
  public static String storeLabel;
  public static String categoryLabel;
  public static String photoLabel;
  public static String noteLabel;
  public static String barcodeLabel;
  public static String expiryLabel;
  public static String buyLabel;
  public static String countLabel;
  public static String sortLabel;
  public static String packageLabel;
  public static String stockLabel;
  public static String wishLabel;
  public static String targetLabel;
  public static String errorLabel1;
  public static String errorLabel2;
  public static String chooserLabel;
  public static String openLabel;
  public static String minLabel;
  public static String purchaseLabel;
  public static String statusLabel;
  public static String nameLabel;
  public static String idLabel;
  public static String shopLabel;
  public static String placeLabel;
  public static String backupLabel1;
  public static String backupLabel2;
  public static String backupLabel3;
  public static String exportLabel;
  public static String importLabel;
  public static String helpLabel;
  public static String targetStoreLabel;
  public static String openStockLabel;

  /** Spaltenkoepfe der CSV-Dateien, aus den Texten oben */
  public static String COL_ID, COL_NAME, COL_SORT, COL_MARK, COL_QUANTITY, COL_COUNT, COL_PRICE,
          COL_CATEGORY, COL_STORE, COL_LOCATION, COL_NOTES, COL_MIN_STOCK, COL_STOCK_GROUP,
          COL_EXPIRY, COL_REMARKS, COL_BARCODE, COL_PACKAGE_SIZE, COL_WISH_STOCK, COL_TARGET_LIST,
          COL_TARGET_STORE, COL_PURCHASE_COUNT, COL_OPEN_STOCK, COL_BUY, COL_SHOPPING_LIST;
  /** Schluesselwoerter der Spracheingabe */
  public static String KEYWORD_QUANTITY, KEYWORD_AMOUNT, KEYWORD_PRICE, KEYWORD_EXPIRY,
          KEYWORD_EXPIRY_ALT, KEYWORD_NOTES;
  /** Arten beim Umbenennen */
  public static String TYPE_CATEGORY, TYPE_TEMPLATE, TYPE_STORE, TYPE_PRODUCT;
  /** Feldnamen der Suche */
  public static String nameField, customIdField, itemField, primaryField, secondaryField,
          markerField, amountField, stockField, countField, dateField, expiryField, eanField,
          unitsField, extra1Field, extra2Field, extra3Field, extra4Field, extra5Field;
  public static String textFieldsMenu, numberFieldsMenu, extraFieldsMenu;
  
  /**
   * resetState keeps lastSearch, lastInput and lastChoice, but clears pendingRefresh and every
   * filter below, lastStore included.
   */
  public static String lastSearch = "";
  public static String lastInput = "";
  public static String lastChoice = "";
  public static boolean pendingRefresh;
  
  public static String nameFilter = "";
  public static String noteFilter = "";
  public static String placeFilter = "";
  public static String searchFilter = "";
  public static String barcodeFilter ="";
  public static String storeFilter ="";
  public static String lastStore ="";
  public static String categoryFilter ="";
    
  /**
   * disableSaving clears this flag, and enableSaving or showSaveMessage set it again. This flag is
   * separate from SaveTask.saveEnabled, which controls background saves.
   */
  public static boolean saveEnabled = true;

  /**
   * Order matters here. config.dat is loaded and tables 0 and 1 are fetched before the file named
   * by dateiname is loaded. The remaining tables are fetched only afterwards, from the store as it
   * stands after that load.
   */
  public AppState(Context c, String dateiname) {
    // Every construction after the first reuses the existing store and calls reset on it before
    // loading again.
    if (database == null) {
      database = new TableStore();
    } else {
      database.reset();
    }
    database.load(c, "config.dat");
    // Tabellen 0 und 1 gehoeren nach config.dat: anlegen, solange das die aktuelle Datei ist
    messageTable = database.getOrCreateTable(0, c.getString(R.string.codes_table) );
    table1 = database.getOrCreateTable(1, c.getString(ResourceIds2.heute) );
    // If the data file fails to load and Vorrat.filesFound is set, loadFailed is raised. When
    // Vorrat.loadAlternative then succeeds, the same file name is loaded once more. If no files
    // were found, the constructor goes on to fetch the tables without raising loadFailed.
    boolean ok = database.load(c, dateiname);
    if (! ok) {
      if ( Vorrat.filesFound ) {
        Vorrat.loadFailed = true;
        if ( Vorrat.loadAlternative(c)) {
          database.load(c, dateiname);
        }
      }
    }

    // These tables are fetched after the data file load and any retry, so each lookup runs against
    // the store's final contents for this construction.
    table2 = database.getOrCreateTable(2, c.getString(ResourceIds2.einkaufsliste) );
    table3 = database.getOrCreateTable(3, c.getString(ResourceIds2.zielekliste) );
    table4 = database.getOrCreateTable(4, c.getString(ResourceIds2.template_list) );
    table5 = database.getOrCreateTable(5, c.getString(ResourceIds2.column_datentabelle) );
    table6 = database.getOrCreateTable(6, c.getString(ResourceIds2.column_rohdatentabelle) );
    table7 = database.getOrCreateTable(7, c.getString(ResourceIds2.column_einkaufsliste) );
    table8 = database.getOrCreateTable(8, c.getString(ResourceIds2.column_zielekartvoliste) );
    table9 = database.getOrCreateTable(9, c.getString(ResourceIds2.column_kategorie) );
    table10 = database.getOrCreateTable(10, c.getString(ResourceIds2.column_einheit) );
    table11 = database.getOrCreateTable(11, c.getString(ResourceIds2.column_category) );
    table12 = database.getOrCreateTable(12, c.getString(ResourceIds2.column_einzukaufen) );
    table13 = database.getOrCreateTable(13, c.getString(ResourceIds2.column_laeden) );
    table14 = database.getOrCreateTable(14, c.getString(ResourceIds2.column_lagerorte) );
    table15 = database.getOrCreateTable(15, c.getString(ResourceIds2.avlist) );
    // Index 19 is fetched but gets no content-based alias; indexes 16 to 18 are not fetched here.
    table19 = database.getOrCreateTable(19, c.getString(ResourceIds2.template_heute) );

    // These two fields are cleared on every construction, so a value left from an earlier
    // construction does not survive.
    table16 = null;
    table17 = null;

    // Each alias refers to the same object as its numbered field. Note that photoTable takes
    // table10 and listTable takes table11.
    defaultTable = table1;
    articleTable = table2;
    settingsTable = table3;
    formTable = table4;
    dataTable = table5;
    productDb = table6;
    productTable = table7;
    collectionTable = table8;
    primaryTable = table9;
    listTable = table11;
    photoTable = table10;
    purchaseTable = table12;
    secondaryTable = table13;
    itemTable = table14;
    recipeTable = table15;

    // Texte nur einmal laden
    if (listLabel == null) {

      // listLabel acts as the load-once guard. Once the first construction has set it, later
      // constructions skip every text below, so the texts keep the values read through the first
      // Context for as long as the class stays loaded.
      listLabel = c.getString(ResourceIds2.
              link_liste );
      itemLabel = c.getString(ResourceIds2.
              text_was );
      amountLabel = c.getString(ResourceIds2.
              text_menge );
      unitLabel = c.getString(ResourceIds2.
              menge_einheit);
      dateLabel = c.getString(ResourceIds2.
              text_datum);
      priceLabel = c.getString(ResourceIds2.
              text_preis);
      quantityLabel = c.getString(ResourceIds2.
              button_menge);
      markLabel = c.getString(ResourceIds2.
              hinweis_markiert);
      locationLabel = c.getString(ResourceIds2.
              text_wo);
      storeLabel = c.getString(ResourceIds2.
              text_kaufort);
      categoryLabel = c.getString(ResourceIds2.
              text_kategorie);
      photoLabel = c.getString(ResourceIds2.
              link_foto);
      noteLabel = c.getString(ResourceIds2.
              text_anmerkung);
      barcodeLabel = c.getString(ResourceIds2.
              text_barcode);
      expiryLabel = c.getString(ResourceIds2.
              text_haltbar);
      buyLabel = c.getString(ResourceIds2.
              button_kaufen);
      countLabel = c.getString(ResourceIds2.
              text_verfuegbar);
      sortLabel = c.getString(ResourceIds2.
              menge_sortierung);
      packageLabel = c.getString(ResourceIds2.
              menge_packung);
      stockLabel = c.getString(ResourceIds2.
              button_verbrauchen);
      wishLabel = c.getString(ResourceIds2.
              link_wunsch);
      targetLabel = c.getString(ResourceIds2.
              nachricht_wozielliste);
      errorLabel1 = c.getString(ResourceIds2.
              error_ungueltig);
      errorLabel2 = c.getString(ResourceIds2.
              error_falsch);
      chooserLabel = c.getString(ResourceIds2.
              link_aufsplitten);
      openLabel = c.getString(ResourceIds2.
              text_offen);
      minLabel = c.getString(ResourceIds2.
              link_min );
      purchaseLabel = c.getString(ResourceIds2.
              link_einkauf);
      statusLabel = c.getString(ResourceIds2.
              wort_gruppe);
      nameLabel = c.getString(ResourceIds2.
              text_name);
      idLabel = c.getString(ResourceIds2.
              text_id);
      shopLabel = c.getString(ResourceIds2.
              menge_laden);
      placeLabel = c.getString(ResourceIds2.
              button_laden);

      backupLabel1 = c.getString(ResourceIds2.
              hinweis_keinpasswort);
      backupLabel2 = c.getString(ResourceIds2.
              frage_kennwort);
      backupLabel3 = c.getString(ResourceIds2.
              hinweis_ungueltig);
      exportLabel = c.getString(ResourceIds2.
              link_backup);
      importLabel = c.getString(ResourceIds2.
              button_ioeffnen);
      helpLabel = c.getString(ResourceIds2.
              menu_hilfe);
      // These two texts, KEYWORD_EXPIRY_ALT and the three menu texts are read through R.string;
      // the other labels are read through ResourceIds2.
      targetStoreLabel = c.getString(R.string.text_zielkaufort);
      openStockLabel = c.getString(R.string.text_offenvorrat);

      // The CSV headers are the label texts read above rather than resources of their own. For
      // example, COL_COUNT holds amountLabel, not countLabel, and COL_REMARKS holds openLabel.
      COL_ID = idLabel; COL_NAME = nameLabel; COL_SORT = sortLabel; COL_MARK = markLabel;
      COL_QUANTITY = quantityLabel; COL_COUNT = amountLabel; COL_PRICE = priceLabel;
      COL_CATEGORY = categoryLabel; COL_STORE = storeLabel; COL_LOCATION = locationLabel;
      COL_NOTES = noteLabel; COL_MIN_STOCK = minLabel; COL_STOCK_GROUP = statusLabel;
      COL_EXPIRY = expiryLabel; COL_REMARKS = openLabel; COL_BARCODE = barcodeLabel;
      COL_PACKAGE_SIZE = packageLabel; COL_WISH_STOCK = wishLabel; COL_TARGET_LIST = targetLabel;
      COL_TARGET_STORE = targetStoreLabel; COL_PURCHASE_COUNT = purchaseLabel;
      COL_OPEN_STOCK = openStockLabel; COL_BUY = buyLabel; COL_SHOPPING_LIST = listLabel;

      // Several constants share one string with a column header. KEYWORD_PRICE, COL_PRICE and
      // countField all hold priceLabel, so a comparison against one of them also matches the
      // others.
      KEYWORD_QUANTITY = quantityLabel; KEYWORD_AMOUNT = amountLabel; KEYWORD_PRICE = priceLabel;
      KEYWORD_EXPIRY = expiryLabel; KEYWORD_NOTES = noteLabel;
      // This is the only keyword that has a resource of its own.
      KEYWORD_EXPIRY_ALT = c.getString(R.string.wort_haltbar);

      // The type texts are aliases too: TYPE_TEMPLATE holds locationLabel and TYPE_PRODUCT holds
      // listLabel.
      TYPE_CATEGORY = categoryLabel; TYPE_TEMPLATE = locationLabel; TYPE_STORE = storeLabel;
      TYPE_PRODUCT = listLabel;

      // The search field names are aliases as well. customIdField is noteLabel, stockField is
      // amountLabel, countField is priceLabel and unitsField is statusLabel.
      nameField = nameLabel; customIdField = noteLabel; itemField = locationLabel;
      primaryField = categoryLabel; secondaryField = storeLabel; markerField = markLabel;
      amountField = quantityLabel; stockField = amountLabel; countField = priceLabel;
      dateField = dateLabel; expiryField = expiryLabel; eanField = barcodeLabel;
      unitsField = statusLabel; extra1Field = minLabel; extra2Field = packageLabel;
      extra3Field = wishLabel; extra4Field = targetLabel; extra5Field = targetStoreLabel;
      // Only the three menu texts are read separately here; none of the earlier labels is reused
      // for them.
      textFieldsMenu = c.getString(R.string.menu_textfelder);
      numberFieldsMenu = c.getString(R.string.menu_zahlenfelder);
      extraFieldsMenu = c.getString(R.string.menu_zusatzfelder);
    }

  }

  /**
   * Puts the hand-over values and working flags back to neutral: most flags false, indexes -1,
   * filters and names empty, countValue 0. Unlike the other flags, tablesReady and firstRun become
   * true. Neither the store nor any table field is touched.
   */
  public static void resetState() {
    tablesReady = true;
    editing = false;
    searching = false;
    selectionMode = false;
    groupDirty = false;
    filterActive = false;
    sortActive = false;
    hasPendingSave = false;
    listLoaded = false;
    firstRun = true;
    pendingRefresh = false;
    marksChanged = false;
    lastIndex = -1;
    selectedIndex = -1;
    secondIndex = -1;
    fourthIndex = -1;
    thirdIndex = -1;
    nameFilter = "";
    noteFilter = "";
    placeFilter = "";
    searchFilter = "";
    barcodeFilter ="";
    storeFilter ="";
    lastStore = "";
    categoryFilter ="";
    countValue = 0;
    listChanged = false;
    detailOpen = false;
    sortIndex = -1;
    scanPending = false;
    lastProductId = -1;
    templateRow = -1;
    lastLocation = "";
    storeListName = "";
    pickedCategory = "";
    pendingListName = "";
    reopenList = false;
    savedShowAll = false;
    savedReadOnly = false;
    savedIsNew = false;
    fullMode = false;
    editMode = false;
    sortEnabled = false;
    showCountOnly = false;
    searchRequested = false;
    kaufortRequested = false;
    templatesRequested = false;
    openOnResume = false;
    receivePending = false;
    popupPending = false;
    syncRequested = false;
    presetName = "";
    productName = "";
    pendingBarcode = "";
    pendingGroupKey = "";
    defaultListName = "";
  }

  public static void enableSaving() {
    saveEnabled = true;
  }

  /**
   * Clearing the flag arms showSaveMessage, so its next call shows the saved notice once and sets
   * the flag back.
   */
  public static void disableSaving() {
    saveEnabled = false;
  }

  /**
   * Shows the notice only while saving is disabled and then re-enables it, so repeated calls after
   * one disableSaving produce one notice. SaveTask.startSave calls this before every save attempt.
   */
  public static void showSaveMessage(Context context) {
     if (! saveEnabled) {
       saveEnabled = true;
       ToastHelper.showTextRes(context, ResourceIds2.changessaved);
     }
  }

  /**
   * The context is not used; the work is delegated entirely to TemplateSync.createTemplates.
   */
  public void refreshWidgets(Context ctx) {
    TemplateSync.createTemplates();
  }

  /**
   * Loads another file into the shared store and, if that succeeds, imports the templates of table
   * 20 with this name and then releases table 20. Nothing happens when the load fails. name must
   * not be empty, because its first character is read.
   */
  public void handleSharedPath(Context context, String dateiname, String name) {
    boolean ok = database.load(context, dateiname);
    if (ok) {
      // A leading '-' skips the SecondaryStore step, so a name such as "-abc" still imports
      // templates but stores no SecondaryStore.
      if ( name.charAt(0) != '-' ) {
        SecondaryStore laeden = new SecondaryStore(name);
        // A new SecondaryStore is created and saved only when none with this name is stored yet,
        // so an existing entry is not duplicated.
        if (! laeden.isStored()) {
          laeden = new SecondaryStore();
          laeden.setName(name);
          laeden.save();
        }
      }

      // Table 20 is released right after the import instead of staying in the store like the
      // numbered tables.
      DataTable tabelle = database.findTable(20, name);
      TemplateSync.importTemplates(tabelle);
      database.releaseTable(20);
    }
  }

   /** true, wenn etwas geaendert wurde */
   public static boolean hasUnsavedChanges(final Context c) {
     // Returns false, not an error, while no store has been created.
     return (database != null && database.hasChanges(c));
   }

  /** alle Tabellen speichern */
  public static void persistTables(final Context c) {
    // Does nothing until a construction has created the store.
    if (database != null) {
      database.save(c);
    }
  }

}
