/*
 * Moves pantry records between the app and delimited text files. On import, importRows strips a
 * byte order mark and skips an optional "sep=" line. detectSeparatorAndMapHeader then picks the
 * separator and turns each header name into a column code in columnTypes, and importRow applies
 * every data row to a found or new ProductItem or Article. The three export methods each make two
 * passes: the first finds which optional columns hold data in any record, the second writes a
 * tab-separated header and rows into the shared buffer. shareCsvFile then hands that buffer to a
 * share chooser through buildCsvUri. All state is static, so the header must be mapped before
 * importRow runs, and buffer must be filled before buildCsvUri reads it.
 */
package app.pantry;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

import java.util.Arrays;

/**
 * Has only static members, so every import and export works on the same columnTypes, separator,
 * flags and buffer.
 */
public abstract class CsvTransfer {

    /**
     * One code per header column, set by detectSeparatorAndMapHeader: 0 Id, 1 Name, 2 to 24 for
     * the known fields, 100 plus the field number for extra form fields, and -1 for columns that
     * importRow ignores.
     */
    private static int[] columnTypes;
    /**
     * hasReverseColumn is set when the header has a COL_SORT column and hasTargetColumn when it
     * has COL_MIN_STOCK. Either one sends every row to the Article path instead of the ProductItem
     * path and unlocks the Article-only column codes.
     */
    private static boolean hasReverseColumn, hasTargetColumn;
    /**
     * True only when a COL_ID column was found; importRow looks up existing records by Id only
     * when it is set.
     */
    private static boolean hasAmountColumn;
    /**
     * One of ",", ";" or "\t", chosen from the header line; for ";" and "\t" it is also the regex
     * passed to String.split for each row.
     */
    private static String separator;
    private static final int TYPE_BARCODE=11; //Barcode
    /**
     * Extra form fields get code TYPE_EXTRA plus their field number, which starts at 1, so field 1
     * is code 101 and field 3 is code 103.
     */
    private static final int TYPE_EXTRA=100;
    /**
     * Column indexes of the Name and Id headers, or -1 when absent; importRow skips any record too
     * short to reach either index.
     */
    private static int categoryColumn, amountColumn;
    /**
     * Shared by parseFields and addField, which collect one field at a time in it, and by the
     * exports, which build the whole file text in it for buildCsvUri to read.
     */
    private static StringBuilder buffer;

    /**
     * Results of the latest parseFields call, shared with addField, which appends to them.
     */
    static int fieldCount;
    static String[] fields;

    /**
     * Splits one line at commas outside double quotes, drops the quote characters, turns a doubled
     * quote inside quotes into one, and trims each field. For the line a,"b,c","d""e" the fields
     * are a, b,c and d"e.
     */
    private static String[] parseFields(String line) {
        // Starts with room for 20 fields; addField grows the array by 5 whenever it is full.
        fields= new String[20];
        fieldCount=0;

        char separator= CsvTransfer.separator.charAt(0);
        int n;
        boolean inQuotes=false;
        buffer= new StringBuilder(100);
        n=line.length();
        for (int i=0; i<n; i++) {
            char c=line.charAt(i);
            switch (c) {
                case '"':
                    if (inQuotes) {
                        // Inside quotes, a quote followed by another quote is an escaped quote,
                        // and any other quote closes the quoted part.
                        if ((i+1<n)&&(line.charAt(i+1)=='"')) {
                            // ""-escaped "
                            buffer.append('"');
                            // Skips the second quote of the pair so that it is not read again as a
                            // closing quote.
                            i++;
                        }
                        else
                            inQuotes=false;
                    } else {
                        // A quote also switches quoting on in the middle of a field, so ab"c,d"
                        // gives the single field abc,d.
                        inQuotes=true;
                    }
                    break;

                case ',':
                    if (inQuotes) {
                        buffer.append(',');
                    }
                    else
                        addField();
                    break;

                default:
                    buffer.append(c);
            }
        } /* forend */
        // The last field has no comma after it, so it is added here. An empty line therefore
        // yields one empty field, and a trailing comma yields a final empty field.
        addField();

        // Cuts the array to the real field count, because importRow uses record.length to decide
        // which cells exist.
        if (fieldCount<fields.length)
            fields=Arrays.copyOf(fields,fieldCount);

        return fields;
    }

    /**
     * Reads rows[0] as the header, or rows[1] after a "sep=" line, so rows must hold at least one
     * line. Every later line is imported through importRow.
     */
    public static void importRows(Context context, String[] rows) {
        // check for Byte Order Marker (strip if found)
        int n;
        int xtraLine=0;
        // The mark is stripped only when there is more than one row and the first row is longer
        // than three characters.
        if ((rows.length>1)&&(rows[0].length()>3)) {
            char c1 = rows[0].charAt(0);
            char c2 = rows[0].charAt(1);
            char c3 = rows[0].charAt(2);

            // A UTF-8 byte order mark shows up as the single char U+FEFF when the bytes were
            // decoded as UTF-8, and as the three chars EF BB BF when each byte became its own
            // char.
            if (c1 == 0xFEFF) {
                // BOM Byte Order Marker bei UTF-8 weg
                rows[0] = rows[0].substring(1);
            } else if (c1 == 0xEF && c2 == 0xBB && c3 == 0xBF) {
                // BOM Byte Order Marker bei UTF-8 weg
                rows[0] = rows[0].substring(3);
            }
        }

        // A "sep=" first line is only recognised when there are more than two rows. The separator
        // named after it is not read; the header line still decides the separator.
        if (rows.length>2)
            if (rows[0].startsWith("sep=")) {
                xtraLine=1;
            }

        // Maps the header and stops the import when it has no Name column. That check also
        // guarantees categoryColumn is at least 0 inside importRow.
        if (!CsvTransfer.detectSeparatorAndMapHeader(context,rows[xtraLine]))
            return;
        //Separator ab hier immer gültig.

        n=rows.length;
        // Without VariableStore.active the row count, header and "sep=" line included, is capped
        // at 5. The loop stops before index 5, so at most 4 data rows are imported, or 3 when a
        // "sep=" line is present.
        if (!VariableStore.active&&(n>5)) {
            ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(7),"5");
            n=5;
        }

        // Only comma files go through the quote-aware parseFields; commas inside quoted cells stay
        // part of the cell.
        if (separator.equals(",")) {
            // Normalfall: Felder durch Komma getrennt
            for (int r=xtraLine+1; r<n; r++) {
                String[] row=parseFields(rows[r]);
                CsvTransfer.importRow(row);
            }
            return;
        }

        String[] row;

        for (int r=xtraLine+1; r<n; r++) {
            // For ";" and "\t", the split does not honour quotes and drops trailing empty cells,
            // so such rows can be shorter than the header. importRow strips the outer quotes from
            // each cell itself.
            row=rows[r].split(separator);

            CsvTransfer.importRow(row);
        } /* forend */
    }

    /**
     * Finds or creates one record for the row, writes each mapped cell into it, and saves it. The
     * path depends on the header flags: with hasReverseColumn or hasTargetColumn it works on an
     * Article, otherwise on a ProductItem.
     */
    private static void importRow(String[] record) {
        if (categoryColumn>=record.length)
            return;
        if (amountColumn>=record.length)
            return;

        // After the lookup and creation steps, exactly one of toTempTable (ProductItem path) and
        // toOwnTable (Article path) is true, unless the row was skipped.
        ProductItem product=null;
        Article article=null;
        boolean toTempTable=false, toOwnTable=false;

        String category="", amountId;

        if (categoryColumn>=0)
            category=unquote(record[categoryColumn].trim());

        // When the Id cell is not empty, the row tries to update an existing record. A negative
        // index from indexOfValue means no match.
        if ((amountColumn>=0)&&hasAmountColumn) {
            amountId=unquote(record[amountColumn].trim());

            // Suche Datensatz im Stamm oder im Lager
            if (!amountId.isEmpty()) {
                if ((hasTargetColumn)||(hasReverseColumn)) {
                    int id=Article.repository.indexOfValue(2,amountId);
                    if (id>=0) {
                        article=new Article(id);
                        // A found record is used only when hasId is true. Otherwise the flag stays
                        // false and the row falls through to creation by name.
                        if (article.hasId()) {
                            // Artikel existiert mit Namen und Id.
                            if (!category.isEmpty()) {
                                // Wenn Name nicht leer, Artikelnamen ersetzen.
                                article.setName(category);
                            }
                            toOwnTable=true;
                        }
                    } /* endif Id gefunden */
                }
                else { // Liste im Stamm
                    int id=ProductItem.database.indexOfValue(2,amountId);
                    if (id>=0) {
                        product=new ProductItem(id);
                        if (product.hasId()) {
                            // Artikel existiert mit Namen und Id
                            if (!category.isEmpty()) {
                                // Wenn Name nicht leer, Artikelnamen ersetzen.
                                product.setName(category);
                            }
                            toTempTable=true;
                        }
                    } /* endif Id gefunden */
                } /* endelse Liste STAMM. */
            }
        } /* endif Suche Datensatz nach Id. */

        // No existing record was matched by Id, so the Name cell decides: an empty name skips the
        // whole row.
        if (!(toTempTable||toOwnTable)) {
            // Kein Datensatz gefunden. Anlegen.

            if (category.isEmpty()) {
                // Ohne Namen wird kein Datensatz angelegt.
                return;
            }

            // Anlegen des Datensatzes mit Namen
            if ((hasTargetColumn)||(hasReverseColumn)) {
                // Im Lager über den Namen suchen, sonst neu anlegen
                article=new Article(category);
                if (!article.hasId()) {
                    article=new Article();
                    article.setName(category);
                }

                toOwnTable=true;
            }
            else {
                // Anlegen für Stamm
                product=new ProductItem();
                product.setName(category);
                toTempTable=true;
            }
        }

        // Walks only the cells that both the header and the record have: cells past the header are
        // ignored, and fields for missing cells are left as they are.
        int n=columnTypes.length;
        if (n>record.length)
            n=record.length;

        String expiryRaw="", remarksRaw="";
        int ColumnType;
        String cellValue;
        for (int i=0; i<n; i++) {
            // Each cell is trimmed and unquoted first. Codes 0 (Id), 1 (Name) and -1 (unknown)
            // write nothing in this loop.
            cellValue=unquote(record[i].trim());
            ColumnType=columnTypes[i];

            switch (ColumnType) {
                case 1: // Name: bereits oben verarbeitet
                    break;
                // Code 2 only exists when the header has COL_SORT, which also sets
                // hasReverseColumn, so the row is always on the Article path here. Any case of "x"
                // sets sort "9", which matches the export that writes sorts starting with 9 as X.
                case 2: // Sortierung: X setzt "9"
                    if (cellValue.equalsIgnoreCase("X"))
                        article.setSort("9");
                    else
                        article.setSort("");
                    break;
                case 3: // Menge Quantity
                    if (toTempTable)
                        product.setQuantityValue(cellValue);
                    else
                        article.setQuantity(cellValue);
                    break;
                case 4: // Anzahl Count
                    // With importCountAtLeastOne set, a count of zero or less becomes "1", so "0" and
                    // "-2" both import as 1.
                    if (Vorrat.importCountAtLeastOne) {
                        // Ersetze Anzahl <= 0 durch 1
                        float num= DataTable.parseFloatValue(cellValue);
                        if (num<=0f) cellValue="1";
                    }
                    if (toTempTable) {
                        product.setAmount(cellValue);
                    }
                    else {
                        article.setCount(cellValue);
                    }
                    break;
                case 5: // Preis Price
                    // The currency symbol is removed once, from the start or the end only. With "€",
                    // "€1,99" and "1,99€" both become "1,99", and "1€99" is kept as it is.
                    if ((!Vorrat.currencySymbol.isEmpty())&&(!cellValue.isEmpty())&&(cellValue.contains(Vorrat.currencySymbol))) {
                        // Vorrat.currencySymbol als Präfix oder Postfix entfernen.
                        if (cellValue.startsWith(Vorrat.currencySymbol)) {
                            cellValue=cellValue.substring(Vorrat.currencySymbol.length());
                        }
                        else if (cellValue.endsWith(Vorrat.currencySymbol)) {
                            cellValue=cellValue.substring(0,cellValue.length()-Vorrat.currencySymbol.length());
                        }
                    }
                    if (toTempTable)
                        product.setPrice(cellValue);
                    else
                        article.setPrice(cellValue);
                    break;
                // An unknown category first loses a number prefix through stripPrefix, so
                // "3.Dairy" becomes "Dairy". That name is created only if it does not exist yet.
                // Without a prefix the full text is created as a new category. The record always
                // gets the final name.
                case 6: // Kategorie
                    if (!PrimaryStore.exists(cellValue)) {
                        String newId=stripPrefix(cellValue);
                        if (!cellValue.equals(newId)) {
                            // Präfix entfernt.
                            if (!PrimaryStore.exists(newId)) {
                                PrimaryStore primary= new PrimaryStore();
                                primary.setName(newId);
                                primary.save();
                                if (TableStore.debug)
                                    Logger.verbose("csv","kategorie + "+newId);
                            }
                            cellValue = newId;
                        }
                        else {
                            PrimaryStore primary= new PrimaryStore();
                            primary.setName(cellValue);
                            primary.save();
                            if (TableStore.debug)
                                Logger.verbose("csv","kategorie + "+cellValue);
                        }
                    }
                    if (toTempTable)
                        product.setCategory(cellValue);
                    else
                        article.setCategory(cellValue);
                    break;
                // Same lookup and create steps as the category case, applied to SecondaryStore.
                case 7: // Kaufort
                    if (!SecondaryStore.exists(cellValue)) {
                        String newId=stripPrefix(cellValue);
                        if (!cellValue.equals(newId)) {
                            // Präfix entfernt.
                            if (!SecondaryStore.exists(newId)) {
                                SecondaryStore secondary= new SecondaryStore();
                                secondary.setName(newId);
                                secondary.save();
                                if (TableStore.debug)
                                    Logger.verbose("csv","kaufort + "+newId);
                            }
                            cellValue = newId;
                        }
                        else {
                            SecondaryStore secondary= new SecondaryStore();
                            secondary.setName(cellValue);
                            secondary.save();
                            if (TableStore.debug)
                                Logger.verbose("csv","kaufort + "+cellValue);
                        }
                    }
                    if (toTempTable)
                        product.setStore(cellValue);
                    else
                        article.setStore(cellValue);
                    break;
                // Same lookup and create steps as the category case, applied to ItemStore; on the
                // Article path the value goes to setLocation.
                case 8: // Lageort
                    if (!ItemStore.contains(cellValue)) {
                        String newId=stripPrefix(cellValue);
                        if (!cellValue.equals(newId)) {
                            // Präfix entfernt.
                            if (!ItemStore.contains(newId)) {
                                ItemStore item= new ItemStore();
                                item.setName(newId);
                                item.save();
                                if (TableStore.debug)
                                    Logger.verbose("csv","lagerort + "+newId);
                            }
                            cellValue = newId;
                        }
                        else {
                            ItemStore item= new ItemStore();
                            item.setName(cellValue);
                            item.save();
                            if (TableStore.debug)
                                Logger.verbose("csv","lagerort + "+cellValue);
                        }
                    }
                    if (toTempTable)
                        product.setStorage(cellValue);
                    else
                        article.setLocation(cellValue);
                    break;
                case TYPE_BARCODE:
                    // Skips cells that look like a spreadsheet's number format, such as one
                    // containing "E+1" or ending in ".00". Such cells leave the barcode unchanged.
                    if (!(cellValue.contains("E+1")||cellValue.endsWith(".00"))) {
                        // Einlesen der Barcodes OHNE exponentielle/gebrochene Werte.
                        if (toTempTable)
                            product.setBarcode(cellValue);
                        else
                            article.setBarcode(cellValue);
                    }
                    break;

                // Code 9 is only mapped without sort and min-stock columns, so in practice the
                // value goes straight into the ProductItem after toStorageFormat.
                case 9: // Verfallsdatum
                    if (toTempTable)
                        product.setExpiry(Defaults.toStorageFormat(cellValue));
                    else
                        expiryRaw =Defaults.toStorageFormat(cellValue);
                    break;
                // Only an exact upper-case "X" is kept, and anything else clears the value. This
                // differs from code 2, which ignores case.
                case 10: // Remarks: nur X wird übernommen
                    if (!cellValue.equals("X"))
                        cellValue="";
                    if (toTempTable)
                        product.setNote(cellValue);
                    else
                        remarksRaw=cellValue;
                    break;
                // The COL_NOTES column feeds product.setRemarks; exportBookings writes getRemarks
                // under that same header, so the value survives a round trip.
                case 12: // Notes (Notizen, Hinweise)
                    if (toTempTable)
                        product.setRemarks(cellValue);
                    else
                        article.setNotes(cellValue);
                    break;
                case 13: // Markiere Datensatz
                    if (toTempTable)
                        product.setMarkerValue(cellValue);
                    else
                        article.setMark(cellValue);
                    break;
                // Codes 17 to 24 are only mapped when the header has COL_SORT or COL_MIN_STOCK, so
                // these cases call the Article directly. Target lists go through the same prefix
                // and create steps as categories, saved with saveAll.
                case 17: // Ziel-Einkaufsliste
                    if (!ProductStore.contains(cellValue)) {
                        String newId=stripPrefix(cellValue);
                        if (!cellValue.equals(newId)) {
                            // Präfix entfernt.
                            if (!ProductStore.contains(newId)) {
                                ProductStore list=new ProductStore();
                                list.setName(newId);
                                list.saveAll();
                                if (TableStore.debug)
                                    Logger.verbose("csv","ziel-ekliste + "+newId);
                            }
                            cellValue = newId;
                        }
                        else {
                            ProductStore list=new ProductStore();
                            list.setName(cellValue);
                            list.saveAll();
                            if (TableStore.debug)
                                Logger.verbose("csv","ziel-ekliste + "+cellValue);
                        }
                    }
                    article.setTargetList(cellValue);
                    break;
                case 18: // Ziel-Lagerort
                    article.setTargetStore(cellValue);
                    break;
                case 19: // Kaufmenge
                    article.setPurchaseCount(cellValue);
                    break;
                case 20: // Vorratsgruppe
                    article.setStockGroup(cellValue);
                    break;
                case 21: /* Nur X wird übernommen */
                    if (!cellValue.equals("X"))
                        cellValue="";
                    article.setOpenStock(cellValue);
                    break;
                case 16: // Wunschmenge
                    article.setWishStock(cellValue);
                    break;
                case 15: // Packungsgröße
                    article.setPackageSize(cellValue);
                    break;
                case 14: // mindst zu lagern
                    article.setMinStock(cellValue);
                    break;
                case 22: // Kaufablage: nur X wird übernommen
                    if (!cellValue.equals("X"))
                        cellValue="";
                    article.setBuy(cellValue);
                    break;
                // Same steps as the target-list case, for the shopping list.
                case 23: // Einkaufsliste
                    if (!ProductStore.contains(cellValue)) {
                        String newId=stripPrefix(cellValue);
                        if (!cellValue.equals(newId)) {
                            // Präfix entfernt.
                            if (!ProductStore.contains(newId)) {
                                ProductStore list=new ProductStore();
                                list.setName(newId);
                                list.saveAll();
                                if (TableStore.debug)
                                    Logger.verbose("csv","ekliste + "+newId);
                            }
                            cellValue = newId;
                        }
                        else {
                            ProductStore list=new ProductStore();
                            list.setName(cellValue);
                            list.saveAll();
                            if (TableStore.debug)
                                Logger.verbose("csv","ekliste + "+cellValue);
                        }
                    }
                    article.setShoppingList(cellValue);
                    break;
                // Code 24 arises when both COL_SORT and COL_MIN_STOCK are present. "X" sets sort
                // "92000", which starts with 9 and so exports as X again.
                case 24: // Sort
                    if (cellValue.equals("X"))
                        article.setSort("92000");
                    else
                        article.setSort("");
                    break;
                // Ids, unknown columns and extra fields land here. Only extra-field codes above
                // TYPE_EXTRA on the ProductItem path are written, and fields of kind "K" or "t"
                // are converted with toStorageFormat first.
                default:
                    if (toTempTable) {
                        // Datenbankfeld ist Extra-Feld?
                        if (ColumnType>TYPE_EXTRA) {
                            int field=ColumnType-TYPE_EXTRA;
                            String kind= FormStore.getFieldType(field);
                            if (kind.equals("K")||kind.equals("t")) {
                                cellValue=Defaults.toStorageFormat(cellValue);
                            }

                            product.setExtra(columnTypes[i]-TYPE_EXTRA, cellValue);
                        }
                    }
                    break;
            }
        } /* forend Spalten */

        // ProductItem rows are flushed and then copied on with ProductCopier.productToTemp. The
        // return keeps them out of the Article save below.
        if (toTempTable) {
            product.flush();
            ProductCopier.productToTemp(product);
            return;
        }

        // Rows on the Article path are saved first and then synced with
        // ProductCopier.syncTempToOwn.
        if (hasReverseColumn||hasTargetColumn) {
            article.save();
            ProductCopier.syncTempToOwn(article);
        }
        else {
            // Abschlussarbeiten für diesen Datensatz
            ProductItem sub= ProductCopier.tempToProduct(article);
            sub.setExpiry(expiryRaw);
            sub.setNote(remarksRaw);
            sub.flush();
            article.save();
        }
    }

    /**
     * Exports the Article rows that match action as a tab-separated file and shares it, using
     * action as the subject. The Id, Name, sort and count columns are always written; the other
     * columns appear only if some exported record has a value for them.
     */
    public static void exportItems(Context context, String action, boolean use1252) {
        // The buffer is replaced before the null check, so an early return still discards any
        // earlier export text.
        buffer = new StringBuilder(5000);

        if (Article.repository== null)
            return;
        // Selects all rows, keeps those matching action, and orders them by column 13 when
        // ProductStore.isReady() and by columns 4 and 0 otherwise. The value of
        // Article.currentId() is used as the number of entries to read from hits.
        Article.repository.selectAllRows(true);
        Article.repository.filterMatches(11,action);

        int n= Article.currentId();

        if (n<1) {
            ToastHelper.showTextResFormatted(context, ResourceIds2.nothingToExport,action);
            return;
        }

        // Without VariableStore.active at most 5 records are exported, counted without the header.
        if (!VariableStore.active&&(n>5)) {
            ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(7),"5");
            n=5;
        }

        if (ProductStore.isReady()) {
            Article.repository.filterByColumn(13);
        }
        else
            Article.repository.sortByTwoColumns(4,0);

        //Erster Durchlauf: Welche Spalten sind irgendwo belegt?
        int[] hits= Article.getIdsRefreshing(false);

        // First pass: each flag turns true once any record has a value for that column. Storage
        // also needs Vorrat.storageHidden to be off, min stock needs Vorrat.exportMinStock, and
        // stock group needs forms to be enabled.
        boolean hasMark,hasQuantity,hasCost,hasCategory,hasStore,hasStorage,
                hasRemarks,hasMinstock,hasGroup;
        hasMark=hasQuantity=hasCost=hasCategory=hasStore=hasStorage=hasRemarks=
                hasMinstock=hasGroup=false;

        boolean useForms= FormStore.isFormEnabled();

        Article recentEntry;
        for (int ix=0; ix<n; ix++) {
            recentEntry=new Article(hits[ix]);

            if (!recentEntry.getMark().isEmpty())
                hasMark=true;
            if (!recentEntry.getQuantity().isEmpty())
                hasQuantity=true;
            if (!recentEntry.getPrice().isEmpty())
                hasCost=true;
            if (!recentEntry.getCategory().isEmpty())
                hasCategory=true;
            if (!recentEntry.getStore().isEmpty())
                hasStore=true;
            if (!Vorrat.storageHidden&&(!recentEntry.getLocation().isEmpty()))
                hasStorage=true;
            if (!recentEntry.getNotes().isEmpty())
                hasRemarks=true;
            if (Vorrat.exportMinStock)
                if (!recentEntry.getMinStock().isEmpty())
                    hasMinstock=true;

            if (useForms)
                if (!recentEntry.getStockGroup().isEmpty())
                    hasGroup =true;
        }

        // Sets the encoding that ShareFiles uses when it later writes the buffer.
        ShareFiles.useLatin1Encoding=use1252;

        // Beschreibungszeile voranstellen.
        append(AppState.COL_ID);

        // The header cells must be written in the same order and under the same flags as the data
        // cells below, or the columns shift.
        appendCell(AppState.COL_NAME);
        appendCell(AppState.COL_SORT);
        if (hasMark) appendCell(AppState.COL_MARK);
        if (hasQuantity)
            appendCell(AppState.COL_QUANTITY);
        appendCell(AppState.COL_COUNT);
        if (hasCost) appendCell(AppState.COL_PRICE);
        if (hasCategory) appendCell(AppState.COL_CATEGORY);
        if (hasStore) appendCell(AppState.COL_STORE);
        if (hasStorage) appendCell(AppState.COL_LOCATION);
        if (hasRemarks) appendCell(AppState.COL_NOTES);
        if (hasMinstock) appendCell(AppState.COL_MIN_STOCK);
        if (hasGroup) appendCell(AppState.COL_STOCK_GROUP);
        buffer.append("\n");

        // Zweiter Durchlauf: Die Daten erzeugen.
        // ======================================
        boolean discStore =Vorrat.storeVisible;
        // Vorrat.storeVisible is forced on for the data pass and restored right after the loop, so
        // every call in the loop that reads it sees true.
        Vorrat.storeVisible = true;

        for(int ix=0; ix<n; ix++) {
            recentEntry=new Article(hits[ix]);

            // The first cell is the record's serialize() text under the COL_ID header, so a
            // re-import can find the record by Id.
            append(recentEntry.serialize());
            appendCell(recentEntry.getName());

            // Sortierung beginnend mit 9 wird als X exportiert
            String value=recentEntry.getSort();
            if (!value.isEmpty()) {
                if (value.charAt(0)=='9')
                    appendCell("X");
                else
                    appendCell("");
            }
            else
                appendCell("");

            if (hasMark)
                appendCell(recentEntry.getMark());
            if (hasQuantity)
                appendCell(recentEntry.getQuantity());

            // The purchase count replaces the raw count when it is set, and an empty or "0" result
            // is written as "1". Count "0" with no purchase count gives "1"; count "2" with
            // purchase count "3" gives "3".
            String stamount=recentEntry.getCountRaw();
            // Falls Kaufmenge gesetzt, exportiere Kaufmenge.
            value=recentEntry.getPurchaseCount();
            if (!value.isEmpty())
                stamount=value;

            if (stamount!=null&&(stamount.isEmpty()||stamount.equals("0")))
                stamount="1";

            appendCell(stamount);

            if (hasCost)
                appendCell(recentEntry.getPriceText());
            if (hasCategory)
                appendCell(recentEntry.getCategoryLabel());
            if (hasStore)
                appendCell(recentEntry.getStoreLabel());
            if (hasStorage)
                appendCell(recentEntry.getLocation());
            if (hasRemarks)
                appendCell(recentEntry.getNotesText());
            if (hasMinstock)
                appendCell(recentEntry.getMinStock());
            if (hasGroup)
                appendCell(recentEntry.getStockGroup());
            buffer.append("\n");
        } /* endforeach Actionlist Data */

        Vorrat.storeVisible =discStore; // Rückstellen auf ursprünglichen Wert.

        String fileName= context.getString(ResourceIds2.itemsExportName);
        shareCsvFile(context,fileName, action);
    }

    /**
     * Turns the current buffer into a file Uri and opens a share chooser for it. When no Uri can
     * be built, a failure toast is shown instead. The read-URI grant lets the receiving app open
     * the file. When no app can handle the send intent, a toast is shown instead of letting the
     * exception through.
     */
    public static void shareCsvFile(Context context, String fileName, String subject) {
        Uri uri = buildCsvUri(context, fileName);
        if (uri == null) {
            ToastHelper.showTextRes(context, ResourceIds2.exportFileFailed);
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/csv");
        share.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(ResourceIds2.shareSubject, subject));
        share.putExtra(Intent.EXTRA_TEXT,
                context.getString(ResourceIds2.shareText, fileName));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(share,
                    context.getString(ResourceIds2.shareChooserTitle)));
        } catch (ActivityNotFoundException ex) {
            ToastHelper.showTextRes(context, ResourceIds2.noAppForShare);
        }
    }

    /**
     * Removes one pair of outer quotes and collapses doubled quotes, as in "a""b" becoming a"b.
     * Strings shorter than 4 chars are returned unchanged, so "ab" loses its quotes but "a" keeps
     * them.
     */
    private static String unquote(String string) {
        int n=string.length();

        if (n<4)
            return string;

        if ((string.charAt(0)=='"')&&(string.charAt(n-1)=='"')) {
            string=string.substring(1,n-1);
            string=string.replaceAll("\"\"","\"");
            return string;
        }
        return string;
    }

    /**
     * Chooses the separator from the header line, resets all column state, and maps each header
     * name to a code in columnTypes. Returns false, after a toast, when there is no Name column.
     */
    private static boolean detectSeparatorAndMapHeader(Context context, String firstLine) {

        // A comma anywhere in the line wins over a semicolon, and tab is used only when neither
        // appears, so "Name;Price,Euro" is split at commas.
        if (firstLine.contains(","))
            separator=",";
        else if (firstLine.contains(";"))
            separator=";";
        else
            separator="\t";

        String[] header =firstLine.split(separator);
        int m=header.length;

        // Headerzeilen zurecht schneiden, wenn länger als drei Zeichen und erstes und letztes
        // Zeichen ein doppeltes Anführungszeichen (") ist.
        for (int i=0; i<m; i++) {
            header[i]=header[i].trim();
            // Header cells get the same outer-quote removal as unquote, but with no collapsing of
            // doubled quotes, and they are trimmed again afterwards.
            if  ((header[i].length()>3)
                    &&(header[i].charAt(0)=='"')
                    &&(header[i].charAt(header[i].length()-1)=='"')
            ) header[i] = header[i].substring(1,header[i].length()-1).trim();
        }

        // Every field set by an earlier import is reset here, so nothing from the previous file
        // carries over.
        columnTypes=new int[header.length];
        Arrays.fill(columnTypes,-1);
        categoryColumn=-1;
        amountColumn=-1;
        hasReverseColumn=false;
        hasTargetColumn =false;
        hasAmountColumn=false;

        // Ermittle, ob Stamm oder Warenlager.
        for (int i=0; i<header.length; i++) {
            if (header[i].equalsIgnoreCase(AppState.COL_SORT))
                hasReverseColumn=true;
            else if (header[i].equalsIgnoreCase(AppState.COL_MIN_STOCK))
                hasTargetColumn =true;
        }

        // The label lets the inner extra-field loop move straight on to the next header column
        // once it finds a match.
        columns:
        for (int i=0; i<header.length; i++) {
            // Names are matched ignoring case, and each column takes the first test it passes.
            // With a duplicate Name or Id header, the last one decides categoryColumn or
            // amountColumn.
            if (header[i].equalsIgnoreCase(AppState.COL_NAME)) {
                columnTypes[i]=1; // wird in der Spaltenschleife ignoriert
                categoryColumn=i;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_ID)) {
                columnTypes[i]=0; // Kopie Id
                amountColumn=i;
                hasAmountColumn =true;
                continue;
            }
            // With a min-stock column present, COL_SORT skips this test and is mapped later to
            // code 24 instead of code 2.
            if ((!hasTargetColumn)&&header[i].equalsIgnoreCase(AppState.COL_SORT)) {
                columnTypes[i]=2; // Sortierung
                continue;
            }

            if (header[i].equalsIgnoreCase(AppState.COL_QUANTITY)) {
                columnTypes[i]=3;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_COUNT)) {
                columnTypes[i]=4;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_PRICE)) {
                columnTypes[i]=5;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_CATEGORY)) {
                columnTypes[i]=6;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_STORE)) {
                columnTypes[i]=7;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_LOCATION)) {
                columnTypes[i]=8;
                continue;
            }
            // Expiry, remarks and extra form fields are only recognised for ProductItem files,
            // meaning headers with neither COL_SORT nor COL_MIN_STOCK.
            if ((!hasReverseColumn&&!hasTargetColumn)&&header[i].equalsIgnoreCase(AppState.COL_EXPIRY)) {
                columnTypes[i]=9; // Verfallsdatum
                continue;
            }
            if ((!hasReverseColumn&&!hasTargetColumn)&&header[i].equalsIgnoreCase(AppState.COL_REMARKS)) {
                columnTypes[i]=10;
                continue;
            }

            if (header[i].equalsIgnoreCase(AppState.COL_BARCODE)) {
                columnTypes[i]=TYPE_BARCODE; // Barcode
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_NOTES)) {
                columnTypes[i]=12;
                continue;
            }
            if (header[i].equalsIgnoreCase(AppState.COL_MARK)) {
                columnTypes[i]=13;
                continue;
            }
            if ((hasTargetColumn||hasReverseColumn)&&header[i].equalsIgnoreCase(AppState.COL_MIN_STOCK)) {
                columnTypes[i]=14;
                continue;
            }
            if (hasTargetColumn&&header[i].equalsIgnoreCase(AppState.COL_PACKAGE_SIZE)) {
                columnTypes[i]=15; // Packungsgröße
                continue;
            }
            if (hasTargetColumn&&header[i].equalsIgnoreCase(AppState.COL_WISH_STOCK)) {
                columnTypes[i]=16; // Wunschmenge
                continue;
            }
            if (hasTargetColumn&&header[i].equalsIgnoreCase(AppState.COL_TARGET_LIST)) {
                columnTypes[i]=17; // Ziel-Einkaufsliste
                continue;
            }
            if (hasTargetColumn&&header[i].equalsIgnoreCase(AppState.COL_TARGET_STORE)) {
                columnTypes[i]=18; // Ziel-Lagerort
                continue;
            }
            if ((hasTargetColumn||hasReverseColumn)&&header[i].equalsIgnoreCase(AppState.COL_PURCHASE_COUNT)) {
                columnTypes[i]=19; // Kaufmenge
                continue;
            }
            if ((hasTargetColumn||hasReverseColumn)&&header[i].equalsIgnoreCase(AppState.COL_STOCK_GROUP)) {
                columnTypes[i]=20; // Vorratsgruppe
                continue;
            }
            if (hasTargetColumn&&header[i].equalsIgnoreCase(AppState.COL_OPEN_STOCK)) {
                columnTypes[i]=21; // Offene Portion
                continue;
            }
            if ((hasTargetColumn||hasReverseColumn)&&header[i].equalsIgnoreCase(AppState.COL_BUY)) {
                columnTypes[i]=22;
                continue;
            }
            if ((hasTargetColumn||hasReverseColumn)&&header[i].equalsIgnoreCase(AppState.COL_SHOPPING_LIST)) {
                columnTypes[i]=23; // Einkaufsliste
                continue;
            }
            if ((hasReverseColumn)&&header[i].equalsIgnoreCase(AppState.COL_SORT)) {
                columnTypes[i]=24; // Sortierung
                continue;
            }

            // Checks each extra-field label in order. Field c+1 gets code c+TYPE_EXTRA+1, so the
            // first field maps to 101.
            if (FormStore.isFormEnabled()&&(!hasReverseColumn&&!hasTargetColumn)) {
                // Zusatzfelder: Feldnummern beginnen bei 1
                for (int c=0, k= FormStore.getFieldCount(); c<k; c++) {
                    int field=c+1;
                    if (header[i].equalsIgnoreCase(FormStore.getFieldLabel(field))) {
                        columnTypes[i]=c+TYPE_EXTRA+1;
                        continue columns;
                    }
                }
            }

            // Any column that matched nothing keeps code -1, which importRow ignores, and the user
            // sees one toast per such column.
            ToastHelper.showTextResFormatted(context, ResourceIds2.unknownColumn,header[i]);
        } /* forend Spalten benennen */

        // Abschlussprüfungen
        if (categoryColumn<0) {
            ToastHelper.showTextResFormatted(context, ResourceIds2.missingColumn,AppState.COL_NAME);
            return false;
        }

        return true;
    }

    /**
     * Leaves an empty value as it is and passes anything else through Defaults.toDisplayFormat;
     * used for the expiry column of exportBookings.
     */
    private static String normalizeValue(String value) {
        if (value.isEmpty())
            return value;
        value = Defaults.toDisplayFormat(value);
        return value;
    }

    /**
     * Exports the selected ProductItem records with the same two-pass column choice as
     * exportItems. Extra fields are only exported when forms are on and showAllExtras is set. The
     * local fieldCount hides the static one.
     */
    public static void exportBookings(Context context, String key, int[] selection, boolean use1252) {
        buffer = new StringBuilder(5000);

        boolean useForms= FormStore.isFormEnabled();
        boolean[] useFields=null;
        int fieldCount=0;
        if (useForms) {
            fieldCount = FormStore.getFieldCount();

            // With Vorrat.showAllExtras off, fieldCount drops to 0. useFields then stays null, and
            // every loop over it runs zero times.
            if (!Vorrat.showAllExtras) fieldCount = 0;

            if (fieldCount > 0) {
                useFields = new boolean[fieldCount];
                for (int i = 0; i < fieldCount; i++)
                    useFields[i] = false;
            }
        } /* endif nutze Zusatzfelder */

        int n= selection.length;
        // Without VariableStore.active at most 5 of the selected records are exported.
        if (!VariableStore.active&&(n>5)) {
            ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(7),"5");
            n=5;
        }

        boolean hasMark,hasQuantity,hasCount,hasCost,hasCategory,hasStore,hasStorage,hasExpiry,hasLabel,hasNetwork,hasRemarks;
        hasMark=hasQuantity=hasCount=hasCost=hasCategory=hasStore=hasStorage=hasExpiry=hasLabel=hasNetwork=hasRemarks=false;

        for(int ix=0; ix<n; ix++) {
            // Lade Datensatz. Erster Durchlauf.
            // ==================================
            ProductItem recentEntry = new ProductItem(selection[ix]);

            // Ermittle, welche Spalten in irgendeiner Zeile belegt sind.
            if (!recentEntry.getQuantity().isEmpty())
                hasQuantity = true;

            if (!recentEntry.getMarker().isEmpty())
                hasMark = true;

            if (!recentEntry.getAmount().isEmpty())
                hasCount = true;

            if (!recentEntry.getPrice().isEmpty())
                hasCost = true;

            if (!recentEntry.getCategory().isEmpty())
                hasCategory = true;

            // The store column only counts when Vorrat.storeVisible is set, and the barcode column
            // only when Vorrat.x3 is set.
            if (Vorrat.storeVisible) {
                if (!recentEntry.getStore().isEmpty())
                    hasStore = true;
            }

            if (!recentEntry.getStorageLocation().isEmpty())
                hasStorage = true;

            if (!recentEntry.getExpiryDate().isEmpty())
                hasExpiry = true;

            if (!recentEntry.getOpened().isEmpty())
                hasLabel = true;

            if (Vorrat.x3) {
                if (!recentEntry.getBarcode().isEmpty())
                    hasNetwork = true;
            }

            if (!recentEntry.getRemarks().isEmpty())
                hasRemarks = true;

            // Extra fields are numbered from 1, so useFields[i] tracks field i+1.
            for (int i=0; i<fieldCount; i++) {
                if (recentEntry.getExtra(i+1).isEmpty()) continue;

                useFields[i] = true;
            }
        } /* forend */

        // Beschreibungszeile voranstellen.
        append(AppState.COL_ID);
        appendCell(AppState.COL_NAME);
        if (hasMark)
            appendCell(AppState.COL_MARK);
        if (hasQuantity)
            appendCell(AppState.COL_QUANTITY);
        if (hasCount)
            appendCell(AppState.COL_COUNT);
        if (hasCost)
            appendCell(AppState.COL_PRICE);
        if (hasCategory)
            appendCell(AppState.COL_CATEGORY);
        if (hasStore)
            appendCell(AppState.COL_STORE);
        if (hasStorage)
            appendCell(AppState.COL_LOCATION);
        if (hasExpiry)
            appendCell(AppState.COL_EXPIRY);
        // The getOpened value goes out under COL_REMARKS and getRemarks under COL_NOTES. importRow
        // maps these headers back to setNote and setRemarks.
        if (hasLabel)
            appendCell(AppState.COL_REMARKS);
        if (hasNetwork)
            appendCell(AppState.COL_BARCODE);
        if (hasRemarks)
            appendCell(AppState.COL_NOTES);
        for (int i=0; i<fieldCount; i++) {
            if (!useFields[i]) continue;

            appendCell(FormStore.getFieldLabel(i+1));
        } /* forend Felder voll in .csv Export */

        // Zeilentrenner ergänzen
        buffer.append("\n");

        for(int ix=0; ix<n; ix++) {
            // Lade Datensatz. Zweiter Durchlauf.
            // ==================================
            ProductItem recentEntry = new ProductItem(selection[ix]);

            // The Id string comes first under COL_ID, which importRow uses to update the same
            // ProductItem on re-import.
            append(recentEntry.getIdString());
            appendCell(recentEntry.getName());
            if (hasMark)
                appendCell(recentEntry.getMarker());
            if (hasQuantity)
                appendCell(recentEntry.getQuantity());
            if (hasCount)
                appendCell(recentEntry.getAmount());
            if (hasCost)
                appendCell(recentEntry.getPriceText());
            if (hasCategory)
                appendCell(recentEntry.getCategoryDisplay());
            if (hasStore)
                appendCell(recentEntry.getStoreDisplay());
            if (hasStorage)
                appendCell(recentEntry.getStorageDisplay());
            // Expiry and "K" or "t" extra fields are written in display format; importRow converts
            // them back with toStorageFormat.
            if (hasExpiry)
                appendCell(normalizeValue(recentEntry.getExpiryDate()));
            if (hasLabel)
                appendCell(recentEntry.getOpened());
            if (hasNetwork)
                appendCell(recentEntry.getBarcode());
            if (hasRemarks)
                appendCell(recentEntry.getRemarks());
            for (int i=0; i<fieldCount; i++) {
                if (!useFields[i]) continue;

                String value=recentEntry.getExtra(i+1);
                String kind= FormStore.getFieldType(i+1);

                if (kind.equals("K")||kind.equals("t")) {
                    value=Defaults.toDisplayFormat(value);
                }

                appendCell(value);
            } /* forend */

            // Zeilentrenner ergänzen
            buffer.append("\n");

        } /* forend */

        ShareFiles.useLatin1Encoding=use1252;
        String fileName= context.getString(ResourceIds2.bookingsExportName);
        shareCsvFile(context,fileName,key);
    }

    /**
     * Starts a new cell with a tab. Each row's first cell uses append, so rows and the header have
     * no leading tab.
     */
    private static void appendCell(String string) {
        buffer.append('\t');
        append(string);
    }

    private static void append(String string) {
        buffer.append(string);
    }

    /**
     * Stores the trimmed buffer as the next field, growing the array by 5 when full, and starts a
     * fresh buffer for the following field.
     */
    private static void addField() {
        if (fieldCount>=fields.length)
            fields=Arrays.copyOf(fields,fields.length+5);

        fields[fieldCount]= buffer.toString().trim();
        buffer= new StringBuilder(100);
        fieldCount++;
    }

    /**
     * Exports the selected Article records with the same two-pass column choice, covering the
     * stock-planning fields as well. COL_MIN_STOCK is always written, so a re-import of this file
     * sets hasTargetColumn and takes the Article path, where the package, wish, target and
     * open-stock columns are recognised.
     */
    public static void exportItemsDetailed(Context context, String key, int[] selection, boolean use1252) {
        buffer = new StringBuilder(5000);

        boolean useForms= FormStore.isFormEnabled();

        int n= selection.length;
        // Without VariableStore.active at most 5 of the selected records are exported.
        if (!VariableStore.active&&(n>5)) {
            ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(7),"5");
            n=5;
        }

        boolean hasMark=false,hasQuantity=false,hasCount=false,hasCost=false,
                hasCategory=false,hasStore=false,hasStorage=false,hasBuy=false,hasCart=false,
                hasGroup=false,hasPackage=false,hasWish=false,hasTargetList=false,
                hasTargetStore=false,hasIncome=false,hasKitchen=false,hasBarcode=false,hasNotes=false;

        for(int ix=0; ix<n; ix++) {
            // Lade Datensatz. Erster Durchlauf.
            // ==================================
            Article recentEntry = new Article(selection[ix]);

            // Ermittle, welche Spalten in irgendeiner Zeile belegt sind.
            if (!recentEntry.getQuantity().isEmpty())
                hasQuantity = true;
            if (!recentEntry.getMark().isEmpty())
                hasMark = true;
            if (!recentEntry.getCountRaw().isEmpty())
                hasCount = true;
            if (!recentEntry.getPrice().isEmpty())
                hasCost = true;
            if (!recentEntry.getCategory().isEmpty())
                hasCategory = true;
            if (Vorrat.storeVisible) {
                if (!recentEntry.getStore().isEmpty())
                    hasStore = true;
            }
            if (!Vorrat.storageHidden) {
                if (!recentEntry.getLocation().isEmpty())
                    hasStorage = true;
            }

            if (Vorrat.x3) {
                if (!recentEntry.getBarcode().isEmpty())
                    hasBarcode = true;
            }
            if (!recentEntry.getNotes().isEmpty())
                hasNotes = true;

            if (!recentEntry.getBuyFlag().isEmpty())
                hasBuy = true;
            if (!recentEntry.getShoppingListName().isEmpty())
                hasCart = true;

            // With Vorrat.z3 set, none of the group, package, wish, target, purchase-count or
            // open-stock columns are used; the group column also needs forms to be enabled.
            if (!Vorrat.z3) {
                if (useForms) {
                    if (!recentEntry.getStockGroup().isEmpty()) hasGroup = true;
                }

                if (!recentEntry.getPackageSize().isEmpty())
                    hasPackage = true;

                if (!recentEntry.getWishStock().isEmpty())
                    hasWish = true;

                if (!recentEntry.getTargetList().isEmpty())
                    hasTargetList = true;

                if (!recentEntry.getTargetStore().isEmpty())
                    hasTargetStore = true;

                if (!recentEntry.getPurchaseCount().isEmpty())
                    hasIncome = true;

                if (!recentEntry.getOpenStock().isEmpty())
                    hasKitchen = true;
            }

        } /* forend */

        // Beschreibungszeile voranstellen.
        append(AppState.COL_ID);
        appendCell(AppState.COL_NAME);

        if (hasMark)
            appendCell(AppState.COL_MARK);
        if (hasQuantity)
            appendCell(AppState.COL_QUANTITY);
        if (hasCount)
            appendCell(AppState.COL_COUNT);
        if (hasCost)
            appendCell(AppState.COL_PRICE);
        if (hasCategory)
            appendCell(AppState.COL_CATEGORY);
        if (hasStore)
            appendCell(AppState.COL_STORE);
        if (hasStorage)
            appendCell(AppState.COL_LOCATION);
        if (hasBuy)
            appendCell(AppState.COL_BUY);
        if (hasCart)
            appendCell(AppState.COL_SHOPPING_LIST);

        if (hasGroup)
            appendCell(AppState.COL_STOCK_GROUP);
        // Written unconditionally, unlike its neighbours, so the data loop must also always write
        // getMinStock at this position.
        appendCell(AppState.COL_MIN_STOCK);
        if (hasPackage)
            appendCell(AppState.COL_PACKAGE_SIZE);
        if (hasWish)
            appendCell(AppState.COL_WISH_STOCK);
        if (hasTargetList)
            appendCell(AppState.COL_TARGET_LIST);
        if (hasTargetStore)
            appendCell(AppState.COL_TARGET_STORE);
        if (hasIncome)
            appendCell(AppState.COL_PURCHASE_COUNT);
        if (hasKitchen)
            appendCell(AppState.COL_OPEN_STOCK);

        if (hasBarcode)
            appendCell(AppState.COL_BARCODE);
        if (hasNotes)
            appendCell(AppState.COL_NOTES);

        // Zeilentrenner ergänzen
        buffer.append("\n");

        for(int ix=0; ix<n; ix++) {
            // Lade Datensatz. Zweiter Durchlauf.
            // ==================================
            Article recentEntry = new Article(selection[ix]);

            // Cells follow exactly the header order above; the first is the serialize() Id text.
            append(recentEntry.serialize());
            appendCell(recentEntry.getName());

            if (hasMark)
                appendCell(recentEntry.getMark());
            if (hasQuantity)
                appendCell(recentEntry.getQuantity());
            if (hasCount)
                appendCell(recentEntry.getCountRaw());
            if (hasCost)
                appendCell(recentEntry.getPriceText());
            if (hasCategory)
                appendCell(recentEntry.getCategoryLabel());
            if (hasStore)
                appendCell(recentEntry.getStoreLabel());
            if (hasStorage)
                appendCell(recentEntry.getLocation());
            if (hasBuy)
                appendCell(recentEntry.getBuyFlag());
            if (hasCart)
                appendCell(recentEntry.getShoppingListName());

            if (hasGroup)
                appendCell(recentEntry.getStockGroup());
            appendCell(recentEntry.getMinStock());
            if (hasPackage)
                appendCell(recentEntry.getPackageSize());
            if (hasWish)
                appendCell(recentEntry.getWishStock());
            if (hasTargetList)
                appendCell(recentEntry.getTargetList());
            if (hasTargetStore)
                appendCell(recentEntry.getTargetStore());
            if (hasIncome)
                appendCell(recentEntry.getPurchaseCount());
            if (hasKitchen)
                appendCell(recentEntry.getOpenStock());

            if (hasBarcode)
                appendCell(recentEntry.getBarcode());
            if (hasNotes)
                appendCell(recentEntry.getNotes());

            // Zeilentrenner ergänzen
            buffer.append("\n");

        } /* forend */

        ShareFiles.useLatin1Encoding=use1252;
        String fileName= context.getString(ResourceIds2.itemsDetailedExportName);
        shareCsvFile(context,fileName,key);
    }

    /**
     * Returns the text after the first dot when the dot is neither the first nor the last char and
     * has no space on either side. "12.Fruit" becomes "Fruit" and "a.b.c" becomes "b.c", while
     * ".Fruit", "Fruit." and "Dr. X" are returned unchanged.
     */
    private static String stripPrefix(String key) {
        int mx=key.indexOf(".");
        if (mx<=0)
            return key;
        if (mx+1>=key.length())
            return key;
        if ((key.charAt(mx-1)==' ')||(key.charAt(mx+1)==' '))
            return key;

        return key.substring(mx+1);
    }

    /**
     * Appends ".csv" to the name and passes the shared buffer to ShareFiles, so it must be called
     * after an export has filled buffer. shareCsvFile treats a null result as failure.
     */
    public static Uri buildCsvUri(Context context, String filename) {
        return ShareFiles.fileUriOrFallback(context, filename + ".csv", buffer);
    }
} /* end class*/
