package app.pantry;

import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.Vorrat;

/**
 * Model object and utilities for a row in the product table ("Waren" data
 * list). Wraps a row of the backing {@link DataTable} and provides accessors
 * for the various fields a product entry or list item can hold: name, store,
 * category, shopping-list flag, price, expiry date, etc.
 */
public class ProductItem
{
  /**
   * Array position is the table column. The accessors below use these positions, e.g. "mhd" is 6
   * and "preis" is 12.
   */
  private static final String[] FIELD_NAMES =
  {
    "name", "datum", "id", "menge", "anzahl", "lagerort", "mhd",
    "kategorie", "kaufort", "markierung", "kaufen", "einkaufsliste",
    "preis", "foto", "barcode", "sammelanzahl", "angebrochen",
    "bemerkungen", "mhdmin", "erweitert"
  };

  /**
   * Extra field n is stored at column n + 19: n from 1 to 20 (the form numbers its fields from 1)
   * maps to columns 20 to 39, inside the 40-slot array.
   */
  private static int fieldCount = 20;
  public static DataTable database = null;
  private static HtmlBuilder htmlBuilder = null;
  /**
   * Shared by all instances together with htmlBuilder, so only one buildLabel may run at a time.
   */
  private static int spanStart = -1;
  private static int spanEnd = -1;

  /**
   * Returns the raw table index for the given field name, or {@code -1} if the
   * name does not match any table field.
   */
  public static int indexOfField(String fieldName)
  {
    for (int i = 0; i < FIELD_NAMES.length; i++)
      if (fieldName.equals(FIELD_NAMES[i]))
        return i;
    return -1;
  }

  /**
   * Returns the table's mapping for the given index.
   */
  public static int lookupCount(int column)
  {
    return database.mapToRow(column);
  }

  /**
   * Converts an extra-field number (from 1) to the absolute table field
   * position. Returns 0 for an invalid number.
   */
  public static int toExtraIndex(int index)
  {
    // e.g. 3 gives 22; 0 or 21 gives 0.
    return (index >= 1 && index <= fieldCount) ? index + 19 : 0;
  }

  /**
   * Returns the table's current selection; column 0 is filtered first when
   * {@code refresh} is true.
   */
  public static int[] getCountsOptional(boolean refresh)
  {
    if (refresh)
    {
      database.filterByColumn(0);
    }
    return database.getSelection();
  }

  /**
   * Returns the number of selected rows.
   */
  public static int getCountTotal()
  {
    return database.getSelectedCount();
  }

  public static void initDatabase()
  {
    ProductItem.database = AppState.dataTable;
  }

  private String displayOrDefault(String value)
  {
    String displayed = Defaults.toDisplayFormat(value);
    // "???" stands in when the display format comes out empty.
    return displayed.isEmpty() ? "???" : displayed;
  }

  private void appendSeparated(String value)
  {
    // The ", " separator is added only for non-empty values, so missing fields leave no empty
    // gaps.
    if (!value.isEmpty())
      htmlBuilder.appendEscaped(", ").appendText(value);
  }

  // data fields of the item

  private String[] values;
  private int rowId;

  // data fields of the item

  private boolean needsUpdate;
  private boolean copyGroupOnSave = false;
  private boolean timestampOnSave = false;

  /**
   * Restores the item to a default, unassigned state (no stored row) and
   * applies the default store from the runtime configuration. This is the
   * common initialization shared by the constructors that did not load data
   * from the table.
   */
  private void loadDefaults()
  {
    // A negative rowId means no stored row (hasId is false) until flush saves one.
    rowId = -87;
    // Set so flush writes the row even if no field changes.
    needsUpdate = true;
    timestampOnSave = false;
    values = database.blankArray(40);
    if (Vorrat.defaultStore != null && !Vorrat.defaultStore.isEmpty())
      setStore(Vorrat.defaultStore);
  }

  /**
   * Constructs an empty item initialized with the default store.
   */
  public ProductItem()
  {
    loadDefaults();
  }

  /**
   * Constructs an item by loading the row with the given id. If the id is
   * invalid, an item initialized with the default store is created instead.
   */
  public ProductItem(int row)
  {
    rowId = row;
    if (rowId < 0 || rowId >= database.getRowCount())
    {
      loadDefaults();
    }
    else
    {
      needsUpdate = false;
      timestampOnSave = false;
      values = database.getFieldsAt(rowId, 40);
    }
  }

  /**
   * Constructs an item by loading the row whose name matches the given string,
   * or an empty item if no such row exists.
   */
  public ProductItem(String name)
  {
    // A name not found in column 0 leaves rowId negative and needsUpdate false, so flush writes
    // nothing until a setter changes a field. No default store is applied here.
    needsUpdate = false;
    timestampOnSave = false;
    copyGroupOnSave = timestampOnSave;
    rowId = database.indexOfValue(0, name);
    if (rowId >= 0)
      values = database.getFieldsAt(rowId, 40);
    else
      values = database.blankArray(40);
  }

  private void appendField(String label, String value)
  {
    if (!value.isEmpty())
      htmlBuilder.appendText(", ").appendText(label).appendText("=").
          appendText(value);
  }

  private void appendBold(String text)
  {
    if (!text.isEmpty())
      htmlBuilder.appendEscaped(", ").appendRaw("<b>").appendText(text).
          appendRaw("</b>");
  }

  private void appendBoldField(String label, String value)
  {
    // "1" is suppressed just like an empty value.
    if (!value.isEmpty() && !value.equals("1"))
      htmlBuilder.appendText(", ").appendRaw("<b>").appendText(label).
          appendText("=").appendText(value).appendRaw("</b>");
  }

  private void appendMeasured(String text)
  {
    if (!text.isEmpty())
    {
      Spanned htmlSpanned;
      if (Build.VERSION.SDK_INT >= 24)
        htmlSpanned =
            Html.fromHtml(htmlBuilder.toString(), Html.FROM_HTML_MODE_LEGACY);
      else
        htmlSpanned = Html.fromHtml(htmlBuilder.toString());
      // Offsets are taken in the rendered text, not the markup, before the text is appended; +2
      // skips the ", " separator. If "Milk" is already rendered, the span starts at 6. Only the
      // last call's span survives.
      spanStart = htmlSpanned.length() + 2;
      spanEnd = spanStart + text.length();
      htmlBuilder.appendEscaped(", ").appendText(text);
    }
  }

  private String getRemarksText()
  {
    return Vorrat.stockShowRemarks ? emptyIfNull(getRemarks()) : "";
  }

  private String getDateText()
  {
    return (Vorrat.stockShowDate || Vorrat.forceDateInLabel) ? DataTable.toDateString(getDate()) : "";
  }

  public static int[] getCounts() { return getCountsOptional(true); }

  /** Selects all rows and returns the selection counts. */
  public static int[] getCountsFresh()
  {
    database.selectAllRows(true);
    return getCounts();
  }

  /** Unconditionally selects all rows, then filters column {@code field} in {@code values}. */
  public static boolean matchesValues(int field, String[] values)
  {
    database.selectAllRows(true);
    return database.filterInArray(field, values);
  }

  /**
   * Sets the value at field {@code field} only if it differs from the stored
   * value, and marks the entry for update. {@link #setValueFlagged} marks it
   * for a quiet save instead when {@code flag2} is false.
   */
  private void setValue(int field, String value)
  {
    setValueFlagged(field, value, true);
  }

  /**
   * null is stored as "", and an unchanged value flags nothing. With flag2 false, flush saves with
   * autoTimestamp off.
   */
  private void setValueFlagged(int field, String value, boolean flag2)
  {
    String old = values[field];
    if (value == null) value = "";
    // A null old value counts as changed even when the new value is "".
    if (old == null || !old.equals(value))
    {
      values[field] = value;
      if (flag2)
        needsUpdate = true;
      else
        timestampOnSave = true;
    }
  }

  // access methods

  public String getPhoto()
  { return values[13]; }

  public String getIdString()
  { return database.getOrCreateId(values); }

  public String getCategory()
  { return values[7]; }

  public String getStore()
  { return values[8]; }

  public String getEffectiveBuyFlag()
  {
    Article product = new Article(getName());
    // When an Article with this name exists, its buy flag replaces column 10.
    if (product.hasId())
      return product.getBuyFlag();
    return getBuyFlag();
  }

  public String getBuyFlag()
  { return values[10]; }

  public String getStorageLocation()
  { return values[5]; }

  public String getExpiryDate()
  { return values[6]; }

  public String getMinExpiry()
  { return values[18]; }

  public String getMarker()
  { return values[9]; }

  public String getQuantity()
  { return values[3]; }

  public String getName()
  { return values[0]; }

  public int getRowId()
  { return rowId; }

  public String getPrice()
  { return values[12]; }

  public String getBulkCount()
  { return values[15]; }

  public String getBarcode()
  { return values[14]; }

  public String getRemarks()
  { return values[17]; }

  public String getDate()
  { return values[1]; }

  public boolean hasId()
  { return rowId >= 0; }

  public boolean hasBulk()
  {
    return (Vorrat.showTotals)
        ? getBulkCount() != null && !getBulkCount().isEmpty() : false;
  }

  public String getAmount()
  { return values[4]; }


  public void setNote(String note) {
    setValue(16, note);
  }

  public void setRemarks(String remarks) {
    setValue(17, remarks);
  }
  public void setValueAt(int field, String value) {
    if (field >= 0 && field < this.values.length) {
      setValue(field, value);
    }

  }



  public void setExtra(int field, String value) {
    // Extra field n writes column n + 19; out-of-range numbers are ignored.
    if (field >= 1 && field <= fieldCount) setValue(field + 19, value);

  }

  public String getExtra(int field) {
    return (field >= 1 && field <= fieldCount) ? values[field + 19] : "";
  }


  public void setAmount(String value) {
    setValue(4, value);
  }

  public void reset() {
    this.rowId = -87;
    // Clearing column 2 and making rowId negative means the next flush saves through saveRow with
    // rowId -87.
    this.values[2] = "";
    this.needsUpdate = true;
    this.timestampOnSave = false;
  }

  public String getEffectiveShoppingList() {
    Article product = new Article(getName());
    if (product.hasId()) return product.getShoppingListName();
    return getShoppingList();
  }
  public void setBarcode(String value) { setValue(14, value); }
  public void setShoppingList(String listFlag) { setValueFlagged(11, listFlag, false); }
  public void setMarkerValue(String value) { setValue(9, value); }
  public void setQuantityValue(String value) { setValue(3, value); }

  public String getShoppingList()
  { return values[11]; }

  public void setPrice(String value)
  {
    // A price whose parsed value is within 0.001 of zero is stored as "".
    if (Math.abs(DataTable.parseFloatValue(value)) < 0.001f)
      setValue(12, "");
    else
      setValue(12, value);
  }

  public String getQuantityText() { return Vorrat.showUnits ? emptyIfNull(getQuantity()) : ""; }
  private String emptyIfNull(String s) { return (s == null) ? "" : s; }

  public String formatUnit(String value)
  {
    String base = SuffixNameMap.stripSuffix(value);
    // Falls back to the original value when stripping the suffix leaves nothing.
    return base.isEmpty() ? value : base;
  }

  public void flush() {
    // These corrections run before the save check so they are written too. A storage location
    // without an amount gets amount "1". Amount "0" clears the opened note and, unless
    // keepExpiryAtZero is set, the expiry.
    if (!values[5].isEmpty() && (values[4] == null || values[4].isEmpty())) {
      values[4] = "1";
      needsUpdate = true;
    }
    if (values[4] != null && values[4].equals("0")) {
      this.setNote("");
      if (!Vorrat.keepExpiryAtZero) this.setExpiry("");
    }
    if (needsUpdate) {
      // saveRow's return replaces rowId, so a new row keeps its index for later saves.
      rowId = database.saveRow(rowId, values);
      needsUpdate = false;
      // Runs after the save, using the barcode and name just written.
      if (copyGroupOnSave) {
        ProductCopier.setGroupEntry(values[14], values[0]);
        copyGroupOnSave = false;
      }
    } else if (timestampOnSave) {
      boolean saved = DataTable.autoTimestamp;
      // Timestamping is switched off only around this save and then restored.
      DataTable.autoTimestamp = false;
      rowId = database.saveRow(rowId, values);
      DataTable.autoTimestamp = saved;
      timestampOnSave = false;
    }
  }



  public void setName(String value) {
    // A rename triggers the group copy only when x3 is set, the barcode and the current name are
    // both non-empty, and the name actually changes.
    if (!Vorrat.x3 || values[14].isEmpty() || values[0].isEmpty()) {
      // do nothing
    } else if (!values[0].equals(value)) {
      copyGroupOnSave = true;
    }
    setValue(0, value);
  }

  public String getExpiryDisplay() {
    return displayOrDefault(this.getExpiryDate());
  }

  public String getPriceText() { return DataTable.appendUnit(getPrice()); }

  public String getStoreDisplay() {
    if (!Vorrat.storeVisible && !Vorrat.forceStoreInLabel) return "";
    String store = getStore();
    if (Vorrat.stockGroupStores && store != null && !store.isEmpty()) {
      String prefix = SecondaryStore.getValue(store);
      // Gives "<prefix>.<formatted value>", e.g. prefix "A" and value "Kitchen" give "A.Kitchen".
      if (!prefix.isEmpty()) store = prefix + "." + this.formatUnit(store);
    }
    return store;
  }

  public String getCategoryDisplay() {
    String category = getCategory();
    if (Vorrat.stockGroupCategories && category != null && !category.isEmpty()) {
      String prefix = PrimaryStore.getValue(category);
      if (!prefix.isEmpty()) category = prefix + "." + this.formatUnit(category);
    }
    return category;
  }

  public void setCategory(String value) { setValue(7, value); }

  public void setStore(String value) { setValue(8, value); }

  public void setBuyFlag(String value) { setValueFlagged(10, value, false); }

  public void setStorage(String value) { setValue(5, value); }

  public void setExpiry(String value) { setValue(6, value); }

  public void setMinExpiry(String value) { setValueFlagged(18, value, false); }

  public String getStorageDisplay() {
    // Storage is hidden when storageHidden is set and forceStorageInLabel is not.
    if (Vorrat.storageHidden && !Vorrat.forceStorageInLabel) return "";
    String storage = getStorageLocation();
    if (Vorrat.stockGroupLocations && storage != null && !storage.isEmpty()) {
      String prefix = ItemStore.getValue(storage);
      if (!prefix.isEmpty()) storage = prefix + "." + this.formatUnit(storage);
    }
    return storage;
  }

  public String getShoppingListDisplay() {

    String id = this.getEffectiveShoppingList();
    if (Vorrat.stockGroupShoppingLists && id != null && !id.isEmpty()) {
      String prefix = ProductStore.getValue(id);
      if (!prefix.isEmpty()) id = prefix + "." + this.formatUnit(id);
    }

    return id;
  }

  public String getMarkerText() { return Vorrat.stockShowMark ? emptyIfNull(getMarker()) : ""; }

  public void setPhoto(String value)
  { setValue(13, value); }

  public String getUnitPriceText()
  {
    String text = "";
    if (!Vorrat.stockShowUnitPrice) return text;
    float price = DataTable.parseFloatValue(getPrice());
    float quantity = DataTable.parseFloatValue(getQuantity());
    // With stockUnitPricePerPiece, the divisor is quantity × amount, and amount 0 counts as 1:
    // price 3, quantity 2, amount 3 gives 0.5. Without it the same price and quantity give 1.5.
    if (price > 0.0f && quantity > 0.0f) {
      float amount;
      float unitPrice;
      if (Vorrat.stockUnitPricePerPiece) {
        amount = DataTable.parseFloatValue(getAmount());
        if (amount == 0.0f) amount = 1.0f;
        unitPrice = price / (quantity * amount);
      } else {
        unitPrice = price / quantity;
      }
      text = "ɛ " + DataTable.formatFloatTrimmed(unitPrice);
      if (!Vorrat.currencySymbol.isEmpty()) {
        // The currency symbol goes before the number for englishLocale and after it otherwise.
        if (VariableStore.englishLocale) text = Vorrat.currencySymbol + text;
        else text = text + Vorrat.currencySymbol;
      }
    }
    return text;
  }

  public String getOpened() {
    return values[16];
  }

  public void setBulk(String value) {
    setValueFlagged(15, value, false);
  }

  /**
   * Resets the shared span state and builder. Bulk entries skip the date, storage, quantity, unit
   * price and opened mark.
   */
  public Spanned buildLabel(boolean suffix) {
    spanStart = -1;
    spanEnd = -1;
    htmlBuilder = new HtmlBuilder();

    htmlBuilder.appendBoldHeading(this.getName());
    boolean hasBulk = this.hasBulk();
    if (Vorrat.stockShowId) {
      this.appendSeparated("#" + this.getIdString());
    }

    if (!hasBulk) {
      this.appendSeparated(this.getDateText());
      this.appendSeparated(this.getStorageDisplay());
    }

    if (Vorrat.stockShowCategories) {
      this.appendSeparated(this.getCategoryDisplay());
    }

    this.appendSeparated(this.getStoreDisplay());
    this.appendSeparated(this.getPriceText());
    this.appendSeparated(this.getShoppingListDisplay());
    String quantity2Display = this.getAmount();
    String expiry = this.getExpiryDate();

    if (Vorrat.showTotals) {

      String sum = this.getBulkCount();
      if (sum != null && !sum.isEmpty()) {
        this.appendSeparated("Σ");
        // A bulk count replaces the amount shown, and mhdmin replaces the expiry.
        quantity2Display = sum;
      }

      String mhdminString = this.getMinExpiry();
      if (mhdminString != null && !mhdminString.isEmpty()) {
        expiry = mhdminString;
      }
    }

    // An amount that is empty or "1" shows nothing unless stockShowAmountOne is set, which shows "1×".
    if (quantity2Display != null && !quantity2Display.isEmpty() && !quantity2Display.equals("1"))
    {
      this.appendBold(quantity2Display + "×");
    } else if (Vorrat.stockShowAmountOne) {
      this.appendBold("1×");
    }

    if (!hasBulk) {
      this.appendSeparated(this.getQuantityText());
    }

    String expiryDate = expiry;
    if (expiryDate != null && !expiryDate.isEmpty()) {

      if (Vorrat.stockPlainExpiry) {
        // Expiry and today are compared as integers; earlier dates are shown bold.
        if (DataTable.parseInt(expiryDate) < DataTable.parseInt(Defaults.today())) this.appendBold(this.displayOrDefault(expiryDate));
        else this.appendSeparated(this.displayOrDefault(expiryDate));
      } else {
        if (DataTable.parseInt(expiryDate) < DataTable.parseInt(Defaults.today())) this.appendBoldField(AppState.expiryLabel, this.displayOrDefault(expiryDate));
        else this.appendField(AppState.expiryLabel, this.displayOrDefault(expiryDate));
      }
    }

    if (!hasBulk) {
      this.appendSeparated(this.getUnitPriceText());
      if (!this.getOpened().isEmpty()) this.appendMeasured(AppState.openLabel);
    }

    this.appendSeparated(this.getRemarksText());
    if (Vorrat.stockShowMark) this.appendSeparated(this.getMarkerText());

    if (FormStore.isFormEnabled()) {

      if (Vorrat.showAllExtras) {
        int extraTotal = FormStore.getFieldCount();
        for (int ec = 0; ec < extraTotal; ec++) {
          // Form fields are numbered from 1, so field ec + 1 lives at column ec + 20. Types "K"
          // and "t" go through display formatting.
          if (FormStore.getFieldType(ec + 1).equals("K") || FormStore.getFieldType(ec + 1).equals("t")) {
            this.appendSeparated(Defaults.toDisplayFormat(this.getExtra(ec + 1)));
          } else {
            this.appendSeparated(this.getExtra(ec + 1));
          }
        }
      } else if (Vorrat.shownExtraField > 0) {

        if (FormStore.getFieldType(Vorrat.shownExtraField).equals("K") || FormStore.getFieldType(Vorrat.shownExtraField).equals("t")) {
          this.appendSeparated(Defaults.toDisplayFormat(this.getExtra(Vorrat.shownExtraField)));
        } else {
          this.appendSeparated(this.getExtra(Vorrat.shownExtraField));
        }
      }
    }

    if (suffix) {
      htmlBuilder.appendRaw("<p> <p> <p> <p>");
    }
    String html = htmlBuilder.toString();
    // Cleared so the append helpers have a builder only during buildLabel.
    htmlBuilder = null;
    Spanned result;
    if (Build.VERSION.SDK_INT >= 24) {
      result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      result = Html.fromHtml(html);
    }
    // The highlight is applied only if appendMeasured ran.
    if (spanStart >= 0) {
      SpannableString ss = new SpannableString(result);
      ss.setSpan(LocaleHelper.highlightSpan(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return ss;
    }
    return result;
  }

  public void release() {
    // After release, values is null, so any getter throws.
    database.deleteRow(rowId);
    values = null;
    rowId = -1;
  }
}
