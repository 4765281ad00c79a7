/*
 * Wraps one row of the shared article table as an array of 26 strings, with getters and setters
 * that read and write fixed positions in that array. Setters go through putField, which marks the
 * object dirty only on a real change, and save then writes the row back with saveRow, using a
 * lighter path when only the sort column moved. buildSummary turns the current fields into one
 * line of HTML through a static builder and parses it into a Spanned for display. The static
 * helpers hand selection and filtering straight to the table, and every constructor reads the
 * table, so initRepository must run first.
 */
package app.pantry;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import de.ixledex.Vorrat.Vorrat;
import de.ixledex.Vorrat.DataTable;

public class Article {
    /**
     * Set only by initRepository, from AppState.articleTable; all constructors and static helpers
     * dereference it.
     */
    public static DataTable repository;
    /**
     * Column names in array order, used by fieldIndex to map a name to its position, e.g. "preis"
     * gives 5 and an unknown name gives -1.
     */
    private static final String[] FIELD_NAMES = {
            "name", "datum", "id", "kategorie", "kaufort", "preis",
            "menge", "anzahl", "lagerort", "markierung", "kaufen", "einkaufsliste",
            "eigenid", "sort", "foto", "barcode", "bemerkungen", "erweiterung",
            "mindestbestand", "kaufgebinde", "wunschbestand", "zielekliste",
            "zielkaufort", "kaufanzahl", "bedarfsgruppe", "offenvorrat"
    };
    /**
     * Row position in the repository; any negative value means the row is not stored yet (hasId
     * returns false), and save replaces it with what saveRow returns.
     */
    private int rowId = -87;
    /**
     * Set whenever a field really changes; save writes the full row only while this is true.
     */
    private boolean dirty = true;

    private String[] values;
    /**
     * Set by setSort when the sort column changes without needing a full save, so save can write
     * with timestamps switched off.
     */
    private boolean sortChanged = false;
    /**
     * Exists only while buildSummary runs; appendPlain and appendBold write into it and are called
     * from there alone.
     */
    private static HtmlBuilder htmlBuilder;

    /**
     * A new article starts blank, unsaved and dirty, so its first save creates a row.
     */
    public Article() {
        rowId = -87;
        dirty = true;
        sortChanged = false;
        values = repository.blankArray(26);
    }

    public static int findColumn(String str) {
        return repository.indexOfValue(12, str);
    }

    /**
     * Null is stored as the empty string, and dirty is set only when the value differs, so writing
     * "Milk" over "Milk" leaves a clean article clean.
     */
    private void putField(int index, String value) {
        String str = values[index];
        if (value == null) value = "";
        if (str == null || !str.equals(value)) {
            values[index] = value;
            dirty = true;
        }
    }

    public static int getIntAt(int index) {
        return repository.mapToRow(index);
    }

    public static int currentId() {
        return repository.getSelectedCount();
    }

    public static int[] getIds() {
        return getIdsRefreshing(true);
    }

    /**
     * With refresh true the table is first filtered on column 0, then the resulting selection is
     * returned.
     */
    public static int[] getIdsRefreshing(boolean refresh) {
        if (refresh) repository.filterByColumn(0);
        return repository.getSelection();
    }

    public static void initRepository() {
        repository = AppState.articleTable;
    }

    private void appendPlain(String str) {
        if (!str.isEmpty()) {
            htmlBuilder.appendEscaped(", ").appendText(str);
        }
    }

    private void appendBold(String str) {
        if (!str.isEmpty()) {
            htmlBuilder.appendEscaped(", ").appendRaw("<b>").appendText(str).appendRaw("</b>");
        }
    }

    /**
     * When shopping lists are grouped and the list has a nonempty definition, the label becomes
     * definition + "." + the list name without its digit suffix, e.g. "Weekly_2" under "A" gives
     * "A.Weekly".
     */
    private String getShopListName() {
        String shopList = getShoppingListName();
        if (Vorrat.groupShoppingLists && shopList != null && !shopList.isEmpty()) {
            String storeDef = ProductStore.getValue(shopList);
            if (!storeDef.isEmpty()) {
                shopList = storeDef + "." + stripSuffix(shopList);
            }
        }
        return shopList;
    }

    /**
     * Same prefixing rule as for shopping lists, but never returns null: a missing location
     * becomes "".
     */
    private String getLocationLabel() {
        String location = getLocation();
        if (Vorrat.groupLocations && location != null && !location.isEmpty()) {
            String locationDef = ItemStore.getValue(location);
            if (!locationDef.isEmpty()) {
                location = locationDef + "." + stripSuffix(location);
            }
        }
        return location != null ? location : "";
    }

    private String getQuantityText() {
        if (Vorrat.showUnits) {
            String quantity = getQuantity();
            if (quantity == null) return "";
            return quantity;
        }
        return "";
    }

    /**
     * Empty or "0" minimum stock shows nothing; otherwise "3" becomes minLabel followed by "3×".
     */
    private String getMinStockText() {
        String minStock = getMinStock();
        if (minStock.isEmpty() || minStock.equals("0")) return "";
        return AppState.minLabel + minStock + "\u00d7";
    }

    /**
     * Selects every row, and getIds then applies the column 0 filter to that full selection.
     */
    public static int[] getAllIds() {
        repository.selectAllRows(true);
        return getIds();
    }

    public static void saveIds(int[] ids) {
        repository.setSelection(ids);
    }

    /**
     * Selects all rows before filtering, so the result does not depend on an earlier selection.
     */
    public static boolean updateRecord(int row, String[] values) {
        repository.selectAllRows(true);
        return repository.filterInArray(row, values);
    }

    public static int fieldIndex(String str) {
        for (int i = 0; i < FIELD_NAMES.length; ++i) {
            if (str.equals(FIELD_NAMES[i])) return i;
        }
        return -1;
    }

    public String serialize() {
        return repository.getOrCreateId(values);
    }

    public void setTargetStore(String value) {
        putField(22, value);
    }

    public String getCategory() {
        return values[3];
    }

    /**
     * compact is passed through as showPrice, with the badge and count parts always on.
     */
    public Spanned toHtmlSummary(boolean compact) {
        return buildSummary(compact, true, true);
    }

    public String getStore() {
        return values[4];
    }

    /**
     * Each part is added with a ", " separator only when its text is nonempty, so missing fields
     * leave no empty commas. showBadge switches between the store and location view and the
     * shopping list view.
     */
    public Spanned buildSummary(boolean showPrice, boolean showBadge, boolean showCount) {
        String html;

        htmlBuilder = new HtmlBuilder();
        htmlBuilder.appendBoldHeading(getName());

        if (Vorrat.showId) appendPlain("#" + serialize());
        if (Vorrat.showCategories) appendPlain(getCategoryLabel());
        // The store appears whenever there is no badge, and with a badge only if showStore is on.
        if (!showBadge || Vorrat.showStore) appendPlain(getStoreLabel());
        if (!showBadge && Vorrat.showLocations) appendPlain(getLocationLabel());
        appendPlain(getPriceText());
        if (showBadge) appendPlain(getShopListName());
        if (showCount) {
            String rawCount = getCountText();
            // The count is formatted from getCountValue, and "0" is hidden; e.g. a count of 2 is
            // shown bold as "2×".
            if (!rawCount.isEmpty() && !rawCount.equals("0")) {
                appendBold(rawCount + "\u00d7");
            }
            if (Vorrat.showMinStock) appendPlain(getMinStockText());
        }
        appendPlain(getQuantityText());
        appendPlain(getUnitPriceText());
        appendPlain(getNotesText());
        appendPlain(getMarkText());

        if (showPrice) {
            // Trailing empty paragraphs add vertical space after the summary.
            htmlBuilder.appendRaw("<p> <p> <p> <p>");
        }

        html = htmlBuilder.toString();
        // Cleared so the static builder holds no text between calls.
        htmlBuilder = null;

        // The flag form of fromHtml exists from API 24; older devices use the one-argument form.
        return Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }

    public String getPurchaseCount() {
        return values[23];
    }

    public String getBuyFlag() {
        return values[10];
    }

    public String getPackageSize() {
        return values[19];
    }

    public String getLocation() {
        return values[8];
    }

    public int getRowId() {
        return rowId;
    }

    public String getMark() {
        return values[9];
    }

    public String getQuantity() {
        return values[6];
    }

    public String getMinStock() {
        return values[18];
    }

    public String getName() {
        return values[0];
    }

    public String getOpenStock() {
        return values[25];
    }

    public String getPrice() {
        return values[5];
    }

    public String getSort() {
        return values[13];
    }

    public String getWishStock() {
        return values[20];
    }

    public String getTargetList() {
        return values[21];
    }

    public String getTargetStore() {
        return values[22];
    }

    /**
     * True once the article has a stored row position.
     */
    public boolean hasId() {
        return rowId >= 0;
    }

    /**
     * Removes a trailing underscore plus one digit, e.g. "Shelf_3" becomes "Shelf"; a string of
     * length 2 such as "_3" is returned as is.
     */
    public String stripSuffix(String str) {
        int len = str.length();
        if (len > 2 && str.charAt(len - 2) == '_'
                && str.charAt(len - 1) >= '0' && str.charAt(len - 1) <= '9') {
            return str.substring(0, len - 2);
        }
        return str;
    }

    /**
     * In the full path, column 17 is set to "X" when any of columns 18 to 22 or 24 holds text, and
     * to "" otherwise. The count is cleared when there is no shopping list. autoFillField is
     * switched off around saveRow and then restored. In the sort-only path, autoTimestamp is
     * switched off instead.
     */
    public void save() {
        if (dirty) {
            boolean savedAutoFill = DataTable.autoFillField;
            DataTable.autoFillField = false;
            if (values[18].isEmpty() && values[19].isEmpty() && values[20].isEmpty() &&
                    values[21].isEmpty() && values[22].isEmpty() && values[24].isEmpty()) {
                values[17] = "";
            } else {
                values[17] = "X";
            }
            if (values[11].isEmpty()) values[7] = "";
            rowId = repository.saveRow(rowId, values);
            DataTable.autoFillField = savedAutoFill;
            dirty = false;
            sortChanged = false;
        } else if (sortChanged) {
            boolean savedAutoTimestamp = DataTable.autoTimestamp;
            DataTable.autoTimestamp = false;
            rowId = repository.saveRow(rowId, values);
            DataTable.autoTimestamp = savedAutoTimestamp;
            sortChanged = false;
        }
    }

    /**
     * Searches column 0 for the given string; if nothing matches, the fields are blank and rowId
     * stays negative. The article is not dirty, so saving it unchanged writes nothing.
     */
    public Article(String id) {
        dirty = false;
        sortChanged = false;
        rowId = repository.indexOfValue(0, id);
        if (rowId >= 0) {
            values = repository.getFieldsAt(rowId, 26);
        } else {
            values = repository.blankArray(26);
        }
    }

    /**
     * The index is taken as a row position and used as is.
     */
    public Article(int index) {
        rowId = index;
        dirty = false;
        sortChanged = false;
        values = repository.getFieldsAt(index, 26);
    }

    /**
     * Turns the article into an unsaved copy: it clears columns 2, 12, 15 and 14, makes rowId
     * negative and marks it dirty, so the next save adds a new row.
     */
    public void reset() {
        rowId = -87;
        values[2] = "";
        values[12] = "";
        values[15] = "";
        values[14] = "";
        dirty = true;
        sortChanged = false;
    }

    public void setCount(String value) {
        putField(7, value);
    }

    public void setBarcode(String value) {
        putField(15, value);
    }

    public void setStockGroup(String value) {
        putField(24, value);
    }

    /**
     * Deletes the stored row; after this the instance has no values and must not be used.
     */
    public void close() {
        repository.deleteRow(rowId);
        values = null;
        rowId = -1;
    }

    public void setNotes(String value) {
        putField(16, value);
    }

    /**
     * Adds the count and the purchase count, e.g. "2" and "1.5" give 3.5, formatted by
     * formatFloatTrimmed; a sum of 0.001 or less gives "1".
     */
    public String getAmountLabel() {
        float sum = DataTable.parseFloatValue(getCountRaw()) +
                DataTable.parseFloatValue(getPurchaseCount());
        return sum > 0.001f ? DataTable.formatFloatTrimmed(sum) : "1";
    }

    public void setMyId(String value) {
        putField(12, value);
    }

    public String getNotesText() {
        if (Vorrat.showNotes) {
            String notes = getNotes();
            if (notes == null) return "";
            return notes;
        }
        return "";
    }

    public void setShoppingList(String value) {
        putField(11, value);
    }

    /**
     * Indexes outside the array are ignored.
     */
    public void setField(int index, String value) {
        if (index >= 0 && index < values.length) {
            putField(index, value);
        }
    }

    public void setPhoto(String value) {
        putField(14, value);
    }

    public String getCategoryLabel() {
        String category = getCategory();
        if (Vorrat.groupCategories && category != null && !category.isEmpty()) {
            String valueDef = PrimaryStore.getValue(category);
            if (!valueDef.isEmpty()) category = valueDef + "." + stripSuffix(category);
        }
        return category;
    }

    public void setId(String value) {
        putField(2, value);
    }

    public void setCategory(String value) {
        putField(3, value);
    }

    public String getStoreLabel() {
        String store = getStore();
        if (Vorrat.groupStores && store != null && !store.isEmpty()) {
            String valueDef = SecondaryStore.getValue(store);
            if (!valueDef.isEmpty()) store = valueDef + "." + stripSuffix(store);
        }
        return store;
    }

    public void setStore(String value) {
        putField(4, value);
    }

    public void setPurchaseCount(String value) {
        putField(23, value);
    }

    public void setBuy(String value) {
        putField(10, value);
    }

    public String getMarkText() {
        if (Vorrat.showMark) {
            String mark = getMark();
            if (mark == null) return "";
            return mark;
        }
        return "";
    }

    public void setPackageSize(String value) {
        putField(19, value);
    }

    /**
     * The currency symbol comes before the price in the English locale and after it otherwise,
     * e.g. "2.50" with "$" gives "$2.50".
     */
    public String getPriceText() {
        String price = getPrice();
        if (price == null) return "";
        if (Vorrat.currencySymbol.isEmpty() || price.isEmpty()) return price;
        if (VariableStore.englishLocale) {
            return Vorrat.currencySymbol + price;
        }
        return price + Vorrat.currencySymbol;
    }

    /**
     * Divides price by quantity, or in per-piece mode by quantity times count, with a count of 0
     * treated as 1. For example, price 6, quantity 2 and count 3 give 1. Both price and quantity
     * must be positive, or the text is "".
     */
    public String getUnitPriceText() {
        if (Vorrat.showUnitPrice) {
            float price = DataTable.parseFloatValue(getPrice());
            float quantity = DataTable.parseFloatValue(getQuantity());
            if (price > 0.0f && quantity > 0.0f) {
                String text;
                if (Vorrat.unitPricePerPiece) {
                    float count = DataTable.parseFloatValue(getCountRaw());
                    text = "\u025b " + DataTable.formatFloatTrimmed(price / (quantity * (count == 0.0f ? 1.0f : count)));
                } else {
                    text = "\u025b " + DataTable.formatFloatTrimmed(price / quantity);
                }
                if (!Vorrat.currencySymbol.isEmpty()) {
                    if (VariableStore.englishLocale) {
                        // The English locale returns here with the symbol in front; other locales
                        // fall through with the symbol appended.
                        return Vorrat.currencySymbol + text;
                    }
                    text = text + Vorrat.currencySymbol;
                }
                return text;
            }
        }
        return "";
    }

    public void setLocation(String value) {
        values[8] = value;
        dirty = true;
    }

    public void setMark(String value) {
        putField(9, value);
    }

    public String getCountRaw() {
        return values[7];
    }

    public void setQuantity(String value) {
        putField(6, value);
    }

    public String getCountText() {
        return DataTable.formatFloatTrimmed(getCountValue());
    }

    public void setMinStock(String value) {
        putField(18, value);
    }

    /**
     * The purchase count is added only when it is not hidden and a minimum stock other than "0" is
     * set. Values below 0.001, negatives included, count as 0. For example, count 2, purchase 3
     * and minimum 5 give 5.
     */
    public float getCountValue() {
        float base = (!Vorrat.hidePurchaseCount && !getMinStock().isEmpty() && !getMinStock().equals("0"))
                ? DataTable.parseFloatValue(getPurchaseCount())
                : 0.0f;
        if (base < 0.001f) base = 0.0f;
        return base + DataTable.parseFloatValue(getCountRaw());
    }

    public void setName(String value) {
        putField(0, value);
    }

    public String getBarcode() {
        return values[15];
    }

    public void setOpenStock(String value) {
        putField(25, value);
    }

    public String getStockGroup() {
        return values[24];
    }

    /**
     * A price whose absolute value is below 0.001 is stored as empty, e.g. "0.00" becomes "".
     */
    public void setPrice(String value) {
        float num = DataTable.parseFloatValue(value);
        if (Math.abs(num) < 0.001f) {
            putField(5, "");
        } else {
            putField(5, value);
        }
    }

    public String getNotes() {
        return values[16];
    }

    /**
     * Any change sets sortChanged, but dirty is set only when a leading '9' appears or disappears.
     * For example, "12" to "15" is a sort-only save, while "12" to "90" forces a full save.
     */
    public void setSort(String value) {
        String oldSort = values[13];
        String str2 = oldSort != null ? oldSort : "";
        String newSort = value != null ? value : "";
        if (!str2.equals(newSort)) {
            sortChanged = true;
            values[13] = newSort;
            boolean oldHigh = !str2.isEmpty() && str2.charAt(0) == '9';
            boolean newHigh = !newSort.isEmpty() && newSort.charAt(0) == '9';
            if (oldHigh != newHigh) dirty = true;
        }
    }

    public String getMyId() {
        return values[12];
    }

    public String getShoppingListName() {
        return values[11];
    }

    public void setWishStock(String value) {
        putField(20, value);
    }

    public String getPhoto() {
        return values[14];
    }

    public void setTargetList(String value) {
        putField(21, value);
    }
}
