package pantry;

import java.text.Normalizer;

/**
 * Vergleich ohne Gross-/Kleinschreibung und Akzente: jedes Zeichen wird klein geschrieben und auf
 * seinen Grundbuchstaben gebracht (ä -> a, É -> e). Die Laenge bleibt gleich.
 */
public abstract class TextNormalizer {

    private static char fold(char c) {
        if (c >= 128) {
            c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
        }
        return Character.toLowerCase(c);
    }

    public static String normalize(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = fold(chars[i]);
        return new String(chars);
    }

    /** ';' (Feldende) passt nur zu ';' */
    public static boolean charsMatch(char rowChar, char searchChar) {
        return rowChar == searchChar || fold(rowChar) == fold(searchChar);
    }
}
