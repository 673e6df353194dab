/*
 * Encodes JSON and raw bytes with a two-byte header. Byte 0 is 0x78, byte 1 is the method id, and
 * the rest is Rc4Codec output under a key from buildKey. Encoding always uses method 1 with ids 0
 * and 0. Decoding takes an au_id and o_id pair, so index files can be read with a per-package key.
 */
package com.tordevio.wk;

import org.json.JSONObject;

public class ZlibJsonCodec {

	/**
	 * Method 1 wraps the id pair in fixed markers; any other method gives just auId-oId, for
	 * example 5-7.
	 */
	public static String buildKey(int codecId, int auId, int oId) {
		if (codecId == 1) {
			return "_@1_" + auId + "-" + oId + "_@1_";
		} else {
			return auId + "-" + oId;
		}
	}

	public static byte[] encryptString(int codecId, String inputString,
			String key) {
		return Rc4Codec.rc4EncryptString(inputString, key);
	}

	public static byte[] decryptFrom(int codecId, byte[] data,
			int offset, String key) {
		return Rc4Codec.rc4Decrypt(data, offset, key);
	}

	public static byte[] encryptBytes(int codecId, byte[] data,
			String key) {
		return Rc4Codec.rc4Crypt(data, key);
	}

	public static byte[] encodeJson(String originString) {
		int ENCRYPT_METHOD = 1;
		byte[] enSequence = encryptString(ENCRYPT_METHOD, originString,
				buildKey(ENCRYPT_METHOD, 0, 0));
		byte[] retValue = new byte[enSequence.length + 2];
		retValue[0] = (byte) (0x78);
		retValue[1] = (byte) (ENCRYPT_METHOD);
		System.arraycopy(enSequence, 0, retValue, 2, enSequence.length);
		return retValue;
	}

	public static byte[] decodeBytes(final byte[] data) {
		int auId = 0;
		int oId = 0;
		return decodePayload(data, auId, oId);
	}

	/**
	 * Returns the input unchanged when it is null, at most two bytes long, or lacks the 0x78
	 * marker. Returns null for an unknown method id or on any exception.
	 */
	public static byte[] decodePayload(final byte[] data, int auId,
			int oId) {
		try {

			if (data == null) {
				return data;
			}

			if (data.length <= 2) {
				return data;
			}

			if (data[0] != 0x78) {
				return data;
			}

			if (data[1] == 1) {
				String key = ZlibJsonCodec.buildKey(1, auId, oId);
				return decryptFrom(1, data, 2, key);
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

	}

	public static JSONObject parseJson(final byte[] data) {
		int auId = 0;
		int oId = 0;
		return parseJsonAt(data, auId, oId);
	}

	/**
	 * Short or unmarked input is parsed as plain UTF-8 JSON; marked input with method 1 is
	 * decrypted from offset 2 first. Null input, other method ids and any parse failure give null.
	 */
	public static JSONObject parseJsonAt(final byte[] data, int auId,
			int oId) {
		JSONObject json = null;
		try {

			if (data == null) {
				return json;
			}

			if (data.length <= 2) {
				json = new JSONObject(new String(data, "UTF-8"));
				return json;
			}

			if (data[0] != 0x78) {
				json = new JSONObject(new String(data, "UTF-8"));
				return json;
			}

			if (data[1] == 1) {
				String key = ZlibJsonCodec.buildKey(1, auId, oId);
				byte[] dataBytes = decryptFrom(1, data, 2, key);
				json = new JSONObject(new String(dataBytes, "UTF-8"));
				return json;
			} else {
				return null;
			}

		} catch (Exception e) {
			return json;
		}

	}

	public static byte[] encodePayload(final byte[] data) {
		int ENCRYPT_METHOD = 1;
		byte[] cipher = encryptBytes(ENCRYPT_METHOD, data,
				buildKey(ENCRYPT_METHOD, 0, 0));
		byte[] retValue = new byte[cipher.length + 2];
		retValue[0] = (byte) (0x78);
		retValue[1] = (byte) (ENCRYPT_METHOD);
		System.arraycopy(cipher, 0, retValue, 2, cipher.length);
		return retValue;
	}

}
