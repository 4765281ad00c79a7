/*
 * Turns a user-editable layout text into display strings for product items and articles. Layouts
 * are stored through FormStore under one key per mode. saveLayout normalizes readable labels ('#'
 * plus a label from AppState) into '#' plus a single tag character. loadExpandedLayout turns the
 * tags back into labels through tokenTable for editing. expand walks the normalized text, replaces
 * each tag with a field value and groups the output into blocks delimited by "#(" and "#)".
 * layoutMode, layoutText and tokenTable are static state shared by all of these calls. normalize
 * indexes tokenTable, which only fillTokens fills, so loadExpandedLayout has to run before
 * saveLayout.
 */
package app.pantry;

import de.ixledex.Vorrat.Vorrat;
import de.ixledex.Vorrat.DataTable;

import java.util.Arrays;

public abstract class LayoutTemplate {

    /**
     * 0 means no custom layout is active; 1 selects the product tag set in fillTokens, and 2 and 3
     * select the two article tag sets.
     */
    private static int layoutMode;

    /**
     * saveLayout sets this to true, and normalize clears it when it meets an unrecognized token.
     * saveLayout's result therefore tells whether every label was recognized.
     */
    private static boolean modified;

    public static String format(ProductItem p) { return expand(p, null); }

    /**
     * oldBlock keeps the first kept block from getting a leading newline; each later kept block
     * starts on a new line. Literal text and values collect in block until a delimiter decides
     * whether block is kept.
     */
    private static String expand(ProductItem p, Article a) {

        int len = layoutText.length();
        StringBuilder sb = new StringBuilder(len + 100);
        StringBuilder block = new StringBuilder();
        // oldLine: block has no visible text, oldBlock: nothing written yet, noValue: block has no substituted value
        boolean oldBlock = true,
                oldLine = true,
                noValue = true;
        for (int i = 0; i < len; i++) {
            char c = layoutText.charAt(i);
            // A '#' that is the last character has no tag after it and is copied as plain text by
            // the else branch.
            if (c == '#' && i + 1 < len ) {

                i++;
                c = layoutText.charAt(i);

                // "#(" keeps the pending block only if a field value was substituted into it, so
                // plain label text alone is dropped. Example: with "#A#(Exp: #G#(" and a blank
                // expiry date, the name block is kept at the first "#(" and "Exp: " is dropped at
                // the second, giving just the name.
                if ( c == '(') {

                    if ( ! noValue) {

                        if ( ! oldBlock) sb.append("\n");
                        sb.append(block);
                        oldBlock = false;
                    }
                    block.setLength(0);
                    oldLine = noValue = true;
                }
                else if ( c == ')') {

                    // "#)" is looser than "#(": the block is kept if it has any visible character,
                    // so a fixed label survives even when its values are blank.
                    if (! oldLine) {

                        if (! oldBlock) sb.append("\n");
                        sb.append(block);
                        oldBlock = false; // line added to item;
                    }
                    block.setLength(0);
                    oldLine = noValue = true;
                }
                else if (c == '#') {
                    // "##" prints a literal '#'. It makes the block visible but does not count as
                    // a value.
                    block.append("#");
                    oldLine = false;
                }
                else {
                    String s = "";
                    // A null product selects article tags. Both lookups return "-???-" for unknown
                    // tags, and since that is not blank it is printed.
                    if (p == null ) s = articleTagValue(c, a);
                    else s = productTagValue( c, p);
                    // Blank values are skipped entirely, so they neither print nor mark the block
                    // as having a value.
                    if ( ! s.trim().isEmpty()) {
                        block.append(s);
                        oldLine = false;
                        noValue = false;
                    }
                }
            }
            else {
                block.append(c);
                // Spaces and control characters (code at most ' ') are copied but do not make the
                // block visible.
                if (c > ' ') oldLine = false;
            }
        }
        // The end of the text behaves like "#)": the last block is kept if it has any visible
        // character.
        if (!oldLine) {
            if (! oldBlock) sb.append("\n");
            sb.append(block);
        }
        if (TableStore.debug) Logger.verbose("lay", "'" + sb.toString() + "'");
        return sb.toString();
    }

    public static String formatArticle(Article a) { return expand(null, a); }

    /**
     * Reverses normalize for the editor. Each tag is replaced by its tokenTable label text, so a
     * tag with no label, such as the "#?" that normalize leaves for unknown labels, vanishes. "#("
     * and "#)" are followed by a newline so that each block sits on its own line; normalize strips
     * those newlines again.
     */
    private static String expandTokens(String format) {

        int len = format.length();
        StringBuilder sb = new StringBuilder( len + 100);
        for (int i = 0; i < len; i++) {
            char c = format.charAt( i);
            if (c == '#' && i + 1 < len) {
                i++;
                c = format.charAt( i);
                String token = tokenFor(c);
                sb.append(token);
                if ( c == ')' || c == '(') sb.append("\n");         // new line
            }
            else
                sb.append(c);
        }

        return sb.toString();
    }

    /**
     * After this tokenTable is null, so fillTokens (through loadExpandedLayout) must run again
     * before saveLayout can normalize.
     */
    public static void reset() {
        layoutText = resetLayout;
        tokenTable = null;
        layoutMode = 0;
    }

    public static String[] getTokenTable() { return tokenTable; }


    /**
     * Loads the stored normalized layout for display without building tokenTable, which expand
     * does not need. Returns true only when a non-blank layout exists. If none exists, layoutMode
     * drops to 0 and layoutText keeps whatever it held before.
     */
    public static boolean loadLayout(int mode) {

        boolean ret = false;
        if (isEnabled()) {

            String key = FormStore.layoutKey(mode);
            FormStore fs = new FormStore(key);

            if (! fs.exists() || fs.getValue().trim().isEmpty()) {
                // no layout found, use standard layout
                layoutMode = 0;
            }
            else {
                // load the layout
                layoutMode = mode;
                layoutText = fs.getValue(); // (this is the normalized layout)
                if (TableStore.debug) Logger.debug( "lay", "layout " + layoutText);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Used for editing. It switches the mode, rebuilds the labels and returns the stored layout
     * with its tags expanded into labels. It returns "" when forms are disabled or nothing is
     * stored. Unlike loadLayout, a blank stored value is loaded as is.
     */
    public static String loadExpandedLayout(int mode) {

        String expanded = "";
        if (isEnabled()) {

            swapLayoutMode(mode); // activate the new mode, get the last mode
            fillTokens(); // generate the token table

            String key = FormStore.layoutKey(layoutMode);
            FormStore fs = new FormStore(key);

            if (! fs.exists()) {
                // no layout found, layoutText := empty string
                layoutText = expanded = "";
            }
            else {
                // load the layout
                layoutText = fs.getValue();
                if (TableStore.debug) Logger.debug( "lay", "layout <- " + layoutText);

                // expand headers in real text
                expanded = expandTokens( layoutText);
            }
        }
        return expanded;
    }

    public static boolean isEnabled() { return FormStore.isFormEnabled(); }


    // ********** private part


    private final static String resetLayout = "";

    private static String[] tokenTable;

    private static String layoutText = resetLayout;

    /**
     * A mode of 0 or less leaves the current mode in place. The previous mode is returned.
     */
    private static int swapLayoutMode( int m) {
        int ret = layoutMode;
        if (m > 0) layoutMode = m;
        return ret;
    }

    /**
     * The table is indexed by tag character code, and each entry holds '#' plus the label text.
     * normalize matches input against these entries and expandTokens prints them. Entries left ""
     * are tags that this mode does not offer.
     */
    private static void fillTokens() {

        tokenTable = new String[120];
        Arrays.fill(tokenTable, "");

        // The three delimiter tokens map to their own text so that they pass through normalize and
        // expandTokens unchanged. Their codes (35, 40, 41) are below the letters, so
        // findTokenIndex tries them first.
        tokenTable['#'] = "##";
        tokenTable[')'] = "#)";
        tokenTable['('] = "#(";

        switch (layoutMode) {

            // These tags must match those read by productTagValue.
            case 1: {

                tokenTable['A'] = "#" + AppState.nameLabel;
                tokenTable['B'] = "#" + AppState.dateLabel;
                tokenTable['C'] = "#" + AppState.idLabel;
                tokenTable['D'] = "#" + AppState.quantityLabel;
                tokenTable['E'] = "#" + AppState.amountLabel;
                tokenTable['F'] = "#" + AppState.locationLabel;
                tokenTable['G'] = "#" + AppState.expiryLabel;
                tokenTable['H'] = "#" + AppState.categoryLabel;
                tokenTable['I'] = "#" + AppState.storeLabel;
                tokenTable['J'] = "#" + AppState.markLabel;
                tokenTable['K'] = "#" + AppState.buyLabel;
                tokenTable['L'] = "#" + AppState.listLabel;
                tokenTable['M'] = "#" + AppState.priceLabel;
                tokenTable['O'] = "#" + AppState.barcodeLabel;
                tokenTable['Q'] = "#" + AppState.openLabel;
                tokenTable['R'] = "#" + AppState.noteLabel;

                // extra fields
                if (FormStore.isFormEnabled()) {
                    int m = FormStore.getFieldCount();
                    for (int i = 0; i < m; i++) {
                        // Extra field 1 goes to 'a' (97), field 2 to 'b', and so on, matching
                        // productTagValue's t = tag - 'a' + 1.
                        int col = 97 + i;
                        tokenTable[col] = "#" + FormStore.getFieldLabel(i + 1);
                    }
                }
                break;
            }

            // These tags must match those read by articleTagValue.
            case 2: {

                tokenTable['A'] = "#" + AppState.nameLabel;
                tokenTable['C'] = "#" + AppState.idLabel;
                tokenTable['D'] = "#" + AppState.categoryLabel;
                tokenTable['E'] = "#" + AppState.storeLabel;
                tokenTable['F'] = "#" + AppState.priceLabel;
                tokenTable['G'] = "#" + AppState.quantityLabel;
                tokenTable['H'] = "#" + AppState.amountLabel;
                tokenTable['I'] = "#" + AppState.locationLabel;
                tokenTable['J'] = "#" + AppState.markLabel;
                tokenTable['K'] = "#" + AppState.buyLabel;
                tokenTable['L'] = "#" + AppState.listLabel;
                tokenTable['P'] = "#" + AppState.barcodeLabel;
                tokenTable['Q'] = "#" + AppState.noteLabel;

                // With simple lists, the stock-related labels get no tag, so normalize does not
                // recognize them and writes "#?" instead.
                if (! Vorrat.simpleLists) {
                    tokenTable['S'] = "#" + AppState.statusLabel;
                    tokenTable['T'] = "#" + AppState.minLabel;
                    tokenTable['U'] = "#" + AppState.wishLabel;
                    tokenTable['V'] = "#" + AppState.packageLabel;
                    tokenTable['W'] = "#" + AppState.targetLabel;

                    if (FormStore.isFormEnabled()) {
                        tokenTable['Y'] = "#" + AppState.targetStoreLabel;
                    }
                    tokenTable['Z'] = "#" + AppState.openStockLabel;
                }

                break;
            }

            // Like mode 2 but without the buy, list, package and open-stock tags. It adds 'X' for
            // the raw count, and in this mode articleTagValue also gives the raw count for 'H'.
            case 3: {

                tokenTable['A'] = "#" + AppState.nameLabel;
                tokenTable['C'] = "#" + AppState.idLabel;
                tokenTable['D'] = "#" + AppState.categoryLabel;
                tokenTable['E'] = "#" + AppState.storeLabel;
                tokenTable['F'] = "#" + AppState.priceLabel;
                tokenTable['G'] = "#" + AppState.quantityLabel;
                tokenTable['H'] = "#" + AppState.amountLabel;
                tokenTable['I'] = "#" + AppState.locationLabel;
                tokenTable['J'] = "#" + AppState.markLabel;
                tokenTable['P'] = "#" + AppState.barcodeLabel;
                tokenTable['Q'] = "#" + AppState.noteLabel;

                if (! Vorrat.simpleLists) {
                    tokenTable['S'] = "#" + AppState.statusLabel;
                    tokenTable['X'] = "#" + AppState.countLabel;
                    tokenTable['T'] = "#" + AppState.minLabel;
                    tokenTable['U'] = "#" + AppState.wishLabel;
                    tokenTable['W'] = "#" + AppState.targetLabel;

                    if (FormStore.isFormEnabled()) {
                        tokenTable['Y'] = "#" + AppState.targetStoreLabel;
                    }
                }

                break;
            }
        }
    }

    /**
     * Returns false when forms are disabled or when normalize met an unknown label. In the latter
     * case the layout is still stored, with "#?" markers, under the key for the current
     * layoutMode, and a record is created if none exists.
     */
    public static boolean saveLayout(String newLayout) {

        boolean ret = false;
        if (isEnabled()) {

            modified = true;

            // normalize and save the layout (this is the layout for ongoing use)
            layoutText = normalize(newLayout);

            if (TableStore.debug) Logger.debug("lay", "layout -> " + layoutText);

            String key = FormStore.layoutKey(layoutMode);

            FormStore fs = new FormStore(key);
            if (!fs.exists()) {
                fs = new FormStore();
                fs.setName(key);
            }
            fs.setValue(layoutText); // save custom layout
            fs.save();
            ret = modified;
        }

        return ret;
    }

    /**
     * Returns the lowest table index whose label text is a prefix of s. This is the first match in
     * index order, not the longest, so when one label is a prefix of another the tag with the
     * lower code wins.
     */
    private static int findTokenIndex(String s) {
        int ret = -1;

        if (s.length() > 1) {
            for (int i = 0; i < 120; i++) {
                if (!tokenTable[i].isEmpty() && s.startsWith(tokenTable[i])) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * If the owner store returns a non-empty owner for s, the result is owner + "." +
     * simpleName(s); otherwise s is returned unchanged. qualifyMember, qualifyOwner and
     * qualifyType follow the same pattern, each with its own Vorrat flag and store.
     */
    private static String qualifyName(String s) {
        if (Vorrat.qualifyNames && s != null && ! s.isEmpty()) {
            String owner = ProductStore.getValue( s);
            if (!owner.isEmpty()) s = owner + "." + simpleName( s);
        }
        return s;
    }

    /**
     * Normalizes the layout text: strips tabs/newlines, encodes known labels as one-character
     * tokens and marks unknown hash tokens with "#?".
     *
     * @param sLayout the layout text to normalize
     * @return normalized layout text
     */
    private static String normalize(String sLayout) {

        int len = sLayout.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = sLayout.charAt(i);
            if (c == '\t' || c == '\n' || c == '\r') {
                // strip visual controls
            } else sb.append(c);
        }

        // Trimming happens after tabs and line breaks are removed, so leading and trailing spaces
        // on the whole text are dropped too.
        String s = sb.toString().trim();
        int mark = 0, limit = s.length();

        sb.setLength(0);

        // scan for "#" blocks
        while (mark < limit) {

            int idx = s.indexOf("#", mark);
            // A '#' as the last character cannot start a token, so it and the rest of the text are
            // copied as they are.
            if (idx < 0 || (idx + 1 >= limit)) {
                sb.append(s.substring(mark));
                break;
            }

            if (idx > mark)
                sb.append(s.substring(mark, idx));

             // A match is written as '#' plus the tag character, and mark skips past the whole
             // label. For example, in mode 1 a '#' followed by nameLabel becomes "#A".
             int ti = findTokenIndex(s.substring(idx));
            if (ti >= 0) {
                sb.append('#');
                sb.append((char) ti);
                mark = tokenTable[ti].length() + idx;
            } else {

                // Only the '#' is consumed, so the following text is copied literally. "#Foo"
                // becomes "#?Foo". expand then shows "-???-Foo", because '?' is not a known tag,
                // and expandTokens drops the "#?".
                modified = false;
                sb.append('#');
                sb.append("?");
                mark = idx+1;
            }
        }

        return sb.toString();
    }

    private static String qualifyMember(String s) {

        if (Vorrat.qualifyMembers && s != null && ! s.isEmpty()) {
            String owner = SecondaryStore.getValue( s);
            if (!owner.isEmpty()) s = owner + "." + simpleName( s);
        }
        return s;
    }

    private static String qualifyOwner(String s) {

        if (Vorrat.qualifyOwners && s != null && ! s.isEmpty()) {
            String owner = ItemStore.getValue( s);
            if (!owner.isEmpty()) s = owner + "." + simpleName(s);
        }
        // Unlike the other qualifiers, this turns null into "", so the blank-value check in expand
        // does not see null from this path.
        return s != null ? s : "";
    }

    private static String qualifyType(String s) {

        if (Vorrat.qualifyTypes && s != null && ! s.isEmpty()) {

            String owner = PrimaryStore.getValue(s);
            if (!owner.isEmpty()) s = owner + "." + simpleName(s);
        }
        return s;
    }

    /**
     * Falls back to the full name when stripping the suffix leaves nothing.
     */
    private static String simpleName( String s) {
        String ret = SuffixNameMap.stripSuffix(s);
        if (ret.isEmpty()) ret = s;
        return ret;
    }

    /**
     * Codes outside 0..119 and tags without a label give "", so unknown tags disappear from the
     * expanded text.
     */
    private static String tokenFor(int i) { return (i >= 0 && i < 120 && !tokenTable[i].isEmpty()) ? tokenTable[i] : ""; }

    private static String articleTagValue(char tag, Article a) {

        // This default is kept for any tag that has no case below, and expand prints it because it
        // is not blank.
        String ret = "-???-";

        switch (tag) {

            case ('A') : ret = a.getName(); break;
            case ('C') : ret = "#" + a.serialize(); break;                  // value key
            case ('D') : ret = qualifyType(a.getCategory()); break;
            case ('E') : ret = qualifyMember( a.getStore()); break;
            case ('F') : ret = DataTable.appendUnit( a.getPrice()); break;
            case ('G') : ret = a.getQuantity(); break;

            // in mode 3 the count text falls through to the raw count
            case ('H') : if (layoutMode != 3) {ret = a.getCountText(); break; }
            case ('X') : ret = a.getCountRaw(); break;

            case ('I') : ret = qualifyOwner( a.getLocation()); break;
            case ('J') : ret = a.getMark(); break;
            case ('K') : ret = a.getBuyFlag(); break;
            case ('L') : ret = qualifyName( a.getShoppingListName()); break;
            case ('P') : ret = a.getBarcode(); break;
            case ('Q') : ret = a.getNotes(); break;
            case ('S') : ret = a.getStockGroup(); break;
            case ('T') : ret = a.getMinStock(); break;
            case ('U') : ret = a.getWishStock(); break;
            case ('V') : ret = a.getPackageSize(); break;
            case ('W') : ret = a.getTargetList(); break;
            case ('Y') : ret = a.getTargetStore(); break;
            case ('Z') : ret = a.getOpenStock(); break;
        }
        return ret;
    }

    private static String productTagValue(char tag, ProductItem p) {

        String ret = "-???-";

        switch ( tag) {

            case ('A') : ret = p.getName(); break;                      // product name
            case ('B') : ret = DataTable.toDateString( p.getDate()); break;    // product date
            case ('C') : ret = "#" + p.getIdString(); break;            // product key
            case ('D') : ret = p.getQuantity(); break;

            case ('E') : ret = p.getAmount(); break;
            case ('F') : ret = qualifyOwner( p.getStorageLocation()); break; // owner
            case ('G') : ret = Defaults.toDisplayFormat(p.getExpiryDate()); break;
            case ('H') : ret = qualifyType( p.getCategory()); break;    // product category
            case ('I') : ret = qualifyMember( p.getStore()); break;    // product store
            case ('J') : ret = p.getMarker(); break;                    // product marker
            case ('K') : ret = p.getEffectiveBuyFlag(); break;
            case ('L') : ret = qualifyName(p.getEffectiveShoppingList()); break;        // shopping list
            case ('M') : ret = DataTable.appendUnit( p.getPrice()); break;     // value
            case ('O') : ret = p.getBarcode(); break;
            case ('Q') : ret = p.getOpened(); break;
            case ('R') : ret = p.getRemarks(); break;

            default :
                // Lowercase tags address extra form fields: 'a' is field 1. Field types "K" and
                // "t" go through the display formatter, and other types are shown raw. With forms
                // disabled, these tags keep "-???-".
                if (FormStore.isFormEnabled() && tag >= 'a' ) {
                    int t = tag - 'a' + 1;
                    if (FormStore.getFieldType(t).equals( "K") || FormStore.getFieldType( t).equals( "t"))
                        ret = Defaults.toDisplayFormat( p.getExtra(t));
                    else
                        ret = p.getExtra(t); // user values
                 }
                 break;
        }
        return ret;
    }
}
