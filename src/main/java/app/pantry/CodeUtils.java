/*
 * Makes short random codes from Vorrat.codeChars, checks that a string starts with a valid code,
 * and turns a string into a decimal hash text. The three methods share the length, alphabet and
 * hash constants kept in Vorrat.
 */
package app.pantry;

import de.ixledex.Vorrat.Vorrat;

import java.util.Random;

public abstract class CodeUtils
{
	public static String randomString()
	{
		var r = new Random();
		var maxIndex = Vorrat.codeChars.length();
		var chars = new char[Vorrat.codeLength];
		var previousIndex = -1;
		for (int i = 0; i < Vorrat.codeLength; i++)
		{
			// Redrawing whenever the index equals the previous one keeps any two neighbouring
			// characters of the code from being the same.
			var index = r.nextInt(maxIndex);
			while (index == previousIndex) index = r.nextInt(maxIndex);
			previousIndex = index;
			chars[i] = Vorrat.codeChars.charAt(index);
		}
		return new String(chars);
	}

	public static String hash(String s)
	{
		var length = s.length();
		int sum = Vorrat.hashSeed;
		for (var i = 0; i < length; i++)
		{
			var c = s.charAt(i);
			// Each character adds its offset from 'a' to the running value; once the value passes
			// hashModulus it is reduced modulo hashModulus and the character mirrored from the
			// other end of the string is added.
			sum = sum * Vorrat.hashFactor + (c - 'a');
			if (sum > (int) Vorrat.hashModulus) sum = sum % ((int) Vorrat.hashModulus) + (s.charAt(length - i - 1) - 'a');
		}
		return "" + sum;
	}

	public static boolean isValid(String s)
	{
		// Only the first codeLength characters are checked, so a longer string passes if its
		// prefix is made of the twenty letters listed below.
		if (s.length() < Vorrat.codeLength) return false;
		for (var i = 0; i < Vorrat.codeLength; i++)
		{
			var c = s.charAt(i);
			var ok = c == 'b' || c == 'c' || c == 'd' || c == 'f' || c == 'g' || c == 'h' || c == 'k' || c == 'l' || c == 'm' || c == 'p';
			ok = ok || c == 'q' || c == 'r' || c == 's' || c == 't' || c == 'v' || c == 'w' || c == 'x' || c == 'a' || c == 'u' || c == 'e';
			if (!ok) return false;
		}
		return true;
	}
}
