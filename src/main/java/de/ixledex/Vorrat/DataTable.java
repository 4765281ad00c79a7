/*
 * Keeps a table of text rows in memory, each row one string whose fields are separated by ';', and
 * finds a field by counting separators instead of splitting the row. Three layers of state sit on
 * top of the rows: the selected flags, which filters narrow and then turn into rowIndex, the
 * ordered list of row numbers that sorts and mapToRow use; the optional marked flags, which
 * outlive filtering; and the optional lookup aids keyIndex and keyHashes used by indexOfValueFrom
 * and indexOfMarked. Filters test only selected rows, clear those that fail and rebuild rowIndex
 * in row order, while sorts collect SortEntry keys for the selected rows and let applySort reorder
 * rowIndex. saveRow and buildRow turn a field array back into a row, stamping field 1 and filling
 * an empty field 2 with an id. The static helpers parse and format numbers, money and stamps, and
 * the decimal separator seen by the last parse is kept in a static field that later formatting
 * uses.
 */
package de.ixledex.Vorrat;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.pantry.Defaults;
import app.pantry.Logger;
import app.pantry.SyncGroup;
import app.pantry.TableStore;
import pantry.TextNormalizer;
import app.pantry.Transliterator;
import app.pantry.VariableStore;

public class DataTable {
    /**
     * When true, buildRow overwrites field 1 with a fresh nowStamp value on every build, so each
     * saved row carries the time of its last save.
     */
    public static boolean autoTimestamp = true;
    /**
     * When true, buildRow puts VariableStore.nextId() into field 2 if that field is null or empty.
     */
    public static boolean autoFillField = true;
    public static   final  Pattern semicolonPattern = Pattern.compile(";");
    /**
     * Shared by every instance and created by the first constructor call with the pattern
     * yyMMddHHmmss.
     */
    private static SimpleDateFormat dateFormat = null;
    /**
     * Shared by every instance; buildRow resets it with setLength(0) before each join and returns
     * its text.
     */
    private static StringBuilder joinBuffer = new StringBuilder();



    /**
     * Written by parseMoney and parseFloatValue with the first ',' or '.' they meet, and read by
     * formatFloat and formatFloatTrimmed, so output follows the separator of the most recently
     * parsed input; before any parse it is ','.
     */
    private static char decimalSeparator = ',';



    /**
     * Pairs a row number with its sort key; as an inner class it reads the table's rawMode while
     * being built, so filterRaw can switch normalization off for one sort.
     */
    private class SortEntry {
        private final int row;
        private String   text;

        private SortEntry(int r, String s) {
            // A null key becomes "", so rows with an empty field sort before every row with text.
            if (s == null) {
                text = "";
            }
            else {
                if (rawMode) {
                    text = s;
                }
                else {
                    if (Vorrat.transliterateSortKeys) {
                        text = Transliterator.toAscii(s);
                    }
                    else {
                        text = TextNormalizer.normalize(s);
                    }
                }
            }
            row = r;
        }
    }



    /**
     * Compares keys with String.compareTo, i.e. by UTF-16 code units; Arrays.sort on objects is
     * stable, and entries are created in row order, so rows with equal keys stay in ascending row
     * order.
     */
    public  final  static Comparator valueOrder = (Comparator<SortEntry>)(left, right) -> left.text.compareTo(right.text);



    /**
     * One string per row with fields joined by ';'; slots from rowCount up to the array length are
     * spare and hold null.
     */
    private String[]          values;
    /**
     * The current ordered view: position n maps to rowIndex[n]. null means no view, and mapToRow
     * then treats positions as row numbers; an array holding only -1 means the last filter or sort
     * left nothing selected.
     */
    private int[]             rowIndex;
    /**
     * Per-row selection flag; filters only clear it, addMatching and the select methods set it.
     */
    private boolean[]         selected;
    /**
     * Mark flags that filters do not touch; null until a mark method first needs them, then sized
     * to values.length.
     */
    private boolean[]         marked;
    /**
     * Hash of each row's keyColumn field as computed by hashField; kept the same length as values
     * when rows are added, moved or deleted.
     */
    private int[]             keyHashes;
    /**
     * Read-only flag; while it is set, setChanged stores false and isChanged reports false.
     */
    private boolean           locked;
    private int               rowCount;
    /**
     * Number of row numbers held at the front of rowIndex after the last filter or sort.
     */
    private int               selectedCount;
    /**
     * Column whose hashes fill keyHashes; -1 when buildKeyHashes was given a negative column.
     */
    private int               keyColumn = -1;
    /**
     * Maps each value of indexColumn to the first row that holds it, as built by buildIndex.
     */
    private Map               keyIndex = null;
    private int               indexColumn = -1;
    /**
     * True only while filterRaw runs, so SortEntry keeps keys as plain text.
     */
    private boolean           rawMode = false;
    private boolean           changed;
    /**
     * Growth step for addRow; doubles on each growth until it reaches 256.
     */
    private int               capacity = 16;
    /**
     * Store that deleteRow reports deleted ids to, together with tableId.
     */
    private TableStore        logger;
    private int               tableId;
    private int               kind;
    private String            title;
    private String            name;



    /**
     * Starts with 16 empty slots, empty name and title and the changed flag cleared.
     */
    public DataTable(final TableStore   store,
                     final int          id,
                     final int          tableKind) {
        logger = store;
        tableId = id;
        kind = tableKind;
        title = "";
        name = "";
        resetFields();
        changed = false;
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        }
    }



    /**
     * Multiplies by 31 and folds the top 6 bits back in with hash >>> 26. It must stay identical
     * to the loop in hashField, because lookups compare hashField results in keyHashes with this
     * hash. Example: "AB" gives 65 after 'A', then 31*65 + 66 + 0 = 2081.
     */
    private int hashString(final String s) {
        final int len = s.length();
        int hash = 0;

        for (int i = 0;  i < len;  ++i) {
            hash = 31 * hash + s.charAt(i) + (hash >>> 26);
        }
        return hash;
    }



    /**
     * Returns -1 for null, empty or unparsable text, so a failure cannot be told apart from the
     * valid input "-1".
     */
    public static int parseHex(final String s) {
        if (s == null  ||  s.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(s, 16);
        }
        catch (NumberFormatException exc) {
            if (TableStore.debug) {
                Logger.debug("DataTable", "hex illegal " + s);
            }
            return -1;
        }
    }



    /**
     * Negative values become "", the inverse of parseLong returning -1 for empty text.
     */
    public static String longToString(final long t) {
        if (t < 0) {
            return "";
        }
        return "" + t;
    }



    /**
     * Returns -1 for null, empty or unparsable text; debug mode logs the rejected text.
     */
    public static long parseLong(final String s) {
        if (s == null  ||  s.isEmpty()) {
            return -1;
        }
        try {
            return Long.parseLong(s);
        }
        catch (NumberFormatException exc) {
            if (TableStore.debug) {
                Logger.debug("DataTable", "long illegal " + s);
            }
            return -1;
        }
    }



    /**
     * Sized to the number of currently selected rows but at least 1; sort methods fill it before
     * selectedCount is recounted, and rows they skip leave trailing slots null.
     */
    private SortEntry[] newCellArray() {
        int cnt = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                ++cnt;
            }
        }
        if (cnt == 0) {
            cnt = 1;
        }
        return new SortEntry[cnt];
    }



    /**
     * Negative numbers render as "", pairing with parseInt's -1 for empty text.
     */
    public static String intToString(final int n) {
        if (n < 0) {
            return "";
        }
        return "" + n;
    }



    /**
     * Returns -1 for null, empty or unparsable text, so filterIntGreater and filterIntLess treat
     * empty fields as -1.
     */
    public static int parseInt(final String s) {
        if (s == null  ||  s.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException exc) {
            if (TableStore.debug) {
                Logger.debug("DataTable", "nr illegal " + s);
            }
            return -1;
        }
    }



    /**
     * With nothing selected, the view becomes the single entry -1 and false is returned; otherwise
     * rowIndex receives the row numbers in key order and true is returned.
     */
    private boolean applySort(SortEntry[] cells) {
        if (selectedCount == 0) {
            rowIndex = new int[1];
            rowIndex[0] = -1;
            return false;
        }
        // Rows deselected during collection leave null slots at the end; they are cut off because
        // valueOrder reads text from both entries and would throw on null.
        if (selectedCount < cells.length) {
            cells = Arrays.copyOf(cells, selectedCount);
        }
        Arrays.sort(cells, valueOrder);
        rowIndex = new int[selectedCount];
        for (int i = 0;  i < selectedCount;  ++i) {
            rowIndex[i] = cells[i].row;
            // Clearing each entry after copying drops the key strings once the order is taken.
            cells[i] = null;
        }
        return true;
    }



    /**
     * Expects the caller to have set selectedCount to the number of selected flags below rowCount;
     * rebuilds rowIndex in ascending row order, or sets it to the single entry -1 and returns
     * false when the count is zero.
     */
    private boolean selectedIndexes() {
        if (selectedCount == 0) {
            rowIndex = new int[1];
            rowIndex[0] = -1;
            return false;
        }
        rowIndex = new int[selectedCount];
        int inx = 0;
        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                rowIndex[inx] = i;
                ++inx;
            }
        }
        return true;
    }



    // Sekunden seit dem Unix-Zeitpunkt 1530000000
    public static int nowStamp() {
        // Integer division by 1000 truncates to whole seconds before the offset is taken; example:
        // 1530000100123 ms gives 1530000100, then 100.
        return (int)(System.currentTimeMillis() / 1000 + 0.5) - 1530000000;
    }



    /**
     * Sets Vorrat.internalDateParse only while Defaults parses, then restores the previous value.
     */
    public static int timestampOf(final Context context,
                                  final String  dateSt) {
        final boolean save = Vorrat.internalDateParse;
        Vorrat.internalDateParse = true;
        Defaults di = new Defaults(context, dateSt);
        Vorrat.internalDateParse = save;
        // Brings the parsed time onto the same second-based scale as nowStamp, so toDateString can
        // turn the result back into a date.
        double dt = di.getTimeMillis() / 1000 + 0.5;
        return (int)dt - 1530000000;
    }



    /**
     * Skips col separators, then tries every start position from the field's beginning, comparing
     * with TextNormalizer.charsMatch. A mismatch on a ';' returns false at once, since any later
     * start either spans that separator or lies in a later field. Example: "Milch;123;id7" with
     * col 2 starts the search at index 10.
     */
    private boolean containsAt(final int    row,
                               int          col,
                               final String searchIn) {
        if (col < 0) {
            return false;
        }
        int i;
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return false;
        }
        int column;
        char c;
        final int slen = s.length();
        for (i = 0, column = 0;  column < col  &&  i < slen;  ++i) {
           c = s.charAt(i);
           if (c == ';') {
              ++column;
           }
        }
        // The row has fewer fields than col + 1.
        if (column < col) {
            return false;
        }
        final int searchLen = searchIn.length();
        int pos;

        for (pos = i;  pos <= slen - searchLen;  ++pos) {
            for (i = pos, column = 0; i < slen  &&  column < searchLen;  ++i, ++column) {
                if (TextNormalizer.charsMatch(s.charAt(i), searchIn.charAt(column))) {
                    continue;
                }
                if (s.charAt(i) == ';') {
                    return false;
                }
                break;
            }
            if (column >= searchLen) {
                return true;
            }
        }
        return false;
    }



    /**
     * Skips to the field like containsAt, then compares the prefix from the field's first
     * character. An empty prefix matches any existing field, and a mismatch on ';' means the field
     * ended before the prefix did.
     */
    private boolean startsWithAt(final int    row,
                                 int          col,
                                 final String prefix) {
        if (col < 0) {
            return false;
        }
        int i;
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return false;
        }
        int column;
        char c;
        final int slen = s.length();
        for (i = 0, column = 0;  column < col  &&  i < slen;  ++i) {
            c = s.charAt(i);
            if (c == ';') {
               ++column;
            }
        }
        if (column < col) {
            return false;
        }
        final int prefixLen = prefix.length();
        // Fewer characters remain in the whole row than the prefix has, so no match is possible.
        if (i > slen - prefixLen) {
            return false;
        }
        for (column = 0;  i < slen  &&  column < prefixLen;  ++i, ++column) {
            if (TextNormalizer.charsMatch(s.charAt(i), prefix.charAt(column))) {
                continue;
            }
            if (s.charAt(i) == ';') {
                return false;
            }
            break;
        }
        return column >= prefixLen;
    }



    private void log(final String op, final int row) {
        Logger.verbose("DataTable", op + ": " + name + " [" + row + "]");
    }



    /**
     * Walks back over trailing characters whose code is above '9', which covers letters, and keeps
     * everything up to the last character at or below '9'. Examples: "12ab" gives "12", "a1" stays
     * "a1", "ab" gives "".
     */
    public static String stripTrailingDigits(final String s) {
        int len = s.length();
        int i;

        for (i = len;  i > 0;  --i) {
            if (s.charAt(i - 1) > '9') {
                continue;
            }
            break;
        }
        if (i == 0) {
            return "";
        }
        return s.substring(0, i);
    }



    /**
     * Removes the first occurrence of row among the first selectedCount view entries by shifting
     * later entries left. When it was the only entry, selectedCount stays at 1; deleteRow then
     * lowers it.
     */
    private void removeIndex(final int row) {
        if (rowIndex != null) {
            int     i;

            for (i = 0;  i < selectedCount;  ++i) {
                if (rowIndex[i] == row) {
                    break;
                }
            }
            if (i >= selectedCount) {
                return;
            }
            final int cnt = selectedCount - 1 - i;
            if (cnt >= 0) {
                System.arraycopy(rowIndex, i + 1, rowIndex, i, cnt);
            }
            if (selectedCount > 1) {
                --selectedCount;
                rowIndex[selectedCount] = -1;
            }
        }
    }



    /**
     * Joins vals into a row string. Fields after the last non-blank one beyond index 2 are
     * dropped, but indexes 0 to 2 are always written when present. Values are trimmed and inner
     * ';' become ',' so field positions stay intact. Fields 1 and 2 are written back into vals.
     * Example: ["Milch", s, "", "2", "", ""] gives "Milch;<stamp>;<id>;2".
     */
    private String buildRow(final String[] vals) {
        String val;
        int    lastField = vals.length;

        if (lastField > 1) {
            do {
                --lastField;
                // The backwards scan stops at index 2 at the lowest, so stamp and id always have a
                // slot.
                if (lastField <= 2) {
                    break;
                }
                val = vals[lastField];
                if (val != null  &&  !val.trim().isEmpty()) {
                    break;
                }
            } while (true);
        }
        if (autoTimestamp  &&  vals.length > 1) {
            String dateSt = "" + nowStamp();

            // A stamp equal to the array's current one is raised by 1, so two builds within the
            // same second still yield different field-1 values.
            if (vals[1] != null  &&  dateSt.equals(vals[1])) {
                dateSt = intToString(parseInt(dateSt) + 1);
                if (TableStore.debug) {
                    Logger.debug("DataTable", "dat-Korrektur " + dateSt);
                }
            }
            vals[1] = dateSt;
        }
        if (autoFillField  &&  vals.length > 2) {
            val = vals[2];
            if (val == null  ||  val.isEmpty()) {
                vals[2] = VariableStore.nextId();
            }
        }
        int i;
        joinBuffer.setLength(0);
        // With one or two fields the scan leaves lastField at the array length or at 2, so it is
        // clamped to the last valid index.
        if (lastField >= vals.length) {
            lastField = vals.length - 1;
        }
        for (i = 0;  i <= lastField;  ++i) {
            val = vals[i];
            if (val != null) {
                val = val.trim();
                if (val.isEmpty()  == false) {
                    if (val.contains(";")) {
                        joinBuffer.append(val.replaceAll(";", ","));
                    }
                    else {
                        joinBuffer.append(val);
                    }
                }
            }
            // A separator follows every written field but the last, so blank fields still keep
            // their slot, e.g. "a;;c".
            if (i < lastField) {
               joinBuffer.append(";");
            }
        }
        return joinBuffer.toString();
    }



    private void initMarks() {
        // Sized to values.length rather than rowCount, so rows added later up to that length
        // already have a slot.
        marked = new boolean[values.length];
    }



    /**
     * Pairs columns[i] with values[i] and succeeds on the first exact field match; columns must be
     * at least as long as values.
     */
    private boolean matchAny(final int row, final int[] columns, final String[] values) {
        for (int i = 0;  i < values.length;  ++i) {
            if (matchesAt(row, columns[i], values[i])) {
                return true;
            }
        }
        return false;
    }



    /**
     * Drops rows, selection, view, marks and keyIndex and starts again with 16 slots; keyColumn
     * and keyHashes are left as they are.
     */
    private void resetFields() {
        capacity = 16;
        values = new String[capacity];
        selected = new boolean[capacity];
        marked = null;
        rowCount = 0;
        selectedCount = 0;
        rowIndex = null;
        keyIndex = null;
        indexColumn = -1;
        locked = false;
    }



    /**
     * Exact, case-sensitive equality with any entry of the array.
     */
    private boolean containsString(final String input, final String[] values) {
        for (final String value : values) {
            if (input.equals(value)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Reverses the nowStamp scale to milliseconds; empty or unparsable text parses as -1, one
     * second before the offset point.
     */
    public static String toDateString(final String timestampSt) {
        final long msec = (parseLong(timestampSt) + 1530000000) * 1000;
        return Defaults.formatMillis(msec);
    }



    /**
     * Lenient money parser: one leading '-', '+' or currency symbol is skipped, spaces are
     * ignored, the first ',' or '.' starts the decimals, and a second separator or any other
     * character stops the parse. Example: "€ 12,5" gives 12.5 and sets decimalSeparator to ',';
     * "1.234,56" stops at ',' and gives 1.234.
     */
    public static double parseMoney(final String numberSt) {
        if (numberSt == null) {
            return 0.0;
        }
        final String ns = numberSt.trim();
        if (ns.isEmpty()) {
            return 0;
        }
        boolean   negative = false;
        int       i = 0;
        final int len = ns.length();
        char      currency = ns.charAt(0);

        if (currency == '-') {
            negative = true;
            i = 1;
        }
        else if (currency == '+'  ||
                 currency == '$'  ||
                 currency == '€'  ||
                 currency == '£'  ||
                 currency == '¥') {
            i = 1;
        }
        double result = 0.0;
        double q = 0.1;
        boolean done = false;
        boolean vorkomma = true;

        while (i < len) {
            currency = ns.charAt(i);
            switch (currency) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (vorkomma) {
                        result *= 10;
                        result += (currency - '0');
                    }
                    else {
                        result += (q * (currency - '0'));
                        q *= 0.1;
                    }
                    break;
                case ',':
                case '.':
                    if (vorkomma) {
                        vorkomma = false;
                        // Records the separator for later formatFloat calls, a side effect shared
                        // by every caller.
                        decimalSeparator = (char)currency;
                    }
                    else {
                        done = true;
                    }
                    break;
                case ' ':
                    break;
                default:
                    done = true;
                    break;
            }
            if (done) {
                break;
            }
            ++i;
        }
        // Rounds to three decimals before the sign is applied, so negative values round the same
        // way as positive ones; the int cast limits the magnitude to 2147483.647.
        result = ((int)((result * 1000) + 0.5)) / 1000.0;
        if (negative) {
            result = -result;
        }
        return result;
    }



    /**
     * Formats with two decimals using the default locale, then swaps '.' for the remembered
     * separator. Example: 3.5f with ',' remembered becomes "3.50" and then "3,50" in a locale that
     * formats with '.'.
     */
    public static String formatFloat(final float fnum) {
        String result = String.format("%.2f", fnum);

        if (decimalSeparator != '.') {
            result = result.replace('.', decimalSeparator);
        }
        return result;
    }



    /**
     * Removes trailing zeros and then a separator left at the end. Examples: "3,50" gives "3,5"
     * and "2,00" gives "2"; zeros before the separator stay, since "%.2f" always writes a
     * separator and stripping stops there.
     */
    public static String formatFloatTrimmed(final float fnum) {
        String result = formatFloat(fnum);
        int    len    = result.length();
        int    endPos = len;
        char   currency;

        do {
            currency = result.charAt(endPos - 1);
            if (currency == '0') {
                --endPos;
                continue;
            }
            break;
        } while (true);
        if (result.charAt(endPos - 1) == decimalSeparator  ||
            result.charAt(endPos - 1) == '.') {
            --endPos;
        }
        if (endPos < len) {
            result = result.substring(0, endPos);
        }
        return result;
    }



    /**
     * Leaves the text as it is when no currency symbol is configured or the text is empty; the
     * English locale puts the symbol in front, others after, each with a space.
     */
    public static String appendUnit(String s) {
        if (s == null) {
            return "";
        }
        if (Vorrat.currencySymbol.isEmpty() == false  &&  s.isEmpty() == false) {
            if (VariableStore.englishLocale) {
                s = Vorrat.currencySymbol + " " + s;
            }
            else {
                s += " " + Vorrat.currencySymbol;
            }
        }
        return s;
    }



    /**
     * A value of zero, which is also the result for empty or unparsable text, yields "".
     */
    public static String trimmedFloatText(final String numberSt) {
        final float f = parseFloatValue(numberSt);

        if (f != 0) {
            return formatFloatTrimmed(f);
        }
        return "";
    }



    /**
     * Like trimmedFloatText, but keeps both decimals.
     */
    public static String formatFloatText(final String numberSt) {
        final float f = parseFloatValue(numberSt);

        if (f != 0) {
            return formatFloat(f);
        }
        return "";
    }



    /**
     * Same rules as parseMoney in float precision, including the side effect on decimalSeparator;
     * float keeps only about seven significant digits.
     */
    public static float parseFloatValue(final String numberSt) {
        if (numberSt == null) {
            return 0;
        }
        final String ns = numberSt.trim();
        if (ns.isEmpty()) {
            return 0;
        }
        boolean   Negativ = false;
        int       i = 0;
        final int len = ns.length();
        char      c = ns.charAt(0);

        if (c == '-') {
            Negativ = true;
            i = 1;
        }
        else if (c == '+'  ||  c == '$'  ||  c == '€'  ||  c == '£'  || c == '¥') {
            i = 1;
        }
        float result = 0;
        float q = 0.1f;
        boolean done = false;
        boolean vorkomma = true;

        while (i < len) {
            c = ns.charAt(i);

            switch (c) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (vorkomma) {
                        result *= 10;
                        result += (c - '0');
                    }
                    else {
                        result += (q * (c - '0'));
                        q *= 0.1f;
                    }
                    break;
                case ',':
                case '.':
                    if (vorkomma) {
                        vorkomma = false;
                        decimalSeparator = c;
                    }
                    else {
                        done = true;
                    }
                    break;
                case ' ':
                    break;
                default:
                    done = true;
                    break;
            }
            if (done) {
                break;
            }
            ++i;
        }
        // Rounds to three decimals; the int cast limits the magnitude as in parseMoney.
        result = ((int)((result * 1000) + 0.5f)) / 1000f;
        if (Negativ) {
            result = -result;
        }
        return result;
    }



    /**
     * Computes hashString's hash over the field's characters in place, without a substring. An
     * empty field hashes to 0; a negative column, empty row or missing column gives -1.
     */
    public int hashField(final int row, final int column) {
        if (column < 0) {
            return -1;
        }
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return -1;
        }
        int hash = 0;
        int ind;
        int col;
        final int len = s.length();
        char c;
        for (ind = 0, col = 0;  col < column  &&  ind < len;  ++ind) {
           if (s.charAt(ind) == ';') {
              ++col;
           }
        }
        if (col == column) {
            while (ind < len) {
                c = s.charAt(ind);
                if (c == ';') {
                    break;
                }
                hash = 31 * hash + c + (hash >>> 26);
                ++ind;
            }
            return hash;
        }
        return -1;
    }



    public void setName(final String s) {
        name = s;
    }



    /**
     * On a read-only table the flag is always stored as false.
     */
    public void setChanged(boolean f) {
        changed = f  &&  ! locked;
    }



    public void setKind(int k) {
        kind = k;
    }



    /**
     * Fills index 2 of the given array, not the stored row, and marks the table changed only when
     * an id was created.
     */
    public String getOrCreateId(final String[] row) {
        if (row[2] == null  ||  row[2].isEmpty()) {
            row[2] = VariableStore.nextId();
            setChanged(true);
        }
        return row[2];
    }

       // column == -1: nach der ganzen Zeile sortieren
        public boolean filterByColumn(final int column) {
        // Sorts the selected rows by one field, or by the whole row text for -1, with keys
        // normalized by SortEntry; empty fields sort first. Any column below -1 leaves rowIndex
        // null and returns false.
        rowIndex = null;
        if (column < -1) {
            return false;
        }

        // The array is sized from the selected flags before selectedCount is reset and recounted
        // in the loop.
        SortEntry[] cells = newCellArray();
        selectedCount = 0;

        for (int row = 0;  row < rowCount;  ++row) {
            if (selected[row] == false) {
                continue;
            }
            if (column < 0) {
                cells[selectedCount] = new SortEntry(row, getRow(row));
                ++selectedCount;
            }
            else {
                final String s = getField(row, column);
                if (! s.isEmpty()) {
                    cells[selectedCount] = new SortEntry(row, s);
                }
                else {
                    cells[selectedCount] = new SortEntry(row, null);
                }
                ++selectedCount;
            }
        }
        return applySort(cells);
        }



       /**
        * Returns the text of one field, or "" for a negative column, an out-of-range or empty row,
        * a missing column or an empty field. Example with "a;;c": column 1 gives "", column 2
        * gives "c", column 3 gives "".
        */
       public String getField(final int row, int column) {
        if (column < 0) {
            return "";
        }
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return "";
        }
        int ind = 0;
        int col;
        int indStart;
        final int len = s.length();
        char      c;
        for (col = 0;  col < column  &&  ind < len;  ++ind) {
           c = s.charAt(ind);
           if (c == ';') {
              ++col;
           }
        }
        if (col == column) {
            indStart = ind;
            while (ind < len  &&  (c = s.charAt(ind)) != ';') {
                ++ind;
            }
            if (ind < len) {
                if (ind > indStart) {
                    return s.substring(indStart, ind);
                }
            }
            else if (indStart < len) {
                return s.substring(indStart);
            }
        }
        return "";
        }



    /**
     * Sorts the selected rows by field column, then field column2, joined with ';' into one key.
     * Rows whose text is empty are deselected and leave no entry.
     */
    public boolean sortByTwoColumns(final int column, final int column2) {
        rowIndex = null;
        if (column < 0) {
            return false;
        }

        SortEntry[] cells = newCellArray();
        selectedCount = 0;

        for (int row = 0;  row < rowCount;  ++row) {
            if (selected[row] == false) {
                continue;
            }
            final String[] field = getFields(row);

            if (field != null) {
                String rest;

                if (field.length > column2) {
                    rest = ";" + field[column2];
                }
                else {
                    rest = "";
                }
                String st;

                if (field.length > column) {
                    st = field[column];

                    // Stamps are shifted by 1000000000 so they all have ten digits and text order
                    // equals numeric order: 99 becomes "1000000099", 100 becomes "1000000100". An
                    // empty stamp parses as -1, becomes "999999999" and sorts after every
                    // ten-digit stamp.
                    if (column == 1) {
                        final long dat = parseLong(st);
                        st = longToString(dat + 1000000000);
                    }
                    cells[selectedCount] = new SortEntry(row, st + rest);
                }
                else {
                    // Rows shorter than column get a key starting with ';', placing them before
                    // rows that have text in that field.
                    cells[selectedCount] = new SortEntry(row, ";" + rest);
                }
                ++selectedCount;
            }
            else {
                selected[row] = false;
            }
        }
        return applySort(cells);
    }



    /**
     * Returns null for an empty row, otherwise one entry per field.
     */
    public String[] getFields(final int row) {
        return splitFields(getRow(row));
    }



    /**
     * Supplies an extra sort key per row for sortByValues and sortAll.
     */
    public interface ValueSource {
        String valueAt(int row);
    }



    /**
     * Row test used by filterWith after the non-empty check.
     */
    public interface RowPredicate {
        boolean accepts(int row);
    }



    /**
     * Sorts by three fields joined as "c;c2;c3"; a missing column2 still contributes a ';' so the
     * third part stays in place. Rows with empty text are deselected.
     */
    public boolean sortByThreeColumns(final int column,
                                      final int column2,
                                      final int column3) {
      rowIndex = null;
      if (column < 0) {
          return false;
      }

      SortEntry[] cells = newCellArray();
      selectedCount = 0;

      for (int row = 0;  row < rowCount;  ++row) {
          if (selected[row] == false) {
              continue;
          }
          final String[] field = getFields(row);
          if (field != null) {
             String rest;
             if (field.length > column3) {
                rest = ";" + field[column3];
             }
             else {
                rest = "";
             }
             String rest0;
             if (field.length > column2) {
                rest0 = ";" + field[column2];
             }
             else {
                rest0 = ";";
             }
             if (field.length > column) {
                 cells[selectedCount] = new SortEntry(row, field[column] + rest0 + rest);
             }
             else {
                 cells[selectedCount] = new SortEntry(row, ";" + rest0 + rest);
             }
             ++selectedCount;
          }
          else {
              selected[row] = false;
          }
      }
      return applySort(cells);
    }



    /**
     * Splits the row into at least len entries, padding with ""; more fields make the array
     * longer.
     */
    public String[] getFieldsAt(final int row, final int len) {
        final String          line = getRow(row);
        final String[]        values = splitCount(line, len);
        return values;
    }



    /**
     * Sorts by the field text followed by ';' and the supplier's value for that row; rows with
     * empty text are deselected before the supplier is asked.
     */
    public boolean sortByValues(final int column, final ValueSource input) {
        rowIndex = null;
        SortEntry[] cells = newCellArray();
        selectedCount = 0;

        for (int row = 0;  row < rowCount;  ++row) {
            if (selected[row] == false) {
                continue;
            }
            String[] field = getFields(row);

            if (field == null) {
                selected[row] = false;
                continue;
            }
            final String value = input.valueAt(row);

            if (field.length > column) {
                if (TableStore.debug) {
                    Logger.verbose("DataTable", "srt-" + row + ":" + field[column] + ";" + value);
                }
                cells[selectedCount] = new SortEntry(row, field[column] + ";" + value);
            }
            else {
                if (TableStore.debug) {
                    Logger.verbose("DataTable", "srt-" + row + ":;" + value);
                }
                cells[selectedCount] = new SortEntry(row, ";" + value);
            }
            ++selectedCount;
        }
        return applySort(cells);
    }



    /**
     * Sizes the result from the separator count, so "a;;b" gives three entries; empty or null text
     * gives null instead of an array.
     */
    public String[] splitFields(final String line) {
        if (line == null  ||  line.isEmpty()) {
            return null;
        }
        int i;
        final int len = line.length();
        int cnt = 1;

        for (i = 0;  i < len;  ++i) {
            if (line.charAt(i) == ';') {
                ++cnt;
            }
        }
        return splitCount(line, cnt);
    }



    /**
     * Sorts the selected rows by the supplier's value alone; a null value sorts as "".
     */
    public boolean sortAll(final ValueSource input) {
        rowIndex = null;
        SortEntry[] cells = newCellArray();
        selectedCount = 0;
        String value;

        for (int row = 0;  row < rowCount;  ++row) {
            if (selected[row] == false) {
                continue;
            }
            value = input.valueAt(row);
            if (TableStore.debug) {
                Logger.verbose("DataTable", "srt-" + row + ":" + value);
            }
            cells[selectedCount] = new SortEntry(row, value);
            ++selectedCount;
        }
        return applySort(cells);
    }



    /**
     * Splits at every ';' into at least cnt entries; empty fields become "" and unused slots are
     * padded with "". Example: "a;" with cnt 2 gives ["a", ""].
     */
    public String[] splitCount(final String line, int cnt) {
        String[] values = new String[cnt];
        int      indStart = 0;
        int      row = 0;
        int      i;

        if (line != null  &&  ! line.isEmpty()) {
            final int len = line.length();

            for (row = 0;  indStart < len;  ++row) {
                i = indStart;
                while (i < len  &&  line.charAt(i) != ';') {
                    ++i;
                }
                if (i >= len) {
                   values[row] = line.substring(indStart);
                   ++row;
                   break;
                }
                if (indStart == i) {
                    values[row] = "";
                }
                else {
                    values[row] = line.substring(indStart, i);
                }
                // Grows by ten slots once the next field would not fit, and logs the size in debug
                // mode.
                if (row + 1 >= cnt) {
                    if (TableStore.debug) {
                        Logger.debug("DataTable", "Elemente : " + (row + 2));
                    }
                    cnt += 10;
                    values = Arrays.copyOf(values, cnt);
                }
                indStart = i + 1;
            }
        }
        for (i = row;  i < cnt;  ++i) {
            values[i] = "";
        }
        return values;
    }



    /**
     * The plain compareTo order built here is the one binarySearch relies on.
     */
    public boolean filterRaw(final int column) {
        rawMode = true;
        final boolean result = filterByColumn(column);
        rawMode = false;
        return result;
    }



    /**
     * Turns a view position into a row number. Without a view the position is used as is; a
     * position past the view, an entry of -1 or a row that is no longer selected gives -1.
     */
    public int mapToRow(final int inx) {
        if (inx < 0) {
            return -1;
        }
        if (rowIndex == null) {
            return inx;
        }
        if (inx >= rowIndex.length) {
            return -1;
        }
        final int i = rowIndex[inx];
        if (i < 0  ||  i >= selected.length  ||  selected[i] == false) {
            return -1;
        }
        return i;
    }



    /**
     * Rebuilds rowIndex from the current selected flags without changing them or selectedCount.
     * With nothing selected it leaves one slot holding 0, which mapToRow then rejects unless row 0
     * is selected.
     */
    public void selectAll() {
        int cnt = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                ++cnt;
            }
        }
        if (cnt == 0) {
            cnt = 1;
        }
        rowIndex = new int[cnt];
        cnt = 0;
        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                rowIndex[cnt] = i;
                ++cnt;
            }
        }

    }



    /**
     * Keeps selected rows whose field has text. Like every filter here, it tests only selected
     * rows, clears those that fail, rebuilds the view in row order and returns false when none
     * remain.
     */
    public boolean filterNonEmpty(final int column) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (hasValueAt(i, column)) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public boolean filterWith(final int column, final RowPredicate condition) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                // The predicate is asked only for rows whose field is non-empty.
                if (hasValueAt(i, column)  &&  condition.accepts(i)) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public boolean filterContains(final int column, final String matchIn) {
        // The length check uses the untrimmed text; shorter searches become a prefix match on the
        // trimmed text.
        if (matchIn.length() < Vorrat.minContainsSearchLength) {
            return filterStartsWith(column, matchIn.trim());
        }
        final String s = matchIn.trim();

        selectedCount = 0;
        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (containsAt(i,column, s)) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Normalizes the whole row, so a match may span fields and separators.
     */
    public boolean filterContainsText(final String searchIn) {
        final String searchStr = TextNormalizer.normalize(searchIn);

        selectedCount = 0;
        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                final String line = getRow(i);
                if (line != null  &&  TextNormalizer.normalize(line).contains(searchStr)) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public boolean filterStartsWith(final int column, final String prefix) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (startsWithAt(i, column, prefix)) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Returns the view array itself, which may be null or hold only -1.
     */
    public int[] getSelection() {
        return rowIndex;
    }



    /**
     * Ignores selection and returns the first row at or after startAt with text in the column, or
     * -1.
     */
    public int findFrom(final int column, int startAt) {
        for (int i = startAt;  i < rowCount;  ++i) {
            if (hasValueAt(i, column)) {
                return i;
            }
        }
        return -1;
    }



    public int indexOfValue(final int column, final String value) {
        return indexOfValueFrom(column, value, 0);
    }



    /**
     * Uses keyIndex when the column is the indexed one; that path ignores startFrom and returns
     * the first row holding the value. For the key-hash column, hashes are compared first and
     * matchesAt confirms, which filters out collisions. Other columns are scanned with matchesAt.
     */
    public int indexOfValueFrom(final int column, final String value, final int startFrom) {
        if (column == indexColumn) {
            if (keyIndex.containsKey(value)) {
                return (Integer)keyIndex.get(value);
            }
        }
        else if (column == keyColumn) {
            final int hash = hashString(value);

            for (int i = startFrom;  i < rowCount;  ++i) {
                if (hash == keyHashes[i]  &&  matchesAt(i, column, value)) {
                    return i;
                }
            }
        }
        else {
            for (int i = startFrom;  i < rowCount;  ++i) {
                if (matchesAt(i, column, value)) {
                    return i;
                }
            }
        }
        return -1;
    }



    /**
     * Without a view every row counts, even rows whose selected flag is false.
     */
    public int getSelectedCount() {
        if (rowIndex == null) {
            return rowCount;
        }
        return selectedCount;
    }



    /**
     * Under 5 rows or without rowIndex, this falls back to indexOfValue, which returns a row
     * number. The search itself compares in filterRaw's order (plain compareTo) and returns a
     * position in rowIndex.
     */
    public int binarySearch(final int column, final String value) {
        if (rowCount < 5  ||  rowIndex == null) {
            return indexOfValue(column, value);
        }
        // Halves the range of view positions 0 to selectedCount - 1 with plain compareTo. Example
        // with 7 entries: i=0, j=6, k=3; a smaller value sets j=2 and k=1.
        int i = 0;
        int j = selectedCount - 1;
        int k = (i + j) / 2;

        while (i <= j) {
            final int v = value.compareTo(getField(rowIndex[k], column));

            if (v == 0) {
                return k;
            }
            if (v < 0) {
                j = k - 1;
            }
            else {
                i = k + 1;
            }
            k = (i + j) / 2;
        }
        return -1;
    }



    public int getRowCount() {
        return rowCount;
    }



    /**
     * Like indexOfValueFrom, but only marked rows count. On the indexed column only the first row
     * holding the value is checked, so later marked rows with the same value are not found there.
     */
    public int indexOfMarked(final int column, final String value, final int startWith) {
        if (marked == null) {
            return -1;
        }
        if (column == indexColumn) {
            if (keyIndex.containsKey(value)) {
                final int row = (Integer)keyIndex.get(value);

                if (marked[row]) {
                    return row;
                }
            }
        }
        else if (column == keyColumn) {
            final int hash = hashString(value);

            for (int i = startWith;  i < rowCount;  ++i) {
                if (marked[i]) {
                    if (hash == keyHashes[i]  &&  matchesAt(i, column, value)) {
                        return i;
                    }
                }
            }
        }
        else {
            for (int i = startWith;  i < rowCount;  ++i) {
                if (marked[i]) {
                    if (matchesAt(i, column, value)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }



    /**
     * Out-of-range rows give "", while spare slots below the array length give null; callers check
     * for both.
     */
    public String getRow(final int row) {
        if (row < 0  ||  row >= values.length) {
            return "";
        }
        return values[row];
    }



    /**
     * Fields are read with parseMoney, so empty or unparsable fields count as 0.
     */
    public boolean filterGreaterThan(final int column, final double value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (parseMoney(getField(i, column)) > value) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public String getName() {
        return name;
    }



    /**
     * Empty or unparsable fields count as -1.
     */
    public boolean filterIntGreater(final int column, final int value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (parseInt(getField(i, column)) > value) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Compares normalized texts; empty fields are always dropped.
     */
    public boolean filterStringGreater(final int column, final String value) {
        selectedCount = 0;
        final String v = TextNormalizer.normalize(value);

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                final String field = getField(i, column);
                if (! field.isEmpty()) {
                    if (TextNormalizer.normalize(field).compareTo(v) > 0) {
                        ++selectedCount;
                    }
                    else {
                        selected[i] = false;
                    }
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public boolean filterStringGreaterEqual(final int column, final String value) {
        selectedCount = 0;
        final String v = TextNormalizer.normalize(value);

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                final String field = getField(i, column);
                if (! field.isEmpty()) {
                    if (TextNormalizer.normalize(field).compareTo(v) >= 0) {
                        ++selectedCount;
                    }
                    else {
                        selected[i] = false;
                    }
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public int getKind() {
        return kind;
    }



    /**
     * Exact double equality after parseMoney's three-decimal rounding.
     */
    public boolean filterDoubleEquals(final int column, final double value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (parseMoney(getField(i, column)) == value) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Creates the marks array even when the row is out of range; only in-range rows are flipped.
     */
    public void toggleMark(final int row) {
        if (marked == null) {
            initMarks();
        }
        if (row >= 0  &&  row < rowCount) {
            marked[row] ^= true;
        }
    }



    /**
     * Keeps selected rows whose field equals the value exactly, case included.
     */
    public boolean filterMatches(final int column, final String value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (matchesAt(i, column, value)) {
                 ++selectedCount;
                }
                else {
                   selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * True only when the value covers the whole field: after the last value character the row must
     * end or a ';' must follow. Example with "Milch;2": "Milch" at column 0 matches, "Mil" does
     * not because 'c' follows. An empty value matches an empty field.
     */
    public boolean matchesAt(final int    row,
                             int          col,
                             final String value) {
        if (col < 0) {
            return false;
        }
        int          ind;
        char         c;
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return false;
        }
        int column;
        final int slen = s.length();
        for (ind = 0, column = 0;  column < col  &&  ind < slen;  ++ind) {
           c = s.charAt(ind);
           if (c == ';') {
              ++column;
           }
        }
        if (column == col) {
            final int vlen = value.length();
            int i;

            for (i = 0,column = ind;  column < slen  &&  i < vlen;  ++column, ++i) {
                if (s.charAt(column) != value.charAt(i)) {
                    return false;
                }
            }
            if (i < vlen) {
                return false;
            }
            return column >= slen  ||  s.charAt(column) == ';';
        }
        return false;
    }



    public boolean filterIgnoreCase(final int column, final String value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (matchesIgnoreCaseAt(i, column, value)) {
                 ++selectedCount;
                }
                else {
                   selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Lowercases the value once and each row character on its own, so lengths must agree character
     * for character; the end rule matches matchesAt.
     */
    public boolean matchesIgnoreCaseAt(final int    row,
                                       int          col,
                                       final String value) {
        if (col < 0) {
            return false;
        }
        int      ind;
        char     c;
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return false;
        }
        final int slen = s.length();
        int column;
        for (ind = 0, column = 0;  column < col  &&  ind < slen;  ++ind) {
           c = s.charAt(ind);
           if (c == ';') {
              ++column;
           }
        }
        if (column == col) {
            final String v = value.toLowerCase();
            final int    vlen = v.length();
            int i;

            for (i = 0,column = ind;  column < slen  &&  i < vlen;  ++column, ++i) {
                if (Character.toLowerCase(s.charAt(column)) != v.charAt(i)) {
                    return false;
                }
            }
            if (i < vlen) {
                return false;
            }
            return column >= slen  ||  s.charAt(column) == ';';
        }
        return false;
    }



    /**
     * Widens the selection: unselected matching rows are added, and the count covers every
     * selected row. rowIndex is not rebuilt, and the result is true when any row is selected.
     */
    public boolean addMatching(final int column, final String value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                ++selectedCount;
            }
            else if (matchesAt(i, column, value)) {
                selected[i] = true;
                ++selectedCount;
            }
        }
        return selectedCount > 0;
    }



    /**
     * Appends the row and returns its number. When full, the arrays grow to rowCount + capacity
     * with capacity doubling up to 256: 16 slots become 48, then 112, 240, 496, and after that
     * each growth adds 256.
     */
    public int addRow(final String line) {
        if (values == null) {
            resetFields();
        }
        if (rowCount >= values.length) {
            if (capacity < 256) {
                capacity *= 2;
            }
            values = Arrays.copyOf(values, rowCount + capacity);
            selected = Arrays.copyOf(selected, rowCount + capacity);
            if (marked != null) {
                marked = Arrays.copyOf(marked, rowCount + capacity);
            }
            if (keyHashes != null) {
                keyHashes = Arrays.copyOf(keyHashes, rowCount + capacity);
            }
        }
        if (TableStore.memoryLogging) {
            log("add", rowCount);
        }
        values[rowCount] = line;
        // The new row is selected, unmarked and has hash 0; selectedCount and rowIndex are left as
        // they are, so an existing view does not list it.
        selected[rowCount] = true;
        if (marked != null) {
            marked[rowCount] = false;
        }
        if (keyHashes != null) {
            keyHashes[rowCount] = 0;
        }
        int row = rowCount;
        ++rowCount;

        setChanged(true);
        return row;
    }



    /**
     * True when the column exists and its first character is not a separator. Example with "a;;c":
     * column 1 is false and column 2 is true; with "a;", column 1 is false.
     */
    public boolean hasValueAt(final int row, final int col) {
        if (col < 0) {
            return false;
        }
        final String s = getRow(row);
        if (s == null  ||  s.isEmpty()) {
            return false;
        }
        final int slen = s.length();
        int i;
        int column;
        for (i = 0, column = 0;  column < col  &&  i < slen;  ++i) {
            if (s.charAt(i) == ';') {
                ++column;
            }
        }
        return column == col  &&  i < slen  &&  s.charAt(i) != ';';
    }



    public boolean filterLessThan(final int column, final double value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (parseMoney(getField(i, column)) < value) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Grows every parallel array to at least capa and drops the view, so positions then map
     * straight to rows; capacity is unchanged.
     */
    public void ensureCapacity(final int capa) {
        if (values.length < capa) {
            values = Arrays.copyOf(values, capa);
            selected = Arrays.copyOf(selected, capa);
            if (marked != null) {
                marked = Arrays.copyOf(marked, capa);
            }
            if (keyHashes != null) {
                keyHashes = Arrays.copyOf(keyHashes, capa);
            }
            rowIndex = null;
        }
    }



    public boolean isReadOnly() {
        return locked;
    }



    public boolean filterIntLess(final int column, final int value) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (parseInt(getField(i, column)) < value) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Sets name and title to null, whereas the constructor sets them to "".
     */
    public void clearAll() {
        reset();
        name = null;
        title = null;
    }



    /**
     * Releases an array that holds no mark, so later mark reads see null.
     */
    public boolean hasMarks() {
        if (marked != null) {
            final int len = marked.length;
            for (int i = 0;  i < len;  ++i) {
                if (marked[i]) {
                    return true;
                }
            }
            marked = null;
        }
        return false;
    }



    /**
     * Normalized comparison as in filterStringGreater; empty fields are always dropped.
     */
    public boolean filterStringLess(final int column, final String value) {
        selectedCount = 0;
        final String v = TextNormalizer.normalize(value);

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                final String s = getField(i, column);
                if (! s.isEmpty()) {
                    if (TextNormalizer.normalize(s).compareTo(v) < 0) {
                        ++selectedCount;
                    }
                    else {
                        selected[i] = false;
                    }
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public boolean isMarked(final int row) {
        if (marked == null  ||  row < 0  ||  row >= marked.length) {
            return false;
        }
        return marked[row];
    }



    /**
     * Same as filterStringLess but keeps equal values.
     */
    public boolean filterStringLessEqual(final int column, final String value) {
        selectedCount = 0;
        final String v = TextNormalizer.normalize(value);

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                final String s = getField(i, column);
                if (! s.isEmpty()) {
                    if (TextNormalizer.normalize(s).compareTo(v) <= 0) {
                        ++selectedCount;
                    }
                    else {
                        selected[i] = false;
                    }
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    public boolean isChanged() {
        return changed  &&  ! locked;
    }



    /**
     * Adds fixedValue as one more allowed value when it is non-empty; the caller's array is
     * copied, not changed.
     */
    public boolean filterInSet(final int       column,
                               final String    fixedValue,
                               final String[]  values) {
        if (fixedValue == null  ||  fixedValue.isEmpty()) {
            return filterInArray(column, values);
        }
        final String[] temp = Arrays.copyOf(values, values.length + 1);
        temp[values.length] = fixedValue;
        return filterInArray(column, temp);
    }



    /**
     * Keeps selected rows whose field equals an entry of set; empty fields are dropped even if set
     * contains "".
     */
    public boolean filterInArray(final int       column,
                                 final String[]  set) {
        selectedCount = 0;
        String s;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                s = getField(i, column);
                if (! s.isEmpty()) {
                    if (containsString(s, set)) {
                        ++selectedCount;
                    }
                    else {
                        selected[i] = false;
                    }
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * When a sync group is active, the row's field-2 id is sent to the store before the row is
     * removed. The view loses the row and every later row number is lowered by one, then the
     * parallel arrays shift up.
     */
    public void deleteRow(final int row) {
        if (row < 0  ||  row >= rowCount) {
            return;
        }
        if (SyncGroup.hasCurrentGroup()) {
            final String id = getField(row, 2);
            if (! id.isEmpty()) {
                logger.recordDelete(tableId, id);
            }
        }
        final boolean wasSelected = selected[row];
        final int countBefore = selectedCount;
        removeIndex(row);
        // the rows after the deleted one move up by one
        if (rowIndex != null) {
            for (int k = 0;  k < selectedCount;  ++k) {
                if (rowIndex[k] > row) {
                    --rowIndex[k];
                }
            }
        }
        final int len = rowCount - 1 - row;

        if (len > 0) {
            System.arraycopy(values, row + 1, values, row, rowCount - 1 - row);
            System.arraycopy(selected, row + 1, selected, row, rowCount - 1 - row);
            if (marked != null) {
                System.arraycopy(marked, row + 1, marked, row, rowCount - 1 - row);
            }
            if (keyHashes != null) {
                System.arraycopy(keyHashes, row + 1, keyHashes, row, rowCount - 1 - row);
            }
        }
        if (rowCount > 0) {
            --rowCount;
        }
        // counted down once, if the row was selected and removeIndex has not done it
        if (wasSelected  &&  selectedCount == countBefore  &&  selectedCount > 0) {
            --selectedCount;
        }
        // Clears the freed last slot so getRow returns null there and stale flags cannot reappear
        // when addRow reuses it.
        values[rowCount] = null;
        selected[rowCount] = false;
        if (marked != null) {
            marked[rowCount] = false;
        }
        if (keyHashes != null) {
            keyHashes[rowCount] = 0;
        }
        setChanged(true);

        if (TableStore.memoryLogging) {
            log("delete", row);
        }
    }



    /**
     * Maps each value to the first row holding it; later duplicates are skipped. addRow, deleteRow
     * and saveRow leave the map as it is.
     */
    public void buildIndex(final int column) {
        indexColumn = column;

        if (column < 0) {
            keyIndex = null;
            return;
        }
        keyIndex = new HashMap();
        String value;
        for (int i = 0;  i < rowCount;  ++i) {
            value = getField(i, column);
            if (keyIndex.containsKey(value) == false) {
                keyIndex.put(value, i);
            }
        }
    }



    /**
     * A row is kept when any column/value pair matches exactly.
     */
    public boolean filterByAny(final int[]    columns,
                               final String[] values) {
        selectedCount = 0;
        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (matchAny(i, columns, values)) {
                    ++selectedCount;
                    continue;
                }
                selected[i] = false;
            }
        }
        return selectedIndexes();
    }



    /**
     * Clears rows and the changed flag but keeps name, title and kind.
     */
    public void reset() {
        resetFields();
        changed = false;
    }



    /**
     * Hashes every row's field for indexOfValueFrom; a row missing the column stores -1.
     */
    public void buildKeyHashes(final int column) {
        keyColumn = column;

        if (column < 0) {
            keyHashes = null;
            return;
        }
        keyHashes = new int[values.length];
        for (int i = 0;  i < rowCount;  ++i) {
            keyHashes[i] = hashField(i, keyColumn);
        }
    }



    public boolean filterEmpty(final int column) {
        selectedCount = 0;

        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                if (! hasValueAt(i, column)) {
                    ++selectedCount;
                }
                else {
                    selected[i] = false;
                }
            }
        }
        return selectedIndexes();
    }



    /**
     * Hashes only marked rows, leaving 0 for the others; indexOfMarked reads only marked rows.
     * Without a marks array every row is hashed.
     */
    public void buildKeyHashesMarked(final int column) {
        keyColumn = column;

        if (column < 0) {
            keyHashes = null;
            return;
        }
        if (marked == null) {
            buildKeyHashes(column);
            return;
        }
        keyHashes = new int[values.length];
        for (int i = 0;  i < rowCount;  ++i) {
            if (marked[i]) {
                keyHashes[i] = hashField(i, keyColumn);
            }
        }
    }



    /**
     * Without a marks array no flag changes but the count stays 0, so the view becomes the single
     * entry -1 and false is returned.
     */
    public boolean filterMarked() {
        selectedCount = 0;
        if (marked != null) {
            for (int i = 0;  i < rowCount;  ++i) {
                if (selected[i]) {
                    if (marked[i]) {
                        ++selectedCount;
                    }
                    else {
                        selected[i] = false;
                    }
                }
            }
        }
        return selectedIndexes();
    }



    public void clearMarks() {
        marked = null;
    }



    /**
     * Clears the marks of unselected rows and leaves the others as they are.
     */
    public void markUnselected() {
        if (marked == null) {
            initMarks();
        }
        for (int i = 0;  i < rowCount;  ++i) {
            if (! selected[i]) {
               marked[i] = false;
            }
        }
    }



    public String[] blankArray(final int count) {
        final String[] result = new String[count];
        for (int i = 0;  i < count;  ++i) {
            result[i] = "";
        }
        return result;
    }



    /**
     * Selects all rows first, dropping any filter or view, then returns the values of the column
     * over all rows sorted in plain String order; null when the table has no rows.
     */
    public String[] sortedValues(final int column) {
        selectAllRows(true);
        if (getSelectedCount() == 0) {
            return null;
        }
        final String[] result = new String[getSelectedCount()];
        for (int i = 0;  i < getSelectedCount();  ++i) {
            result[i] = getField(i, column);
        }
        Arrays.sort(result);
        return result;
    }



    /**
     * Clearing a mark when no array exists returns without creating one.
     */
    public void setMark(final int row, final boolean flag) {
        if (marked == null) {
            if (! flag) {
                return;
            }
            initMarks();
        }
        if (row >= 0  &&  row < rowCount) {
            marked[row] = flag;
        }
    }



    /**
     * Counts over the whole array, including slots beyond rowCount, which deleteRow clears.
     */
    public int countMarked() {
        if (marked == null) {
            return 0;
        }
        final int len = marked.length;
        int cnt = 0;

        for (int i = 0;  i < len;  ++i) {
            if (marked[i]) {
                ++cnt;
            }
        }
        return cnt;
    }



    public void markSelected(final boolean flag) {
        if (marked == null) {
            initMarks();
        }
        for (int i = 0;  i < rowCount;  ++i) {
            if (selected[i]) {
                marked[i] = flag;
            }
        }
    }



    /**
     * Changes only the flag; rowIndex and selectedCount are not updated.
     */
    public void setSelected(final int row, final boolean flag) {
        if (row < 0  ||  row >= rowCount) {
            return;
        }
        selected[row] = flag;
    }



    /**
     * true selects every row with an identity view and full count; false clears the flags and
     * drops the view without resetting selectedCount, so getSelectedCount then reports rowCount.
     */
    public void selectAllRows(final boolean f) {
        if (f) {
            rowIndex = new int[rowCount];
            for (int i = 0;  i < rowCount;  ++i) {
                selected[i] = true;
                rowIndex[i] = i;
            }
            selectedCount = rowCount;
        }
        else {
            rowIndex = null;
            for (int i = 0;  i < rowCount;  ++i) {
                selected[i] = false;
            }
        }
    }



    public String getTitle() {
        return title;
    }



    /**
     * Makes the marked rows the selected ones; afterwards there is no view, so positions map
     * straight to rows.
     */
    public void restoreMarks() {
        selectAllRows(false);
        if (marked != null) {
            int len = marked.length;

            if (rowCount < len) {
                len = rowCount;
            }
            for (int i = 0;  i < len;  ++i) {
               boolean v = marked[i];

               if (v) {
                  selected[i] = v;
               }
            }
        }
    }



    public void setTitle(final String s) {
        title = s;
    }



    /**
     * Writes index 2, the third field, of the given array and marks the table changed.
     */
    public void setSecondField(final String[] rec,
                               final String   value) {
        setChanged(true);
        rec[2] = value;
    }



    /**
     * -87 creates a new row. Other negative numbers are returned unchanged without saving, and
     * numbers from rowCount on append. Otherwise the line is rebuilt and stored only if its text
     * differs. buildRow writes the stamp and id back into values.
     */
    public int saveRow(int row, final String[] values) {
        if (row == -87) {
            row = addRow(buildRow(values));
            setChanged(true);

            if (TableStore.memoryLogging) {
                log("create", row);
            }
            return row;
        }
        if (row < 0) {
            if (TableStore.memoryLogging) {
                log("illegal", row);
            }
            return row;
        }
        if (row >= rowCount) {
            row = addRow(buildRow(values));

            if (TableStore.memoryLogging) {
                log("new", row);
            }
            return row;
        }
        // With autoTimestamp on, field 1 receives a fresh stamp before the comparison, so a resave
        // of unchanged fields usually still alters the text.
        String record = buildRow(values);

        if (this.values[row] == null  ||  ! record.equals(this.values[row])) {
            this.values[row] = record;
            setChanged(true);

            if (TableStore.memoryLogging) {
                log("change", row);
            }
        }
        return row;
    }



    /**
     * Selects only the listed in-range rows and adopts the caller's array as the view.
     * selectedCount is not updated, and mapToRow bounds positions by the array's length.
     */
    public void setSelection(final int[] inx) {
        if (selected != null) {
            selectAllRows(false);
            for (final int j : inx) {
                if (j >= 0  &&  j < selected.length) {
                    selected[j] = true;
                }
            }
        }
        rowIndex = inx;
    }



    public void setReadOnly(final boolean flag) {
        locked = flag;
    }



    /**
     * Stores the text as given, without buildRow's stamp, id or separator handling; the row must
     * be below the array length.
     */
    public void setValue(final int row, final String newValue) {
        if (TableStore.memoryLogging) {
            log("set", row);
        }
        values[row] = newValue;
        setChanged(true);
    }

}
