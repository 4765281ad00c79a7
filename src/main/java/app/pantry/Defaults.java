/*
 * Turns free-form date input into a Calendar date, and converts dates between the compact storage
 * text and the locale-dependent display text. A constructor given text starts the calendar at the
 * current moment, widens the year range if Vorrat.wideDateRange is set, then calls parseInput.
 * parseInput moves the date forward by a "+"-prefixed or suffixed amount, jumps to a month's last
 * day for an "E" prefix, or reads day, month and year from a digit run or from separated numbers.
 * Parts that are left out are filled in so the date does not fall before today. Any rejection
 * clears valid, which callers check through isValid. The static conversions share displayFormat,
 * so initFormats or a constructor has to run before them.
 */
package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.Vorrat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Defaults
{

  /**
   * Storage text is eight digits with the year first, so 15 March 2025 is stored as "20250315" and
   * stored dates sort as plain strings.
   */
  public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
  public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
  /**
   * Built once by ensureFormats from the resource that VariableStore.australia selects.
   * toDisplayFormat, formatMillis and toStorageFormat call it directly, so it must already exist
   * when they run. It is not rebuilt if the flag changes later.
   */
  private static SimpleDateFormat displayFormat = null;

  private Calendar calendar;
  private Context context;
  private boolean valid;
  /**
   * With the default range, four-digit years run from 2019 to 2050 and two-digit years from 19 to
   * 50, so "25" becomes 2025 and "55" is rejected.
   */
  private int minYear = 2019, maxYear = 2050, minYearTwoDigit = minYear % 100, maxYearTwoDigit = maxYear % 100;
  private boolean allowFuture = true;
  private int position = 0;
  private char currentChar;

  /**
   * These helpers pick decimal digit fields out of a packed number. For 20250315,
   * inFourDigitYearRange sees 2025, inMonthFieldRange sees 3 and inDayFieldRange sees 15. For
   * 15032025, inCenturyRange sees 15, inYearFieldRange sees 3 and inLastFourDigitsRange sees 2025.
   */
  private boolean inCenturyRange(int n, int min, int max) {
    int c = (n / 1000000) % 100;
    return c >= min && c <= max;
  }

  private boolean inYearFieldRange(int n, int min, int max) {
    int c = (n / 10000) % 100;
    return c >= min && c <= max;
  }

  private boolean inMonthFieldRange(int n, int min, int max) {
    int c = (n / 100) % 100;
    return c >= min && c <= max;
  }

  private boolean inDayFieldRange(int n, int min, int max) {
    int c = n % 100;
    return c >= min && c <= max;
  }

  private boolean inFourDigitYearRange(int n, int min, int max) {
    int c = (n / 10000) % 10000;
    return c >= min && c <= max;
  }

  private boolean inLastFourDigitsRange(int n, int min, int max) {
    int c = n % 10000;
    return c >= min && c <= max;
  }

  /**
   * Widens four-digit years to 1900–2199 and two-digit years to 0–99. It is used for wideDateRange
   * and for input that starts with '!'.
   */
  private void resetRange() {
    allowFuture = true;
    minYear = 1900;
    maxYear = 2199;
    minYearTwoDigit = 0;
    maxYearTwoDigit = 99;
  }

  // Beginnt der Text nicht mit einer ASCII-Ziffer, wird jedes Zeichen ueber seine unteren 4 Bit
  // in eine ASCII-Ziffer umgesetzt und '?' angehaengt
  private static String maskUnknownDigits(String s) {
    int n = s.length();
    if (n > 0 && (s.charAt(0) > '9')) {
      StringBuilder sb = new StringBuilder(n + 1);
      for (int i = 0; i < n; i++)
        sb.append((char) ('0' | ((int) s.charAt(i) & 0b1111)));
      return sb.append('?').toString();
    }
    return s;
  }

  public static String toDisplayFormat(String storageText) {

    if (storageText == null || storageText.isEmpty()) {
      return "";
    }

    try {
      return maskUnknownDigits(displayFormat.format(dateFormat.parse(storageText)));
    }
    catch (ParseException ex) {
      Logger.debug("Datum", "nicht erkannt : " + storageText + " -> ");
    }
    return "";
  }

  public static String formatMillis(Long millis) {
    return displayFormat.format(millis);
  }

  public static String toStorageFormat(String displayText) {
    String t = "";

    if (displayText != null && !displayText.isEmpty()) {
      try {
        t = maskUnknownDigits(dateFormat.format(displayFormat.parse(displayText)));
      }
      catch (ParseException ex) {
        Logger.debug("Datum", "nicht erkannt : " + displayText + " -> ");
      }

      // A stored text starting with "00" gets "20" instead, so "00250315" becomes "20250315".
      if (t.startsWith("00")) {
        t = "20" + t.substring(2);
      }
    }
    return t;
  }

  public static String today() {
    return maskUnknownDigits(dateFormat.format(Calendar.getInstance().getTime()));
  }

  public static String daysFromNow(int days) {
    // Steps are fixed 24-hour spans of 86,400,000 ms, so days = 2 adds 172,800,000 ms and a
    // negative value goes back in time.
    return maskUnknownDigits(dateFormat.format(Calendar.getInstance().getTime().getTime() + 86400000L * days));
  }

  public static String oneWeekFromNow() {
    return maskUnknownDigits(dateFormat.format(Calendar.getInstance().getTime().getTime() + 7L * 86400000L));
  }

  public static String nowTime() {
    return maskUnknownDigits(timeFormat.format(Calendar.getInstance().getTime()));
  }

  /**
   * Uses the Gregorian leap rule, so 2024 and 2000 give 29 and 1900 gives 28. Any other month
   * number, including one outside 1–12, gives 30.
   */
  private int daysInMonth(int month, int year) {
    switch (month) {
      case 2:
        return year % 4 != 0 || (year % 100 == 0 && year % 400 != 0) ? 28 : 29;

      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        return 31;
    }
    return 30;
  }

  /**
   * Reads digits from position up to the first non-digit. That character is stored in currentChar
   * and skipped, so the next call starts after the separator. If the text runs out, currentChar
   * becomes ' ', which callers treat as "no separator or suffix". For example, "15.03.25" read
   * from 0 returns 15 with currentChar '.' and position 3. The result is -1 if no digit was read.
   */
  private int readNumber(String s) {
    int result = 0;
    boolean ok = false;

    for (; position < s.length(); position++) {
      char c = s.charAt(position);
      currentChar = c;

      if (c >= '0' && c <= '9') {
        result = result * 10 + c - '0';
        ok = true;
      }
      else {
        position++;
        return ok ? result : -1;
      }
    }

    position = s.length();
    currentChar = ' ';

    if (!ok) {
      return -1;
    }

    return result;
  }

  public static void initFormats(Context context) {
    ensureFormats(context);
  }

  private static void ensureFormats(Context context) {
    if (displayFormat == null) {
      if (VariableStore.australia) {
        displayFormat = new SimpleDateFormat(context.getString(R.string.date_format_display_P));
      }
      else {
        displayFormat = new SimpleDateFormat(context.getString(R.string.date_format_display));
      }
    }
  }

  /**
   * The calendar starts at the current date and time, and every relative or partial input is
   * applied on top of it. valid starts true and is only cleared by a failed parse.
   */
  public Defaults(Context cxt) {
    context = cxt;
    ensureFormats(cxt);
    calendar = Calendar.getInstance();
    calendar.setLenient(true);
    valid = true;
  }

  private void parseInput(String s) {
    String t = "";
    int lettersLength = 0, digitsLength = 0, dotsLength = 0;

    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);

      if (c != ' ') {
        t += c;

        if (c >= '0' && c <= '9') {
          digitsLength++;
        }
        else if (c == '.') {
          dotsLength++;
        }
        else {
          lettersLength++;
        }
      }
    }

    // Ein einzelner Punkt in einer 5- bis 8-stelligen Zahl wird entfernt
    if (lettersLength == 0 && digitsLength >= 5 && digitsLength <= 8 && dotsLength == 1) {
      t = t.replace(".", "");
    }

    s = t;

    // Input made only of spaces ends up empty here and is rejected.
    if (s.length() == 0) {
      valid = false;
      return;
    }

    char c = s.charAt(0);
    position = 0;

    // "break parse" goes on to the final future check, while "return" skips it.
    parse:
    {
      // "+3" or "+3d" adds 3 days, "+2w" adds 14 days, "+1m" adds a month and "+1y" or "+1j" adds
      // a year. The number must be positive and the unit letter must be the last character.
      if (c == '+') {
        position = 1;
        int k = readNumber(s);
        if (k <= 0) {
          valid = false;
          return;
        }

        if (position == s.length()) {
          switch (currentChar) {
            case 'T':
            case 'D':
            case 't':
            case 'd':
            case ' ':
              calendar.add(Calendar.DATE, k);
              break;

            case 'W':
            case 'w':
              calendar.add(Calendar.DATE, k * 7);
              break;

            case 'M':
            case 'm':
              calendar.add(Calendar.MONTH, k);
              break;

            case 'Y':
            case 'y':
            case 'J':
            case 'j':
              calendar.add(Calendar.YEAR, k);
              break;

            default:
              valid = false;
              return;
          }
        }
        else {
          valid = false;
          return;
        }
        break parse;
      }

      // "E" followed by MMYY selects the last day of that month in the 2000s. For "E0225", k =
      // 225, which gives February 2025, day daysInMonth(2, 2025) = 28. The range 100–1299 keeps
      // the month between 1 and 12.
      if (c == 'E' || c == 'e') {
        position = 1;
        int k = readNumber(s);
        if (k < 100 || k > 1299) {
          valid = false;
          return;
        }

        calendar.set(Calendar.YEAR, 2000 + k % 100);
        calendar.set(Calendar.MONTH, k / 100 - 1);
        calendar.set(Calendar.DATE, daysInMonth(k / 100, 2000 + k % 100));
        valid = true;
        return;
      }

      // '!' widens the year range, and parsing carries on from the second character.
      if (c == '!') {
        resetRange();
        position = 1;
      }
      else if (c < '0' || c > '9') {
        valid = false;
        break parse;
      }

      // "12T", "12W", "12M" oder "12J": diese Anzahl Tage, Wochen, Monate oder Jahre von jetzt anrechnen
      int n1 = readNumber(s);

      // Unlike the '+' form, a bare number such as "12" falls through and is read as a date, not
      // as a day count.
      if (n1 > 0 && position == s.length()) {
        switch (currentChar) {
          case 'T':
          case 'D':
          case 't':
          case 'd':
            calendar.add(Calendar.DATE, n1);
            break parse;

          case 'W':
          case 'w':
            calendar.add(Calendar.DATE, n1 * 7);
            break parse;

          case 'M':
          case 'm':
            calendar.add(Calendar.MONTH, n1);
            break parse;

          case 'Y':
          case 'y':
          case 'J':
          case 'j':
            calendar.add(Calendar.YEAR, n1);
            break parse;
        }
      }

      // A separator of ' ' means the whole input was digits. jahr and monat stay -1 when not given,
      // and tag starts as n1, read as the day.
      char separator = currentChar;
      int jahr = -1, monat = -1, tag = n1;

      if (separator == ' ') {
        if (VariableStore.notGerman && !VariableStore.australia) {
          // Ziffern ohne Trennzeichen: JJJJMMTT, MMTTJJJJ, MMTTJJ, MMJJJJ oder MMTT
          if (n1 >= minYear * 10000L + 101 && n1 <= maxYear * 10000L + 1231 && inFourDigitYearRange(n1, minYear, maxYear) && inMonthFieldRange(n1, 1, 12) && inDayFieldRange(n1, 1, 31)) {
            // JJJJMMTT erkannt!
          }
          else if (n1 >= minYear + 1010000 && n1 <= maxYear + 12310000 && inCenturyRange(n1, 1, 12) && inYearFieldRange(n1, 1, 31) && inLastFourDigitsRange(n1, minYear, maxYear)) {
            // The checks are tried in order and the first match wins. For example, 03152025 is
            // read as the number 3152025, which gives month 3, day 15, year 2025.
            jahr = n1 % 10000;
            monat = n1 / 1000000;
            tag = (n1 / 10000) % 100;
          }
          else if (n1 > 10118 && n1 <= 123150 && inYearFieldRange(n1, 1, 12) && inMonthFieldRange(n1, 1, 31) && inDayFieldRange(n1, minYearTwoDigit, maxYearTwoDigit)) {
            jahr = n1 % 100;
            monat = n1 / 10000;
            tag = (n1 / 100) % 100;
          }
          else if (n1 >= minYear + 10000 && n1 <= maxYear + 120000 && inYearFieldRange(n1, 1, 12) && inLastFourDigitsRange(n1, minYear, maxYear)) {
            jahr = n1 % 10000;
            monat = (n1 / 10000) % 100;
            // When only a month and year are given, the day is fixed at 16.
            tag = 16;
          }
          else if (n1 >= 101 && n1 <= 1231 && inMonthFieldRange(n1, 1, 12) && inDayFieldRange(n1, 1, 31)) {
            monat = n1 / 100;
            tag = n1 % 100;
          }
        }
        else {
          // Ziffern ohne Trennzeichen: JJJJMMTT, TTMMJJJJ, MMJJJJ, TTMMJJ, TTMM oder MMJJ
          if (n1 >= minYear * 10000L + 101 && n1 <= maxYear * 10000L + 1231 && inFourDigitYearRange(n1, minYear, maxYear) && inMonthFieldRange(n1, 1, 12) && inDayFieldRange(n1, 1, 31)) {
            // JJJJMMTT erkannt!
          }
          else if (n1 >= minYear + 1010000 && n1 <= maxYear + 31120000 && inCenturyRange(n1, 1, 31) && inYearFieldRange(n1, 1, 12) && inLastFourDigitsRange(n1, minYear, maxYear)) {
            // For example, 15032025 gives day 15, month 3, year 2025.
            jahr = n1 % 10000;
            monat = (n1 / 10000) % 100;
            tag = n1 / 1000000;
          }
          else if (n1 >= minYear + 10000 && n1 <= maxYear + 120000 && inYearFieldRange(n1, 1, 12) && inLastFourDigitsRange(n1, minYear, maxYear)) {
            jahr = n1 % 10000;
            monat = (n1 / 10000) % 100;
            tag = 16;
          }
          else if (n1 > 10118 && n1 <= 311250 && inYearFieldRange(n1, 1, 31) && inMonthFieldRange(n1, 1, 12) && inDayFieldRange(n1, minYearTwoDigit, maxYearTwoDigit)) {
            // For example, 150325 gives day 15, month 3 and two-digit year 25, which later becomes
            // 2025.
            jahr = n1 % 100;
            monat = (n1 / 100) % 100;
            tag = n1 / 10000;
          }
          else if (n1 >= 101 && n1 <= 3112 && inMonthFieldRange(n1, 1, 31) && inDayFieldRange(n1, 1, 12)) {
            // A four-digit value that fits TTMM is never tried as MMJJ. 0312 is read as 3
            // December, while 0325 fails TTMM and becomes March 2025.
            monat = n1 % 100;
            tag = n1 / 100;
          }
          else if (n1 > 118 && n1 <= 1250 && inMonthFieldRange(n1, 1, 12) && inDayFieldRange(n1, minYearTwoDigit, maxYearTwoDigit)) {
            jahr = n1 % 100;
            monat = (n1 / 100) % 100;
            tag = 16;
          }
        }
      }
      else {
        int n2 = readNumber(s);
        char c1 = currentChar;

        // With '/' or '-', a first number below 13 is swapped into the month slot, so "3/4" means
        // day 4 of March. With australia the two swaps cancel and it means 3 April. "15/3" keeps
        // 15 as the day.
        if (separator == '-' || separator == '/') {
          if (VariableStore.australia) {
            int h = n2;
            n2 = n1;
            n1 = h;
          }
          if (n1 < 13 && n2 > 0) {
            int h = n2;
            n2 = n1;
            n1 = h;
          }
        }

        tag = n1;

        if (n2 != -1 || n1 < 1 || n1 > 31) {
          // With exactly two numbers, "15.3" means day 15 of March. If the second number is not a
          // month, the pair is read as month and year, so "3.25" becomes 16 March 2025.
          if (c1 == ' ') {
            if (n1 < 1 || n1 > 31 || n2 < 1 || n2 > 12) {
              if ((n1 < 1 || n1 > 12 || n2 < minYearTwoDigit || n2 > maxYearTwoDigit)
                  && (n1 < 1 || n1 > 12 || n2 < minYear || n2 > maxYear)) {
                valid = false;
                return;
              }
              monat = n1;
              jahr = n2;
              tag = 16;
            }
            else {
              monat = n2;
            }
          }
          else {
            // dritte Zahl ist das Jahr
            int j = readNumber(s);

            // The year must end the input; anything after it is rejected.
            if (currentChar != ' ') {
              valid = false;
              return;
            }

            if (j >= 0 || n1 < 1 || n1 > 31 || n2 < 1 || n2 > 12) {
              if (j < minYearTwoDigit || j > maxYearTwoDigit && j < minYear || j > maxYear) {
                valid = false;
                return;
              }
              jahr = j;
            }

            // For '.', '/' and '-', the second separator must be the same as the first.
            if (separator == '.') {
              if (c1 != '.' && c1 != ' ') {
                valid = false;
                return;
              }
            }
            else if (separator == '/') {
              if (c1 != '/' && c1 != ' ') {
                valid = false;
                return;
              }
            }
            else if (separator == '-' && c1 != '-' && c1 != ' ') {
              valid = false;
              return;
            }

            monat = n2;
          }
        }
      }

      // Missing parts are chosen so the date is not before today. On 20 March, "5" becomes 5
      // April, and in December it rolls over to January of the next year. If a month is given
      // without a year, and that month and day are already past, the next year is used, so "10.2"
      // on 20 March gives 10 February of next year.
      if (jahr < 0) {
        if (monat < 0) {
          if (tag < calendar.get(Calendar.DATE)) {
            monat = calendar.get(Calendar.MONTH) + 2;
            if (monat > 12) {
              monat = 1;
              jahr = calendar.get(Calendar.YEAR) + 1;
            }
          }
        }
        else {
          if (monat < calendar.get(Calendar.MONTH) + 1 || (monat == calendar.get(Calendar.MONTH) + 1 && tag < calendar.get(Calendar.DATE))) {
            jahr = calendar.get(Calendar.YEAR) + 1;
          }
        }
      }

      // A year in the four-digit range is used as it is. A year in the two-digit range has 2000
      // added. Anything else, such as 2060 with the default range, is rejected.
      if (jahr < 0) {
        jahr = calendar.get(Calendar.YEAR);
      }
      else if (jahr >= minYear && jahr <= maxYear) {
        calendar.set(Calendar.YEAR, jahr);
      }
      else if (jahr >= minYearTwoDigit && jahr <= maxYearTwoDigit) {
        jahr += 2000;
        calendar.set(Calendar.YEAR, jahr);
      }
      else {
        valid = false;
        return;
      }

      if (monat < 0) {
        monat = calendar.get(Calendar.MONTH) + 1;
      }
      else if (monat >= 1 && monat <= 12) {
        calendar.set(Calendar.MONTH, monat - 1);
      }
      else {
        valid = false;
        return;
      }

      // The day is checked against the real length of the month before it is set, so the lenient
      // calendar never rolls an input such as "31.04" over into May.
      int days = daysInMonth(monat, jahr);

      if (tag >= 1 && tag <= days) {
        calendar.set(Calendar.DATE, tag);
      }
      else {
        valid = false;
        return;
      }
    }

    if (!allowFuture && !calendar.after(Calendar.getInstance())) {
      valid = false;
    }
  }

  /**
   * The range is widened before parsing so that the parse already uses the wider limits.
   */
  public Defaults(Context cxt, String s) {
    this(cxt);

    if (Vorrat.wideDateRange)
      resetRange();

    parseInput(s);
  }

  public String getDisplayText() {
    return maskUnknownDigits(displayFormat.format(calendar.getTime()));
  }

  public String getStorageText() {
    return maskUnknownDigits(dateFormat.format(calendar.getTime()));
  }

  /**
   * Only the year, month and day fields are changed by parsing, so the result keeps the time of
   * day from when the object was built.
   */
  public long getTimeMillis() {
    return calendar.getTime().getTime();
  }

  public boolean isValid() {
    return valid;
  }
}
