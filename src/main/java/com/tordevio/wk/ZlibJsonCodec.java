package com.tordevio.wk;

import org.json.JSONObject;

public class ZlibJsonCodec {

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

	public static byte[] decryptFrom(int codecId, byte[] dateCipher,
			int offset, String key) {
		return Rc4Codec.rc4Decrypt(dateCipher, offset, key);
	}

	public static byte[] encryptBytes(int codecId, byte[] dateCipher,
			String key) {
		return Rc4Codec.rc4Crypt(dateCipher, key);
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

	public static byte[] decodeBytes(final byte[] dateCipher) {
		int auId = 0;
		int oId = 0;
		return decodePayload(dateCipher, auId, oId);
	}

	public static byte[] decodePayload(final byte[] dateCipher, int auId,
			int oId) {
		try {

			if (dateCipher == null) {
				return dateCipher;
			}

			if (dateCipher.length <= 2) {
				return dateCipher;
			}

			if (dateCipher[0] != 0x78) {
				return dateCipher;
			}

			if (dateCipher[1] == 1) {
				String key = ZlibJsonCodec.buildKey(1, auId, oId);
				return decryptFrom(1, dateCipher, 2, key);
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

	}

	public static JSONObject parseJson(final byte[] dateCipher) {
		int auId = 0;
		int oId = 0;
		return parseJsonAt(dateCipher, auId, oId);
	}

	public static JSONObject parseJsonAt(final byte[] dateCipher, int auId,
			int oId) {
		JSONObject json = null;
		try {

			if (dateCipher == null) {
				return json;
			}

			if (dateCipher.length <= 2) {
				json = new JSONObject(new String(dateCipher, "UTF-8"));
				return json;
			}

			if (dateCipher[0] != 0x78) {
				json = new JSONObject(new String(dateCipher, "UTF-8"));
				return json;
			}

			if (dateCipher[1] == 1) {
				String key = ZlibJsonCodec.buildKey(1, auId, oId);
				byte[] dataBytes = decryptFrom(1, dateCipher, 2, key);
				json = new JSONObject(new String(dataBytes, "UTF-8"));
				return json;
			} else {
				return null;
			}

		} catch (Exception e) {
			return json;
		}

	}

	public static byte[] encodePayload(final byte[] dateCipher) {
		int ENCRYPT_METHOD = 1;
		byte[] dateCipher2 = encryptBytes(ENCRYPT_METHOD, dateCipher,
				buildKey(ENCRYPT_METHOD, 0, 0));
		byte[] retValue = new byte[dateCipher2.length + 2];
		retValue[0] = (byte) (0x78);
		retValue[1] = (byte) (ENCRYPT_METHOD);
		System.arraycopy(dateCipher2, 0, retValue, 2, dateCipher2.length);
		return retValue;
	}

}
