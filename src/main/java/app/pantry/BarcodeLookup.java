/*
 * Turns a scanned or typed code into a product name, checks and classifies codes, and collects
 * codes typed by a keyboard-style hardware scanner. Lookup is a state machine kept in the static
 * step field: buildUrl gives the next URL for the current step, the caller downloads it, and
 * processScanResult parses the page and advances step. A non-empty result sends step to 999, so
 * the following buildUrl sends the name back to the own server and the next processScanResult
 * returns it. isValidCode sets the Vorrat code-kind flags that buildUrl and processScanResult read
 * later, so it has to run before a lookup starts. handleKeyEvent fills keyBuffer, which
 * takeKeyBuffer hands out and clears.
 */
package app.pantry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;
import de.ixledex.Vorrat.activity_barcodescanner;

import java.util.Arrays;

public abstract class BarcodeLookup {

    /**
     * searchActive is true while external sites are being queried, keyInputActive while a hardware
     * scanner's keystrokes are being collected, and urlRequested is set when buildUrl has returned
     * a site URL.
     */
    public static boolean searchActive, keyInputActive, urlRequested;
    /**
     * Download timeout in milliseconds; buildUrl resets it to 2000 and raises it for slower sites.
     */
    public static int timeoutMs = 2000;
    /**
     * keyBuffer holds the characters collected by handleKeyEvent; baseUrl is the root of the site
     * last returned by buildUrl, or empty for own-server requests.
     */
    public static String keyBuffer = "", baseUrl = "";
    /**
     * gesetzt, wenn für die abgefragte Seite eine Zeichenkodierung vorgegeben ist
     */
    public static boolean encodingSet;
    /**
     * Character set the current page is to be read with; setEncoding keeps it in step with
     * encodingSet.
     */
    public static String encoding = "";
    /**
     * scanPos is the read cursor into pageText, and -1 means the page is unusable. step is -1 for
     * the own-server query, 0 to 7 for the external sites and 999 once a name is known. stepCodes
     * keeps the DownloadFragment.agentIndex used for each step.
     */
    private static int scanPos, step = -1, stepCodes[];
    /**
     * query is the code buildUrl was last called with; extracted is the text taken by the last
     * extractUntil; pageText is the page being parsed.
     */
    private static String query = "", extracted = "", pageText = "";
    /**
     * result is the name found, and resultKind names its source, which the registration URL sends
     * as kennung.
     */
    private static String result = "", resultKind = "";
    /**
     * One flag per search step, set by markEnabled from the server reply. The initial single false
     * entry lets buildUrl find no step to run before a reply has arrived.
     */
    private static boolean stepEnabled[] = new boolean[1];
    /**
     * Pieces that buildUrl joins into site URLs.
     */
    static String HTTPS = "https://", deDomain = ".de/", comDomain = ".com/",
            infoDomain = ".info/", orgDomain = ".org/";
    static String www = HTTPS + "www.";
    static String fddbSite = "fddb",
            eanSucheSite = concat("ea", "n-s", "uche"),
            eansucheSite = concat("ea", "nsu", "che"),
            gtinSucheSite = concat("gti", "nsu", "che"),
            ean1Site = "ean1",
            wikifitSite = concat("wi", "kif", "it"),
            opengtindbSite = concat("op", "eng", "tin"),
            opengtindbDbSite = opengtindbSite + "db",
            pharma24Site = concat("pha", "rma", "24"),
            medpexSite = concat("me", "dp", "ex"),
            barcodeSpiderSite = concat("barc", "odes", "pider"),
            spiderSite = concat("sp", "id", "er");

    /**
     * Joins three parts into one string; the site-name fields are built with it.
     */
    private static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static boolean isNotKeyInput() {
        return !keyInputActive;
    }

    public static String normalizeCode(String co) {
        if (co.startsWith("acme://qr/")) {
            return DataTable.longToString(2871000000000L + DataTable.parseLong(co.substring(10)));
        }
        if (co.startsWith("delta://qr/")) {
            return DataTable.longToString(2872000000000L + DataTable.parseLong(co.substring(11)));
        }
        if (co.startsWith("delta://akt/")) {
            return decodeUrl(co.substring(12));
        }
        if (Vorrat.longQrEnabled && co.length() > 14) {
            long l = DataTable.parseLong(co);
            if (l >= 281474976710656L && l <= 36310271995674623L) {
                return "" + (DataTable.parseLong(co) + 72057594037927936L);
            }
        }
        return co;
    }

    /**
     * Sets Vorrat.scanStarted, then opens either an app that handles the ZXing SCAN intent,
     * through a chooser, or the built-in scanner activity. The external scanner gets barcode
     * options only when any-code mode is off, and a missing handler only shows a toast.
     */
    public static void startScan(Activity activity) {
        Vorrat.scanStarted = true;
        if (Vorrat.useExternalScanner) {
            Intent ii = new Intent("com.google.zxing.client.android.SCAN");
            if (!Vorrat.acceptAnyCode) {
                ActivityResults.configure(ii, ActivityResults.optionsBarcode);
            }
            try {
                // Request-Code des ZXing-Scanners
                activity.startActivityForResult(Intent.createChooser(ii,
                        activity.getString(R.string.chooseScanApp)), 49374);
            } catch (ActivityNotFoundException anfe) {
                ToastHelper.showTextRes(activity, R.string.mbToastNoABScanner);
            }
        } else {
            // Clears any leftover pending scan before the built-in scanner starts, so an old value
            // is not taken as the new result.
            Vorrat.scanPending = false;
            Vorrat.pendingScan = "";
            launchScanner(activity, activity_barcodescanner.class);
        }
    }

    /**
     * Free-text options allow any code, barcode options limit the scanner to barcodes. The camera
     * id is passed only when it is 0 or more, so a negative value leaves the choice to the
     * scanner. FLAG_ACTIVITY_CLEAR_TOP reuses a scanner activity that is already on the stack.
     */
    private static void launchScanner(Activity activity, Class<?> cl) {
        Intent i = new Intent(activity, cl);
        if (Vorrat.acceptAnyCode) {
            ActivityResults.configure(i, ActivityResults.optionsFreeText);
        } else {
            ActivityResults.configure(i, ActivityResults.optionsBarcode);
        }
        if (Vorrat.cameraId >= 0) {
            i.putExtra("SCAN_CAMERA_ID", Vorrat.cameraId);
        }
        if (Vorrat.flash) {
            i.putExtra("key_use_flash", true);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    /**
     * encodingSet becomes true for any non-empty charset name, so setEncoding("") means no charset
     * is forced.
     */
    private static void setEncoding(String enc) {
        encoding = enc;
        encodingSet = !enc.isEmpty();
    }

    /**
     * Parses the page fetched for the current step. It returns null when the lookup ends without a
     * name, "" when buildUrl must be called again for the next URL, and the name when one is
     * final. A parse that finds nothing still advances step, so the next buildUrl moves on to the
     * following site.
     */
    public static String processScanResult(Context act, String da) {
        // setPage resets the cursor first, so every parser starts at the top of this page, or
        // fails at once when the page is empty or "no response".
        setPage(da);
        switch (step) {
            case -1: // Antwort des eigenen Servers
                // An empty reply from the own server, or one starting with "-", means there is no
                // name and no search is wanted.
                if (da == null || da.isEmpty() || da.startsWith("-")) {
                    return null;
                }
                // Only the first line counts. A single field is the stored name and is returned
                // directly. Several fields, such as "0|1|-1", enable the steps whose value is from
                // 0 to Vorrat.maxSearchLevel.
                String[] data = da.split("\n")[0].split("[|]");
                if (data.length == 1) {
                    pageText = null;
                    return data[0];
                } else {
                    long barcode = DataTable.parseLong(query);
                    // Codes from 2000000000000 to 2999999999999 are never searched on external
                    // sites.
                    if (barcode >= 2000000000000L && barcode <= 2999999999999L) {
                        return null;
                    }
                    ToastHelper.showTextRes(act, R.string.mbTrySearchPage);
                    // stepCodes is grown when the server lists more steps than it can hold, so
                    // stepCodes[step] stays in range for the later steps.
                    if (stepCodes.length < data.length) {
                        stepCodes = Arrays.copyOf(stepCodes, data.length);
                    }
                    markEnabled(data);
                    // Moves step from -1 to 0, so the next buildUrl starts at the first enabled
                    // site.
                    step++;
                }
                break;
            case 0: // fddb.info bzw. PZN-Suche
                // Each site step first records the agent index used for this download, then
                // increments step before parsing, so a failed parse goes on to the next site.
                stepCodes[step] = DownloadFragment.agentIndex;
                step++;
                // For a PZN only this step runs: a product name ends the search, and no name
                // returns null, because buildUrl offers no other site for a PZN.
                if (Vorrat.codeIsPzn) {
                    result = parseContentColumn();
                    if (!result.isEmpty()) {
                        step = 999;
                        resultKind = "pznsuche";
                    } else {
                        return null;
                    }
                } else {
                    result = parseFddbHeadline();
                    if (!result.isEmpty()) {
                        resultKind = fddbSite;
                        step = 999;
                    }
                }
                break;
            case 1: // ean-suche.de
                // A PZN is not searched on this site, so the lookup ends here.
                if (Vorrat.codeIsPzn) {
                    return null;
                }
                stepCodes[step] = DownloadFragment.agentIndex;
                step++;
                result = parseProductName();
                if (!result.isEmpty()) {
                    resultKind = eansucheSite;
                    step = 999;
                }
                break;
            case 2: // gtinsuche.de
                stepCodes[step] = DownloadFragment.agentIndex;
                step++;
                result = parseResultHeading();
                if (!result.isEmpty()) {
                    resultKind = gtinSucheSite;
                    step = 999;
                }
                break;
            case 3: // ean1.de
                stepCodes[step] = DownloadFragment.agentIndex;
                step++;
                result = parseProductResult();
                if (!result.isEmpty()) {
                    resultKind = ean1Site;
                    step = 999;
                }
                break;
            case 4:
                break;
            case 5: // barcodespider.com
                stepCodes[step] = DownloadFragment.agentIndex;
                step++;
                result = parseBoxAdv();
                if (!result.isEmpty()) {
                    resultKind = spiderSite;
                    step = 999;
                }
                break;
            case 6:
                break;
            case 7: // opengtindb.org
                stepCodes[step] = DownloadFragment.agentIndex;
                step++;
                result = parseOpenGtinDb();
                if (!result.isEmpty()) {
                    resultKind = opengtindbSite;
                    step = 999;
                }
                break;
            // Reached after the registration request built by buildUrl; the reply is ignored and
            // the name kept in result is returned.
            case 999:
                Analytics.track(94);
                return result;
            default:
                return null;
        }
        // Drops the page text so a large page is not kept between steps.
        pageText = null;
        return "";
    }

    /**
     * Takes a name typed by the user. Setting step to 999 makes the next buildUrl register it with
     * the kind "manuell".
     */
    public static void setManualResult(String tab, String code) {
        step = 999;
        resultKind = "manuell";
        result = code;
        Analytics.track(95);
    }

    /**
     * Moves scanPos just past the next occurrence of token at or after the cursor. It fails,
     * leaving scanPos as it is, when the page is unusable (scanPos -1) or token does not occur.
     * Because the parsers chain these calls, each marker must come after the previous one on the
     * page.
     */
    private static boolean advanceTo(String token) {
        if (scanPos >= 0) {
            int found = pageText.indexOf(token, scanPos);
            if (found >= 0) {
                // Only the first match on a fresh page is logged, showing the page from that point
                // on.
                if (scanPos == 0) {
                    if (TableStore.debug) {
                        Logger.debug("bc", "Suchstart : " + pageText.substring(found));
                    }
                }
                scanPos = found + token.length();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each parseX method follows a fixed marker path for one site and returns the trimmed,
     * entity-decoded text, or "" when any marker is missing or the text is rejected by
     * extractUntil.
     */
    private static String parseProductName() {
        if (advanceTo("Produktbezeichnung f&uuml;r ")) {
            if (advanceTo("<a href=\"/")) {
                if (advanceTo("\" target=_blank")) {
                    if (advanceTo(">")) {
                        if (extractUntil("</a>")) {
                            return finishResult();
                        }
                    }
                }
            }
        }
        return "";
    }

    private static String parseFddbHeadline() {
        if (advanceTo("<h1 id='fddb-headline1'>")) {
            if (extractUntil("</h1>")) {
                return finishResult();
            }
        }
        return "";
    }

    private static String parseResultHeading() {
        if (advanceTo("<div id=\"result\">")) {
            if (advanceTo("<h4>")) {
                if (extractUntil("</h4>")) {
                    return finishResult();
                }
            }
        }
        return "";
    }

    private static String parseContentColumn() {
        if (advanceTo("<div id=\"contentColumn\">")) {
            if (advanceTo("data-tracking-product-name=\"")) {
                if (extractUntil("\" data-tracking-main-category-code")) {
                    return finishResult();
                }
            }
        }
        return "";
    }

    private static String parseBoxAdv() {
        if (advanceTo("<div class=\"box-adv\">")) {
            if (advanceTo("<div class=\"box\">")) {
                if (advanceTo("<h1>")) {
                    if (advanceTo("<h2>")) {
                        if (extractUntil("</h2>")) {
                            return finishResult();
                        }
                    }
                }
            }
        }
        return "";
    }

    private static String parseProductResult() {
        if (advanceTo("Ergebnis Ihrer Anfrage")) {
            if (advanceTo("<b>Produkt-Beschreibung</b>")) {
                if (advanceTo("<td><img src=")) {
                    if (advanceTo("/eans/")) {
                        if (extractUntil(".png")) {
                            // The code shown in the image path must equal the code being looked
                            // up, so a page about another product is not taken.
                            if (extracted.equals(query)) {
                                if (advanceTo("<td>")) {
                                    if (extractUntil("<br/>")) {
                                        return finishResult();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * The name is the value of a hidden form field that follows the site's own search form.
     */
    private static String parseOpenGtinDb() {
        if (advanceTo("<FORM ACTION=\"" + HTTPS + opengtindbDbSite + ".org/index.php\" METHOD=\"post\">")) {
            if (advanceTo("<INPUT TYPE=HIDDEN NAME=\"fullname\" VALUE=\"")) {
                if (extractUntil("\">")) {
                    return finishResult();
                }
            }
        }
        return "";
    }

    /**
     * liest den Text ab der aktuellen Position bis endToken (ohne umgebende Leerzeichen);
     * liefert true, wenn dabei ein brauchbarer Text gefunden wurde
     */
    private static boolean extractUntil(String endToken) {
        // Skips leading blanks, tabs and line breaks so start points at the first visible
        // character.
        int start = scanPos;
        while (true) {
            char ch = pageText.charAt(start);
            if (ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r') {
                break;
            }
            start++;
        }
        int end = pageText.indexOf(endToken, start);
        if (end >= 0) {
            // The cursor moves past the end token before the trailing whitespace is cut, so a
            // later advanceTo continues after it.
            scanPos = end + endToken.length();
            while (end > start) {
                char ch = pageText.charAt(end - 1);
                if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
                    end--;
                } else {
                    break;
                }
            }
            extracted = pageText.substring(start, end);
            // Rejects empty text, leftover markup, and a search-results heading. Entities are
            // decoded only after this check, so "&lt;" passes and becomes "<". Example: "  Milch
            // &amp; Honig \n</h1>" gives "Milch & Honig".
            if (extracted.isEmpty() || extracted.contains("<") || extracted.contains(">") || extracted.contains("Suchergebnis")) {
                return false;
            }
            extracted = HtmlEntityDecoder.decode(extracted);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Frees the page and rejects text containing "o response rec", so a "no response" notice is
     * never taken as a product name.
     */
    private static String finishResult() {
        if (TableStore.debug) {
            Logger.debug("bc", "URL-Ergebnis= '" + extracted + "'");
        }
        pageText = null;

        if (extracted.contains("o response rec")) {
            return "";
        } else {
            return extracted;
        }
    }

    /**
     * Always returns true so handleKeyEvent can return its value as "key consumed".
     */
    private static boolean appendKey(char keyCode) {
        keyBuffer += keyCode;
        if (TableStore.debug) {
            Logger.debug("bc", "keyb " + keyCode + " (" + (int) keyCode + ")");
        }
        return true;
    }

    public static String normalizeInput(String s) {
        return TableStore.sanitize(s);
    }

    /**
     * Turns the display form from formatCode back into the stored number. For example, "ACME 42"
     * gives 2871000000000 + 42 = "2871000000042". A plain number longer than 14 characters in the
     * long-QR range gets the fixed offset added. Any other text is returned unchanged.
     */
    public static String normalizeNumber(String tab) {
        // Partner-Nummer: 2871 voranstellen
        if (tab.startsWith("ACME ")) {
            return "" + (2871000000000L + DataTable.parseLong(tab.substring(5)));
        }
        if (tab.startsWith("delta ")) {
            return "" + (2872000000000L + DataTable.parseLong(tab.substring(6)));
        }
        if (Vorrat.longQrEnabled && tab.length() > 14) {
            long l = DataTable.parseLong(tab);
            if (l >= 281474976710656L && l <= 36310271995674623L) {
                return "" + (l + 72057594037927936L);
            }
        }
        return tab;
    }

    /**
     * Decodes %XX escapes and maps German umlauts and ß given either as a two-byte UTF-8 escape
     * pair or as a single Latin-1 character. For example, "%C3%A4" reads 0xC3 from the first
     * escape, sees the second escape give 0xA4, and yields 'ä'. An escape is decoded only when its
     * first hex digit is above zero, so "%0A" stays as it is.
     */
    private static String decodeUrl(String p) {
        int l = p.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l; i++) {
            char s = p.charAt(i);
            if (s == '%' && i + 2 < l) {
                if (hexDigit(p.charAt(i + 1)) > 0 && hexDigit(p.charAt(i + 2)) >= 0) {
                    s = (char) (hexDigit(p.charAt(i + 1)) * 16 + hexDigit(p.charAt(i + 2)));
                    i += 2;
                }
            }
            switch (s) {
                //Umlaute in UTF-8 gecoded
                case 0xc3:
                    // Handles the second byte of a UTF-8 pair. i is advanced past it only for the
                    // listed umlauts. Any other second byte turns the lead byte into '?' and
                    // leaves the second escape to be decoded on its own.
                    if (i + 3 < l && p.charAt(i + 1) == '%' && hexDigit(p.charAt(i + 2)) > 0 && hexDigit(p.charAt(i + 3)) >= 0) {
                        s = (char) (hexDigit(p.charAt(i + 2)) * 16 + hexDigit(p.charAt(i + 3)));
                        switch (s) {
                            case 0x84:
                                s = 'Ä';
                                i = i + 3;
                                break;
                            case 0x96:
                                s = 'Ö';
                                i = i + 3;
                                break;
                            case 0x9c:
                                s = 'Ü';
                                i = i + 3;
                                break;
                            case 0x9f:
                                s = 'ß';
                                i = i + 3;
                                break;
                            case 0xa4:
                                s = 'ä';
                                i = i + 3;
                                break;
                            case 0xb6:
                                s = 'ö';
                                i = i + 3;
                                break;
                            case 0xbc:
                                s = 'ü';
                                i = i + 3;
                                break;
                            default:
                                s = '?';
                        }
                    }
                    break;
                //Umlaute direkt im URL
                case 0xc4:
                    s = 'Ä';
                    break;
                case 0xd6:
                    s = 'Ö';
                    break;
                case 0xdc:
                    s = 'Ü';
                    break;
                case 0xdf:
                    s = 'ß';
                    break;
                case 0xe4:
                    s = 'ä';
                    break;
                case 0xf6:
                    s = 'ö';
                    break;
                case 0xfc:
                    s = 'ü';
                    break;

                default:
                    break;
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Returns the value 0 to 15 of a hex digit in either case, or -1 for any other character.
     */
    private static int hexDigit(char c) {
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
                return (int) c - 48;
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
                return (int) c - 65 + 10;
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                return (int) c - 97 + 10;
            default:
                break;
        }
        return -1;
    }

    /**
     * Prüfung auf gültige Strichcode-Nummer und Setzen der Kennung gleichzeitig
     */
    public static boolean isValidCode(String number) {
        // All kind flags are cleared first, so flags from an earlier code never carry over, even
        // when false is returned.
        Vorrat.codeNegative = false;
        Vorrat.codeIsPzn = false;
        Vorrat.codeIsLongQr = false;
        Vorrat.codeIsPartner = false;
        Vorrat.codeIsOwn = false;
        Vorrat.codeIsAction = false;
        if (number == null || number.isEmpty()) {
            return false;
        }
        number = number.trim();

        if (number.startsWith("acme://qr/")) {
            Vorrat.markPartnerCode();
            number = number.substring(10);
            Vorrat.codeIsPartner = true;
        }

        if (number.startsWith("delta://qr/")) {
            number = number.substring(11);
            Vorrat.codeIsOwn = true;
        }

        // An action link is accepted as soon as its prefix matches; its payload is not checked
        // here.
        if (number.startsWith("delta://akt/")) {
            number.substring(12);
            Vorrat.codeIsAction = true;
            return true;
        }

        long numberLong = DataTable.parseLong(number);
        // A long-QR number is accepted before any checksum test.
        if (Vorrat.longQrEnabled && numberLong >= 281474976710656L && numberLong <= 36310271995674623L) {
            Vorrat.codeIsLongQr = true;
            return true;
        }

        int checksum = 0;
        // Prefixed partner and own codes are moved into their number ranges, so the range tests
        // below accept them.
        if (Vorrat.codeIsPartner) {
            numberLong += 2871000000000L;
        } else {
            if (Vorrat.codeIsOwn) {
                numberLong += 2872000000000L;
            } else {
                // PZNs are entered as negative numbers. With 8 or 9 characters including the sign,
                // the last digit must equal the sum of the other digits weighted 7, 6, 5 ... from
                // the right, modulo 11. For example, "-12345678" gives 1*1 + 2*2 + ... + 7*7 =
                // 140, and 140 % 11 = 8, so it is a PZN.
                if (numberLong < -16L) {
                    numberLong = -numberLong;
                    if (numberLong < 100000000) {
                        // PZN mit Prüfziffer (Modulo 11)
                        if (number.length() > 7 && number.length() < 10) {
                            int ziffer;
                            int stelle = 7;
                            ziffer = (int) numberLong % 10;
                            numberLong = numberLong / 10;
                            while (numberLong > 0) {
                                checksum += (int) (numberLong % 10) * stelle;
                                numberLong = numberLong / 10;
                                stelle--;
                            }
                            if (checksum % 11 == ziffer) {
                                Vorrat.codeIsPzn = true;
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Bare numbers inside the partner, own or shifted long-QR ranges are accepted without a
        // checksum and flagged by kind.
        if (numberLong > 2871000000000L && numberLong - 2871000000000L < 1000000000L) {
            Vorrat.codeIsPartner = true;
            return true;
        }

        if (numberLong > 2872000000000L && numberLong - 2872000000000L < 1000000000L) {
            Vorrat.codeIsOwn = true;
            return true;
        }

        if (numberLong > 72057594037927936L && numberLong - 72057594037927936L <= 36310271995674623L) {
            Vorrat.codeIsLongQr = true;
            return true;
        }

        // EAN/GTIN-Prüfziffer
        if (numberLong > 999999L && numberLong <= 99999999999999L) {
            while (numberLong > 0) {
                checksum += (int) (numberLong % 10) + (int) ((numberLong / 10) % 10) * 3;
                numberLong = numberLong / 100;
            }
            if (checksum % 10 == 0) {
                return true;
            }
        }

        // In any-code mode every non-empty input passes, and a negative number is flagged through
        // codeNegative.
        if (Vorrat.acceptAnyCode) {
            if (numberLong < 0) {
                Vorrat.codeNegative = true;
            }
            return true;
        }

        return false;
    }

    /**
     * Prepares pageText for the parsers. A null, empty or "no respons…" page sets scanPos to -1,
     * so every advanceTo fails and each parser returns "".
     */
    private static void setPage(String c) {
        pageText = c;
        extracted = "";
        if (c == null || c.isEmpty()) {
            scanPos = -1;
            return;
        }
        if (pageText.length() > 9 && pageText.substring(0, 10).equalsIgnoreCase("no respons")) {
            scanPos = -1;
        } else {
            scanPos = 0;
        }
    }

    /**
     * Builds an own-server URL with the session identifier and a value cid derived from both
     * numbers. For example, with cidModulus 100, bc 4006381333931 and identifier 12345, cid = (31
     * + 1) * (45 + 1) = 1472. Numbers below -16 are made positive first.
     */
    private static String buildRequestUrl(String fld, String bc) {
        long bcNumber = DataTable.parseLong(bc);
        if (bcNumber < -16) {
            bcNumber = -bcNumber;
        }
        long cid = (bcNumber % Vorrat.cidModulus + 1L)
                * (DataTable.parseInt(VariableStore.identifier) % Vorrat.cidModulus + 1L);
        return VariableStore.buildUrl(fld) + "&sess=" + VariableStore.identifier + "&bc=" + bc + "&cid=" + cid;
    }

    /**
     * Looks the code up in the local tables, first ProductItem.database column 14 and then
     * Article.repository column 15. It returns the first non-empty name, or "" if there is none.
     * Resetting step to -1 means the next buildUrl starts with the own-server query.
     */
    public static String findLocal(String bc) {
        step = -1;
        int i = ProductItem.database.indexOfValue(14, bc);
        if (i >= 0) {
            ProductItem pi = new ProductItem(i);
            if (!pi.getName().isEmpty()) {
                if (TableStore.debug) {
                    Logger.debug("bc", "vorrat-" + i + " : " + pi.getName());
                }
                return pi.getName();
            }
        }
        i = Article.repository.indexOfValue(15, bc);
        if (i >= 0) {
            Article pi = new Article(i);
            if (!pi.getName().isEmpty()) {
                if (TableStore.debug) {
                    Logger.debug("bc", "produkt-" + i + " : " + pi.getName());
                }
                return pi.getName();
            }
        }
        return "";
    }

    /**
     * Turns a stored number into its display form, the reverse of normalizeNumber. For example,
     * 2871000000042 gives "ACME 42". In long-QR mode a number above the offset, up to offset +
     * 36310271995674623, is shown with the offset removed.
     */
    public static String formatCode(String code0) {
        long l = DataTable.parseLong(code0);
        if (l >= 2871000000000L && l <= 2871999999999L) {
            return "ACME " + l % 1000000000;
        } else if (l >= 2872000000000L && l <= 2872999999999L) {
            return "delta " + l % 1000000000;
        } else if (Vorrat.longQrEnabled && l > 72057594037927936L && l <= 108367866033602559L) {
            return "" + (l - 72057594037927936L);
        } else {
            return code0;
        }
    }

    /**
     * Hands out the collected keystrokes, empties the buffer and ends capture, so each scan is
     * returned only once.
     */
    public static String takeKeyBuffer() {
        String buffer = keyBuffer;
        keyBuffer = "";
        keyInputActive = false;
        return buffer;
    }

    /**
     * Liefert die nächste Abfrage-URL zum Barcode oder null, wenn keine (weitere) Abfrage nötig ist.
     */
    public static String buildUrl(String bc) {
        // Every call first clears the site-search state and keeps bc as query, which
        // processScanResult uses for its checks.
        searchActive = false;
        baseUrl = "";
        DownloadFragment.randomAgent = false;
        query = bc;
        if (stepCodes == null) {
            stepCodes = new int[9];
        }
        if (step == -1) {
            long numberLong = DataTable.parseLong(bc);
            // Special ranges, raw long-QR numbers and shifted long-QR numbers are never sent to
            // the server, so null ends the lookup at once.
            if (numberLong >= 2870087000000L && numberLong <= 2879087999999L) {
                return null;
            }
            if (numberLong >= 281474976710656L && numberLong <= 36310271995674623L) {
                return null;
            }
            if (numberLong > 72057594037927936L) {
                return null;
            }
            urlRequested = false;
            setEncoding("");
            Analytics.track(93, "0");
            return buildRequestUrl("barcode", bc);
        }

        if (step == 999) {
            long numberLong = DataTable.parseLong(bc);
            if (numberLong >= 2870087000000L && numberLong <= 2879087999999L) {
                return null;
            }
            urlRequested = false;
            setEncoding("");
            // Registers the name found, encoded as UTF-8, together with its source kind.
            return buildRequestUrl("bcneu", bc) + "&kennung=" + resultKind + "&name=" + Utf8Codec.toUtf8(result);
        }

        searchActive = true;
        DownloadFragment.randomAgent = true;
        timeoutMs = 2000;
        // Skips disabled steps and steps that have no site, and returns the URL for the first
        // enabled one. When none is left, step goes back to -1 and null is returned.
        while (step < stepEnabled.length) {
            if (stepEnabled[step]) {
                Analytics.track(93, "" + (step + 1));
                // A PZN is searched only at step 0 on a dedicated site, with a fresh agent and no
                // cookies. substring(1) drops the minus sign that a PZN carries in isValidCode.
                if (Vorrat.codeIsPzn) {
                    timeoutMs = 8000;
                    if (step != 0) {
                        step = -1;
                        return null;
                    }
                    DownloadFragment.agentIndex = -1;
                    DownloadFragment.rotateAgent = true;
                    DownloadFragment.cookies = null;

                    baseUrl = www + medpexSite + deDomain;
                    String ru = baseUrl + ("/search.do?method=similarity&sort=&filter=&q=") + bc.substring(1);
                    setEncoding("ISO-8859-15");
                    urlRequested = true;
                    return ru;
                }

                DownloadFragment.cookies = null;

                // Reuses the agent index stored for this step, so a repeated search of the step
                // uses the same agent.
                DownloadFragment.agentIndex = stepCodes[step];
                if (step == 0) { // fddb.info
                    baseUrl = HTTPS + fddbSite + infoDomain;
                    String ru = baseUrl + "db/de/suche/?udd=0&cat=site-de&search=" + bc;
                    setEncoding("ISO-8859-1");
                    urlRequested = true;
                    return ru;
                }
                if (step == 1) { // ean-suche.de
                    baseUrl = www + eanSucheSite + deDomain;
                    String ru = baseUrl + "?q=" + bc;
                    setEncoding("");
                    urlRequested = true;
                    return ru;
                }
                if (step == 2) { // gtinsuche.de
                    baseUrl = www + gtinSucheSite + deDomain;
                    String ru = baseUrl + "detail?ean=" + bc;
                    setEncoding("");
                    urlRequested = true;
                    return ru;
                }
                if (step == 3) { // ean1.de
                    baseUrl = www + ean1Site + deDomain;
                    String ru = baseUrl + bc + ".html";
                    setEncoding("");
                    urlRequested = true;
                    return ru;
                }

                if (step == 5) { // barcodespider.com
                    baseUrl = www + barcodeSpiderSite + comDomain;
                    String ru = baseUrl + bc;
                    setEncoding("");
                    urlRequested = true;
                    return ru;
                }

                if (step == 7) { // opengtindb.org
                    baseUrl = www + opengtindbDbSite + orgDomain;
                    timeoutMs = 7000;
                    String ru = baseUrl + "index.php?cmd=ean1&SID=&ean=" + bc;
                    setEncoding("ISO-8859-1");
                    urlRequested = false;
                    return ru;
                }
            }

            step++;
        }
        step = -1;
        return null;
    }

    /**
     * Rebuilds stepEnabled with one entry per field. A field is enabled when its number is from 0
     * to Vorrat.maxSearchLevel, so a negative entry such as "-1" keeps that step off.
     */
    private static void markEnabled(String[] t) {
        stepEnabled = new boolean[t.length];
        for (int i = 0; i < t.length; i++) {
            int cat = DataTable.parseInt(t[i]);
            if (cat >= 0 && cat <= Vorrat.maxSearchLevel) {
                stepEnabled[i] = true;
            }
        }
    }

    /**
     * True for -1, for shifted long-QR numbers and for the range 2870087000000 to 2879087999999,
     * the same ranges buildUrl keeps away from the server.
     */
    public static boolean isSpecialCode(String alpha) {
        long numberLong = DataTable.parseLong(alpha);
        // Ausnahme: Barcode -1
        if (numberLong == -1) {
            return true;
        }
        if (numberLong > 72057594037927936L) {
            return true;
        }
        return (numberLong >= 2870087000000L && numberLong <= 2879087999999L);
    }

    /**
     * Collects a keyboard-style scanner's keystrokes. When capture is on, digits and minus are
     * appended, TAB ends capture, and separator keys end it unless any-code mode appends their
     * printable character. When capture is off, backslash or F9 to F12 start it with an empty
     * buffer, but only while the key scanner is enabled and not paused. The return value tells
     * whether the key was consumed.
     */
    public static boolean handleKeyEvent(int code, KeyEvent keyEvent) {
        if (keyInputActive) {
            if (TableStore.debug) {
                Logger.verbose("bc", "keyCode " + code);
            }
            switch (code) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    return appendKey((char) ('0' + (code - KeyEvent.KEYCODE_0)));
                case KeyEvent.KEYCODE_MINUS:
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    return appendKey('-');

                case KeyEvent.KEYCODE_TAB:
                    keyInputActive = false;
                    if (TableStore.debug) {
                        Logger.debug("bc", "bc-TAB");
                    }
                    return true;

                case KeyEvent.KEYCODE_NUMPAD_0:
                case KeyEvent.KEYCODE_NUMPAD_1:
                case KeyEvent.KEYCODE_NUMPAD_2:
                case KeyEvent.KEYCODE_NUMPAD_3:
                case KeyEvent.KEYCODE_NUMPAD_4:
                case KeyEvent.KEYCODE_NUMPAD_5:
                case KeyEvent.KEYCODE_NUMPAD_6:
                case KeyEvent.KEYCODE_NUMPAD_7:
                case KeyEvent.KEYCODE_NUMPAD_8:
                case KeyEvent.KEYCODE_NUMPAD_9:
                    return appendKey((char) ('0' + (code - KeyEvent.KEYCODE_NUMPAD_0)));
                case KeyEvent.KEYCODE_COMMA:
                case KeyEvent.KEYCODE_PERIOD:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                case KeyEvent.KEYCODE_NUMPAD_COMMA:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    if (Vorrat.acceptAnyCode) {
                        int c = keyEvent.getUnicodeChar();
                        // Dead keys (COMBINING_ACCENT), keys without a char and control chars are not appended.
                        if (c >= ' ' && (c & KeyCharacterMap.COMBINING_ACCENT) == 0) {
                            return appendKey((char) c);
                        }
                    }
                    keyInputActive = false;
                    if (TableStore.debug) {
                        Logger.debug("bc", "bc-Term");
                    }
                    return true;
                default:
                    // In any-code mode any key that produces a character is appended. Otherwise
                    // capture ends and false lets the key reach normal handling.
                    if (Vorrat.acceptAnyCode) {
                        int c = keyEvent.getUnicodeChar();
                        if (c != 0 && (c & KeyCharacterMap.COMBINING_ACCENT) == 0) {
                            return appendKey((char) c);
                        }
                    }
                    keyInputActive = false;
                    return false;

            }

        } else if (Vorrat.keyScannerEnabled && !Vorrat.keyScannerPaused) {
            switch (code) {
                case KeyEvent.KEYCODE_BACKSLASH:
                case KeyEvent.KEYCODE_F9:
                case KeyEvent.KEYCODE_F10:
                case KeyEvent.KEYCODE_F11:
                case KeyEvent.KEYCODE_F12:
                    keyInputActive = true;
                    keyBuffer = "";
                    if (TableStore.debug) {
                        Logger.debug("bc", "bc-aktiv");
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Stops capture and empties the buffer without returning it.
     */
    public static void reset() {
        keyInputActive = false;
        keyBuffer = "";
    }

    /**
     * True when countMissing returns 0, which happens once the count reaches the limit or when
     * Article.repository is null.
     */
    private static boolean isExhausted(int d) {
        return countMissing(d) < 1;
    }

    /**
     * Counts stored codes outside the partner range and returns how many are left before the limit
     * of desiredFreeCount + 20, or 0 once it is reached. For example, desiredFreeCount 5 with 12
     * counted codes returns 13. It walks the repository with findFrom on column 15, moving one row
     * past each hit.
     */
    public static int countMissing(int desiredFreeCount) {
        if (Article.repository == null) {
            return 0;
        }
        int found = 0;
        int spos = 0;
        while (true) {
            spos = Article.repository.findFrom(15, spos);
            if (spos >= 0) {
                long l = DataTable.parseLong(Article.repository.getField(spos, 15));
                // Partner-Nummern werden nicht mitgezählt
                if (l < 2871000000000L || l > 2871999999999L) {
                    found++;
                    if (found >= desiredFreeCount + 20) {
                        return 0;
                    }
                }
            } else {
                return desiredFreeCount + 20 - found;
            }
            spos++;
        }
    }

    /**
     * Within-limit state stays false once lost: it becomes true again only when
     * VariableStore.active or Vorrat.unlimited is set. Otherwise it is only checked while it is
     * still true.
     */
    public static boolean refreshActive(int reserve) {
        if (VariableStore.active || Vorrat.unlimited) {
            Vorrat.withinLimit = true;
        } else if (Vorrat.withinLimit) {
            if (isExhausted(reserve)) {
                Vorrat.withinLimit = false;
            }
        }
        return Vorrat.withinLimit;
    }

    /**
     * Checks the limit with no reserve, so 20 counted codes end it.
     */
    public static boolean isActiveNow() {
        return refreshActive(0);
    }

}
