/*
 * Replaces one field value with another in every matching row of three tables, reached through
 * ProductItem, Article and ProductItem2. Each public change method names one or two fields and
 * passes them to applyChange. applyChange does nothing for an empty or unchanged old value and
 * otherwise runs the three row updaters. Each updater maps the field name to its own column index,
 * skips its table when the field is missing, and rewrites and saves matching rows one at a time.
 * The delete methods only close or delete the store they are given, except deleteShoppingList,
 * which also removes a row.
 */
package app.pantry;

/**
 * zentrale globale Aenderungen
 */
public abstract class GlobalEdits {


  /** hier die Feldwerte aus fieldName duplizieren*/
  private static void applyChange( String fieldName,
                                   String vorher, String nachher) {

    // Null or empty old values are ignored, so empty fields are never rewritten in bulk. An empty
    // new value is allowed and clears the field.
    if (vorher == null || vorher.isEmpty()) return;
    if (vorher.equals(nachher)) return;

    if (TableStore.debug) {
      Logger.debug("AendGlob" , "change " + fieldName + ": '" + vorher + "' -> '" + nachher + "'");
    }

    updateStockRows( fieldName, vorher, nachher);
    updateTemplateRows(fieldName, vorher, nachher);
    updateShoppingRows( fieldName, vorher, nachher);

    if (TableStore.debug) Logger.debug("AendGlob" , "end change");
  }

  private static void updateShoppingRows(String fieldName,
                                             String vorher, String nachher) {

    int fieldIdx = ProductItem2.fieldIndex(fieldName);
    // A negative index means this table has no such field, so it is left out.
    if (fieldIdx < 0 || vorher.isEmpty()) return;

    int n = ProductItem2.db.getRowCount();
    for (int i = 0; i < n; i++) {
      // Matching ignores case, so renaming "abc" also rewrites rows holding "ABC", all to the
      // exact new spelling.
      if (vorher.equalsIgnoreCase(ProductItem2.db.getField(i, fieldIdx))) {
        ProductItem2 item = new ProductItem2(i);
        item.setField(fieldIdx, nachher);
        // When column 9 is cleared, the row's buy and sort values are emptied with it.
        if (fieldIdx == 9 && nachher.isEmpty()) {
          item.setBuy("");
          item.setSort("");
        }
        item.save();
      }
    }
  }

  /** duplizieren aus allen shopping tables */
  public static void changeShoppingItem( String vorher, String nachher, boolean auchZiel) {

    // auchZiel adds a second pass over the "zielekliste" field with the same values.
    applyChange("einkaufsliste", vorher, nachher);

    if (auchZiel)
      applyChange("zielekliste", vorher, nachher);
  }

  public static void changeCategory(String vorher, String nachher) {

    applyChange("kategorie", vorher, nachher);
  }

  /** duplizieren der Kaufort-Aenderungen in allen Tabellen */
  public static void changeStore( String vorher, String nachher, boolean auchZiel) {

    applyChange("kaufort", vorher, nachher);
    if (auchZiel)
      applyChange("zielkaufort", vorher, nachher);
  }

  /** duplizieren der Lagerort-Aenderungen in allen Tabellen */
  public static void changeStorage(String vorher, String nachher) {

    applyChange("lagerort", vorher, nachher);
  }

  private static void updateTemplateRows(String fieldName,
                                          String vorher, String nachher) {

    int fieldIdx = Article.fieldIndex(fieldName);
    if (fieldIdx < 0 || vorher.isEmpty()) return;

    int n = Article.repository.getRowCount();
    for (int i = 0; i < n; i++) {
      if (vorher.equalsIgnoreCase(Article.repository.getField(i, fieldIdx))) {
        Article article = new Article(i);
        article.setField(fieldIdx, nachher);
        // The same rule as for the shopping rows, but here for column 11.
        if (fieldIdx == 11 && nachher.isEmpty()) {
          article.setBuy("");
          article.setSort("");
        }
        article.save();
      }
    }
  }

  private static void updateStockRows(String fieldName,
                                            String vorher, String nachher) {
    int fieldIdx = ProductItem.indexOfField(fieldName);
    if (fieldIdx < 0 || vorher.isEmpty()) return;

    int n = ProductItem.database.getRowCount();
    for (int i = 0; i < n; i++) {
      if (vorher.equalsIgnoreCase(ProductItem.database.getField(i, fieldIdx))) {
        ProductItem item = new ProductItem(i);
        item.setValueAt(fieldIdx, nachher);
        // In the stock table, clearing column 11 empties only the buy flag; there is no sort value
        // to reset.
        if (fieldIdx == 11 && nachher.isEmpty()) {
          item.setBuyFlag("");
        }
        item.flush();
      }
    }
  }

  public static void deleteShoppingList(ProductStore db) {

    if (TableStore.debug) Logger.debug("AendGlob" , "loe einkaufsliste");

    // Removes the DataStoreFacade row that carries db's label, if one is stored, before closing db
    // itself.
    DataStoreFacade list = new DataStoreFacade(db.getLabel());
    if (list.isStored()) list.deleteRow();
    db.close();
  }

  public static void deleteCategories(PrimaryStore db) {

    if (TableStore.debug) Logger.debug("AendGlob" , "loe kategorie");
    db.close();
  }

  public static void deleteStores(SecondaryStore db) {

    if (TableStore.debug) Logger.debug("AendGlob" , "loe kaufort");
    db.close();
  }

  public static void deleteStorages(ItemStore db) {

    if (TableStore.debug) Logger.debug("AendGlob" , "loe lagerort");
    // Unlike the other delete methods, this one calls deleteRow instead of close.
    db.deleteRow();
  }


}
