package app.pantry;

/**
 * Maps Latin letters up to U+017F to ASCII. Umlauts, ß and some ligatures are spelled with two
 * letters. Characters from U+0180 up, and ASCII apart from '_', pass unchanged.
 */
public abstract class Transliterator {

  private static char[] charMap;
  /**
   * A single shared buffer is cleared on each call, and the returned String is a separate copy.
   */
  private static StringBuilder buffer;

  public static String toAscii(String s) {

    // The first call builds the table and a new empty buffer, so no clearing is needed then.
    if (buffer == null || charMap == null) {
      initCharMap();
    }
    else {
      buffer.setLength(0);
    }

    int length = s.length();
    for (int x = 0; x < length; x++) {
      char ch = s.charAt(x);

      // 0x180 is the table size, 384. This check also keeps charMap[ch] in bounds.
      if (ch >= 0x180) {
        buffer.append(ch);
        continue;
      }

      char newCh = charMap[ch];
      if (newCh == '\u0181') {
        switch (ch) {
          case 0xA0: // insecable space
            buffer.append(' ');
            continue;

          case 0xC4: // A Umlaut
          case 0xC6: // AE ligatur
          case 0xE4: // a Umlaut
          case 0xE6: // ae ligatur
            buffer.append('a').append('e');
            continue;

          case 0xD6: // O Umlaut
          case 0xF6: // o Umlaut
          case 0x152: // OE ligatur
          case 0x153: // oe ligatur
            buffer.append('o').append('e');
            continue; // for loop

          case 0xDC: // U Umlaut
          case 0xFC: // u Umlaut
            buffer.append('u').append('e');
            continue;

          case 0xDF: // scharfes s
            buffer.append('s').append('s');
            continue;

          case 0x132: // ligatur IJ
          case 0x133: // ligatur ij
            buffer.append('i').append('j');
            continue; // for loop

          default:
            buffer.append(ch);
        }
      }
      else {
        buffer.append(newCh);
      }
    }

    return buffer.toString();
  }

  private static void initCharMap() {

    buffer = new StringBuilder(100);
    // 384 entries cover U+0000 to U+017F, the Basic Latin, Latin-1 Supplement and Latin Extended-A
    // blocks.
    charMap = new char[384];

    for (int i = 0; i < charMap.length; i++) {
      char ch = (char) i;

      switch (ch) {
        // Underscore becomes a space. ASCII upper-case letters are not lowered.
        case '_':
          ch = ' ';
          break;

        case '\u00C0':
        case '\u00C1':
        case '\u00C2':
        case '\u00C3':
        case '\u00C5':
        case '\u00E0':
        case '\u00E1':
        case '\u00E2':
        case '\u00E3':
        case '\u00E5':
        case '\u0100':
        case '\u0101':
        case '\u0102':
        case '\u0103':
        case '\u0104':
        case '\u0105':
          ch = 'a';
          break;

        case '\u00C4':
        case '\u00C6': // AE ligatur
        case '\u00E6':
        case '\u00E4':
        case '\u00D6':
        case '\u00F6':
        case '\u00DC':
        case '\u00FC':
        case '\u0132': // ligatur IJ
        case '\u0133': // ligatur ij
        case '\u0152': // OE ligatur
        case '\u0153': // oe ligatur
          // Each marked entry needs a matching case in the switch in toAscii. Without one, the
          // original character is emitted unchanged.
          ch = '\u0181';
          break;

        case '\u0106': // C acute
        case '\u0107': // c acute
        case '\u010A': // C dot
        case '\u010B': // c dot
        case '\u010C': // C hacek
        case '\u010D': // c hacek
        case '\u00C7': // C cedille
        case '\u00E7': // c cedille
          ch = 'c';
          break;

        case '\u010E': // D hacek
        case '\u010F': // d hacek
        case '\u0110': // D stroke
        case '\u0111': // d stroke
          ch = 'd';
          break;

        case '\u00C8':
        case '\u00C9':
        case '\u00CA':
        case '\u00CB':
        case '\u00E8':
        case '\u00E9':
        case '\u00EA':
        case '\u00EB':
        case '\u0112':
        case '\u0113':
        case '\u0114':
        case '\u0115':
        case '\u0116':
        case '\u0117':
        case '\u0118':
        case '\u0119':
        case '\u011A': // E hacek
        case '\u011B': // e hacek
          ch = 'e';
          break;

        case '\u011C': // G cirkonfleks
        case '\u011D': // g cirkonfleks
        case '\u011E': // G brevs
        case '\u011F': // g brevs
        case '\u0120': // G punkt
        case '\u0121': // g punkt
        case '\u0122': // G cedille
        case '\u0123': // g cedille
          ch = 'g';
          break;

        case '\u0124': // H cirkonfleks
        case '\u0125': // h cirkonfleks
        case '\u0126': // H stroke
        case '\u0127': // h stroke
          ch = 'h';
          break;

        case '\u00CC':
        case '\u00CD':
        case '\u00CE':
        case '\u00CF':
        case '\u00EC':
        case '\u00ED':
        case '\u00EE':
        case '\u00EF':
        case '\u0130':
        case '\u0131':
        case '\u0128':
        case '\u0129':
        case '\u012A':
        case '\u012B':
        case '\u012C':
        case '\u012D':
        case '\u012E':
        case '\u012F':
          ch = 'i';
          break;

        case '\u0134': // J cirkonfleks
        case '\u0135': // j cirkonfleks
          ch = 'j';
          break;

        case '\u0136': // K cedille
        case '\u0137': // k cedille
          ch = 'k';
          break;

        case '\u0139':
        case '\u013A':
        case '\u013B':
        case '\u013C':
        case '\u013D':
        case '\u013E':
        case '\u013F':
        case '\u0140':
        case '\u0141':
        case '\u0142':
          ch = 'l';
          break;

        case '\u00D1': // N tilde
        case '\u00F1': // n tilde
        case '\u0143': // N acute
        case '\u0144': // n acute
        case '\u0145': // N cedille
        case '\u0146': // n cedille
        case '\u0147':
        case '\u0148': // N hacek
        case '\u0149': // n apostrophe
        case '\u014A': // ENG
        case '\u014B': // eng
          ch = 'n';
          break;

        case '\u00D2':
        case '\u00D3':
        case '\u00D4':
        case '\u00D5':
        case '\u00F2':
        case '\u00F3':
        case '\u00F4':
        case '\u00F5':
        case '\u014C':
        case '\u014D':
        case '\u014E':
        case '\u014F':
        case '\u0150': // O double acute
        case '\u0151': // o double acute
        case '\u00D8': // stroke O
        case '\u00F8': // stroke o
          ch = 'o';
          break;

        case '\u0154':
        case '\u0155':
        case '\u0156': // R cedille
        case '\u0157': // r cedille
        case '\u0158': // R hacek
        case '\u0159': // r hacek
          ch = 'r';
          break;

        case '\u015A':
        case '\u015B':
        case '\u015C':
        case '\u015D':
        case '\u015E':
        case '\u015F':
        case '\u0160': // S hacek
        case '\u0161': // s hacek
          ch = 's';
          break;

        case '\u00D9':
        case '\u00DA':
        case '\u00DB':
        case '\u00F9':
        case '\u00FA':
        case '\u00FB':
        case '\u0168':
        case '\u0169':
        case '\u016A':
        case '\u016B':
        case '\u016C':
        case '\u016D':
        case '\u016E': // U ring
        case '\u016F': // u ring
        case '\u0170': // U double acute
        case '\u0171': // u double acute
        case '\u0172': // U ogonek
        case '\u0173': // u ogonek
          ch = 'u';
          break;

        case '\u0174': // W cirkonfleks
        case '\u0175': // w cirkonfleks
          ch = 'w';
          break;

        case '\u00DD':
        case '\u00FD':
        case '\u00FF':
        case '\u0176': // Y cirkonfleks
        case '\u0177': // y cirkonfleks
        case '\u0178': // Y umlaut
          ch = 'y';
          break;

        case '\u00A0': // insecable space
        case '\u00DF': // ß ss
          ch = '\u0181';
          break;

        case '\u0162': // T cedille
        case '\u0163': // t cedille
        case '\u0164': // T hacek
        case '\u0165': // t hacek
        case '\u0166': // T stroke
        case '\u0167': // t stroke
          ch = 't';
          break;

        case '\u0179': // Z acute
        case '\u017A': // z acute
        case '\u017B': // Z dot
        case '\u017C': // z dot
        case '\u017D': // Z hacek
        case '\u017E': // z hacek
          ch = 'z';
          break;

        default:
          break;
      }

      charMap[i] = ch;
    }
  }
}
