package com.telradex.android.util;

/**
 * A Base64 encoder/decoder.
 */
public class Base64 {

	/**
	 * Lookup table for encoding values.
	 */
	private static char[] ENCODE_TABLE = new char[64];

	/**
	 * Lookup table for decoding values.
	 */
	private static byte[] DECODE_TABLE;

	static {

		// Fills indexes 0..63 in order: A-Z, a-z, 0-9, then '+' and '/'.
		char c = 65;
		int index = 0;

		while (c <= 90) {
			ENCODE_TABLE[index++] = c++;
		}

		c = 97;

		while (c <= 122) {
			ENCODE_TABLE[index++] = c++;
		}

		c = 48;

		while (c <= 57) {
			ENCODE_TABLE[index++] = c++;
		}

		ENCODE_TABLE[index++] = '+';
		ENCODE_TABLE[index++] = '/';

		// 128 entries cover ASCII; -1 marks characters outside the alphabet, which decode rejects.
		DECODE_TABLE = new byte[128];

		for (int ii = 0; ii < DECODE_TABLE.length; ++ii) {
			DECODE_TABLE[ii] = -1;
		}

		for (int ii = 0; ii < 64; ++ii) {
			DECODE_TABLE[ENCODE_TABLE[ii]] = (byte) ii;
		}
	}

	/**
	 * Encodes a string into a base64 encoded string.
	 * 
	 * @param s String
	 *            to encode.
	 * @return Result string.
	 */
	public static String encodeString(String s) {
		return new String(encode(s.getBytes()));
	}

	/**
	 * Encodes a byte[] containing binary data, into a char[] containing the
	 * Base64 Ascii data.
	 * 
	 * @param in
	 *            A byte array to encode.
	 * @return A char[] containing the Base64 encoded data.
	 */
	public static char[] encode(byte[] in) {
		return encode(in, in.length);
	}

	/**
	 * Encodes a byte[] containing binary data, into a char[] containing the
	 * Base64 Ascii data.
	 * 
	 * @param in
	 *            A byte array to encode.
	 * @param iLen
	 *            Number of bytes to process in <code>in</code>.
	 * @return A character array containting the Base64 encoded data.
	 */
	public static char[] encode(byte[] in, int iLen) {

		// Example: iLen 4 gives oDataLen (16+2)/3 = 6 and oLen 8, so the last two characters
		// become '='.
		int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
		int oLen = ((iLen + 2) / 3) * 4; // output length including padding
		char[] out = new char[oLen];

		int ip = 0;
		int op = 0;

		while (ip < iLen) {
			int i0 = in[ip++] & 0xff;
			// Missing trailing bytes count as 0 so the final group can still be split into four
			// 6-bit values.
			int i1 = ip < iLen ? in[ip++] & 0xff : 0;
			int i2 = ip < iLen ? in[ip++] & 0xff : 0;

			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;

			out[op++] = ENCODE_TABLE[o0];
			out[op++] = ENCODE_TABLE[o1];

			out[op] = op < oDataLen ? ENCODE_TABLE[o2] : '=';
			op++;

			out[op] = op < oDataLen ? ENCODE_TABLE[o3] : '=';
			op++;
		}

		return out;
	}

	/**
	 * Decodes a Base64 encoded String into a byte array.
	 * 
	 * @param s
	 *            String to decode.
	 * @return The decoded binary data.
	 */
	public static byte[] decodeString(String s) {
		return decode(s.toCharArray());
	}

	/**
	 * Decodes a Base64 encoded character array into a byte array. The character
	 * array must contain a multiple of 4 characters.
	 * 
	 * @param in
	 *            Character array for the decode.
	 * @return byte array of the decoded data.
	 */
	public static byte[] decode(char[] in) {

		int iLen = in.length;

		if (iLen % 4 != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}

		// Trailing '=' are dropped so iLen counts data characters, e.g. 8 characters ending "=="
		// give iLen 6 and oLen 4.
		while (iLen > 0 && in[iLen - 1] == '=') {
			iLen--;
		}

		int oLen = (iLen * 3) / 4;

		byte[] out = new byte[oLen];

		int ip = 0;
		int op = 0;

		while (ip < iLen) {
			char i0 = in[ip++];
			char i1 = in[ip++];
			// Missing characters act as 'A', value 0; the oLen checks below discard their bytes.
			char i2 = ip < iLen ? in[ip++] : 'A';
			char i3 = ip < iLen ? in[ip++] : 'A';

			// Must run before the table lookup, because DECODE_TABLE has only 128 entries.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			byte b0 = DECODE_TABLE[i0];
			byte b1 = DECODE_TABLE[i1];
			byte b2 = DECODE_TABLE[i2];
			byte b3 = DECODE_TABLE[i3];

			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;

			out[op++] = (byte) o0;

			if (op < oLen) {
				out[op++] = (byte) o1;
			}

			if (op < oLen) {
				out[op++] = (byte) o2;
			}
		}

		return out;
	}

}
