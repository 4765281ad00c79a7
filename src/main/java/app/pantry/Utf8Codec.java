/*
 * Converts strings between Java text and UTF-8 byte form with one lazily built decoder and one
 * lazily built encoder, each kept in a static field and reused by later calls. Both methods cut
 * their result at the first zero, and both return the input unchanged on a coding error.
 */
package app.pantry;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

// conversion from Java-internal to UTF-8 and back
abstract public class Utf8Codec
	{
	private static CharsetDecoder decoder;
	private static CharsetEncoder encoder;

	public static String fromUtf8(String text)
		{
		if (decoder == null)
			{
			Charset cset = java.nio.charset.Charset.forName("UTF-8");
			CharsetDecoder dec = cset.newDecoder();
			dec.onMalformedInput(CodingErrorAction.REPLACE);
			dec.onUnmappableCharacter(CodingErrorAction.REPLACE);
			decoder = dec;
			}

		if (decoder == null)
			{
			if (TableStore.debug)
				Logger.debug("UTF8", "decoder null");
			return text;
			}

		// text.getBytes() uses the platform default charset, so the bytes decoded here depend on
		// it.
		ByteBuffer bbuf = ByteBuffer.wrap(text.getBytes());
		try
			{
			CharBuffer decoded = decoder.decode(bbuf);
			// The backing array can be longer than the decoded text, with zeros past its end, so
			// the scan below drops those slots and also any text after an embedded zero.
			char[] chars = decoded.array();
			// find first 0-char
			int len;
			for (len = 0; len < chars.length; len++)
				if (chars[len] == 0)
					break;
			return new String(chars, 0, len);
			}
		catch (CharacterCodingException ex)
			{
			if (TableStore.debug)
				Logger.errorWithThrowable("UTF8", "fromUTF8", ex);
			return text;
			}
		}

	public static String toUtf8(String text)
		{
		if (encoder == null)
			{
			Charset cset = java.nio.charset.Charset.forName("UTF-8");
			CharsetEncoder enc = cset.newEncoder();
			enc.onMalformedInput(CodingErrorAction.REPLACE);
			enc.onUnmappableCharacter(CodingErrorAction.REPLACE);
			encoder = enc;
			}

		if (encoder == null)
			{
			if (TableStore.debug)
				{
				Logger.debug("UTF8", "encoder null");
				}
			return text;
			}

		CharBuffer cbuf = CharBuffer.wrap(text);

		try
			{
			ByteBuffer encoded = encoder.encode(cbuf);
			// As in fromUtf8, the array can have unused zero bytes at its end, which the loop
			// stops at.
			byte[] bytes = encoded.array();
			char[] chars = new char[bytes.length];
			// find first 0-char
			int len;
			for (len = 0; len < bytes.length; len++)
				{
				if (bytes[len] == 0)
					break;
				// One char per encoded byte, so a character that UTF-8 encodes in two bytes yields
				// two chars.
				chars[len] = (char) bytes[len];
				}
			return new String(chars, 0, len);
			}
		catch (CharacterCodingException ex)
			{
			if (TableStore.debug)
				Logger.errorWithThrowable("UTF8", "toUTF8", ex);
			return text;
			}
		}
	}
