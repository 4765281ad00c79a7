/*
 * Converts HTML-escaped text back to plain characters. decode walks the text once, copying
 * ordinary characters and replacing ';' and '|'. At each '&' it tries numeric references first,
 * then named entities via matchesEntity. Decoded code points pass through toChar, which maps ';',
 * '|' and '&' like their literal forms. Digit parsing is left to DataTable.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

public abstract class HtmlEntityDecoder {

	/**
	 * True when entity appears at pos and is directly followed by ';'; the length check keeps
	 * charAt in range, e.g. ("&auml;", 2, "uml") matches with ';' at index 5.
	 */
	private static boolean matchesEntity(String text, int pos, String entity) {
		int l = entity.length();
		return text.length() > l + pos
			&& text.substring(pos, l + pos).equals(entity)
			&& text.charAt(l + pos) == ';';
	}
	/**
	 * Outside entities ';' becomes '.', '|' becomes 'I', and an unrecognized '&' becomes '+', as
	 * does "&amp;".
	 */
	static public String decode(String text) {
		int textLen = text.length();
		int newLen = textLen;
		StringBuilder newText = new StringBuilder(newLen);
		for (int i = 0; i < textLen; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': break;
			case ';': newText.append('.'); continue;
			case '|': newText.append('I'); continue;
			default: newText.append(c); continue;
			}
			// Numeric references take 2 to 5 characters after '#', e.g. "&#228;" reads "228"; a
			// hex one passes only the digits after 'x'. The '#' test keeps named entities such as
			// "&auml;" out of these branches.
			if (i + 4 < textLen && text.charAt(i + 1) == '#' && text.charAt(i + 4) == ';') {
				if (text.charAt(i + 2) == 'x') {
					newText.append(decodeHex(text.substring(i + 3, i + 4)));
				} else {
					newText.append(decodeDecimal(text.substring(i + 2, i + 4)));
				}
				// Skipping by 4 leaves i on the ';', so the loop increment steps past the
				// reference.
				i += 4;
			} else if (i + 5 < textLen && text.charAt(i + 1) == '#' && text.charAt(i + 5) == ';') {
				if (text.charAt(i + 2) == 'x') {
					newText.append(decodeHex(text.substring(i + 3, i + 5)));
				} else {
					newText.append(decodeDecimal(text.substring(i + 2, i + 5)));
				}
				i += 5;
			} else if (i + 6 < textLen && text.charAt(i + 1) == '#' && text.charAt(i + 6) == ';') {
				if (text.charAt(i + 2) == 'x') {
					newText.append(decodeHex(text.substring(i + 3, i + 6)));
				} else {
					newText.append(decodeDecimal(text.substring(i + 2, i + 6)));
				}
				i += 6;
			} else if (i + 7 < textLen && text.charAt(i + 1) == '#' && text.charAt(i + 7) == ';') {
				if (text.charAt(i + 2) == 'x') {
					newText.append(decodeHex(text.substring(i + 3, i + 7)));
				} else {
					newText.append(decodeDecimal(text.substring(i + 2, i + 7)));
				}
				i += 7;
			} else if (matchesEntity(text, i + 2, "uml")) {
				c = 0;
				switch (text.charAt(i + 1)) {
				case 'a': c = 'ä'; break;
				case 'o': c = 'ö'; break;
				case 'u': c = 'ü'; break;
				case 'A': c = 'Ä'; break;
				case 'O': c = 'Ö'; break;
				case 'U': c = 'Ü'; break;
				}
				if (c > 0) newText.append(c);
				else {
					newText.append('&').append(text.charAt(i + 1)).append("uml;");
				}
				i += 5;
			} else if (matchesEntity(text, i + 1, "szlig")) {
				newText.append('ß');
				i += 6;
			} else if (matchesEntity(text, i + 2, "grave")) {
				c = 0;
				switch (text.charAt(i + 1)) {
				case 'a': c = 'à'; break;
				case 'e': c = 'è'; break;
				case 'i': c = 'ì'; break;
				case 'o': c = 'ò'; break;
				case 'u': c = 'ù'; break;
				case 'A': c = 'À'; break;
				case 'E': c = 'È'; break;
				case 'I': c = 'Ì'; break;
				case 'O': c = 'Ò'; break;
				case 'U': c = 'Ù'; break;
				}
				if (c > 0) newText.append(c);
				else {
					newText.append('&').append(text.charAt(i + 1)).append("grave;");
				}
				i += 7;
			} else if (matchesEntity(text, i + 2, "acute")) {
				c = 0;
				switch (text.charAt(i + 1)) {
				case 'a': c = 'á'; break;
				case 'e': c = 'é'; break;
				case 'i': c = 'í'; break;
				case 'o': c = 'ó'; break;
				case 'u': c = 'ú'; break;
				case 'A': c = 'Á'; break;
				case 'E': c = 'É'; break;
				case 'I': c = 'Í'; break;
				case 'O': c = 'Ó'; break;
				case 'U': c = 'Ú'; break;
				}
				if (c > 0) newText.append(c);
				else {
					newText.append('&').append(text.charAt(i + 1)).append("acute;");
				}
				i += 7;
			} else if (matchesEntity(text, i + 1, "nbsp")) {
				newText.append(' ');
				i += 5;
			} else if (matchesEntity(text, i + 1, "gt")) {
				newText.append('>');
				i += 3;
			} else if (matchesEntity(text, i + 1, "lt")) {
				newText.append('<');
				i += 3;
			} else if (matchesEntity(text, i + 1, "quot")) {
				newText.append('"');
				i += 5;
			} else if (matchesEntity(text, i + 1, "apos")) {
				newText.append('\'');
				i += 5;
			} else if (matchesEntity(text, i + 1, "amp")) {
				newText.append('+');
				i += 4;
			} else if (matchesEntity(text, i + 2, "circ")
				|| matchesEntity(text, i + 2, "ring")) {
				newText.append(text.charAt(i + 1));
				i += 6;
			} else if (matchesEntity(text, i + 2, "tilde")) {
				newText.append(text.charAt(i + 1));
				i += 7;
			} else {
				// Only the '&' is replaced, and the characters after it are then read normally,
				// e.g. "A&B" → "A+B".
				newText.append('+');
			}
		}
		return newText.toString();
	}
	/**
	 * Code points below 32 or above 65534 become '?'; the rest are narrowed to a char.
	 */
	private static char toChar(int c) {
		if (c < 32 || c > 65534) return '?';
		// Decoded ';', '|' and '&' are mapped the same way as their literal forms in decode.
		switch ((char) c) {
		case ';': return '.';
		case '|': return 'I';
		case '&': return '+';
		}
		return (char) c;
	}
	/**
	 * Reads the digits between '#' and ';' through DataTable.parseInt.
	 */
	private static char decodeDecimal(String text) {
		return toChar(DataTable.parseInt(text));
	}
	private static char decodeHex(String text) {
		return toChar(DataTable.parseHex(text));
	}
}
