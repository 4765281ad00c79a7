/*
 * Encrypts and decrypts bytes with a key stream drawn from a 64-bit state that changes with every
 * byte. Encryption and decryption must see the same bytes in the same order from the same starting
 * state, which getStateBytes and the byte-array constructor carry across as eight big-endian
 * bytes.
 */
package app.pantry;

import android.os.SystemClock;

import de.ixledex.Vorrat.DataTable;

public class StreamCipher
{

	public byte decryptByte(byte encrypted)
	{
		// advance the key stream: multiply, then rotate right by 5 bits
		state *= 5L;
		// Shifting left by 59 and unsigned right by 5 together rotate the 64 bits right by five
		// places.
		state = (state << 59) | (state >>> 5);

		byte data = (byte) ((encrypted ^ state) & 0xFF);
		// The state is fed the recovered plaintext byte, as encryptByte feeds the original byte,
		// so both sides move in step; setting the low bit keeps the multiplier odd.
		state *= data & 0xFF | 0x01;
		return data;
	}

	public void decryptBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++) bytes[i] = decryptByte(bytes[i]);
	}

	public byte encryptByte(byte data)
	{
		state *= 5L;
		state = (state << 59) | (state >>> 5);

		// The key byte is the low eight bits of the state taken before the plaintext is mixed in.
		var key = state;
		state *= data & 0xFF | 0x01;
		return (byte) ((key ^ data) & 0xFF);
	}

	public void encryptBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++) bytes[i] = encryptByte(bytes[i]);
	}

	private String name = "";
	private String value = "";
	private long state;

	public StreamCipher()
	{
		// The seed combines the elapsed time since boot with the parsed VariableStore.identifier,
		// copies its low half into the high half, forces the low bit on and is then multiplied by
		// a constant.
		state = SystemClock.elapsedRealtime() + DataTable.parseLong(VariableStore.identifier);
		state = state | (state << 32) | 0x01;
		state *= 68736258049L;
	}

	public StreamCipher(byte[] state)
	{
		// The first eight bytes are read most significant first, matching the order produced by
		// getStateBytes.
		this.state = state[0] & 0xFF;
		this.state = (this.state << 8) | (state[1] & 0xFF);
		this.state = (this.state << 8) | (state[2] & 0xFF);
		this.state = (this.state << 8) | (state[3] & 0xFF);
		this.state = (this.state << 8) | (state[4] & 0xFF);
		this.state = (this.state << 8) | (state[5] & 0xFF);
		this.state = (this.state << 8) | (state[6] & 0xFF);
		this.state = (this.state << 8) | (state[7] & 0xFF);
	}

	public byte[] getStateBytes()
	{
		var one = new byte[8];
		one[0] = (byte) ((state >> 56) & 0xFF);
		one[1] = (byte) ((state >> 48) & 0xFF);
		one[2] = (byte) ((state >> 40) & 0xFF);
		one[3] = (byte) ((state >> 32) & 0xFF);
		one[4] = (byte) ((state >> 24) & 0xFF);
		one[5] = (byte) ((state >> 16) & 0xFF);
		one[6] = (byte) ((state >> 8) & 0xFF);
		one[7] = (byte) (state & 0xFF);
		return one;
	}
}
