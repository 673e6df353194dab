package com.tordevio.dll.bookreader;

import org.json.JSONObject;

/**
 * Parser for fetched book payloads.
 * Distinguishes plain JSON from encrypted (mode-1) responses and
 * routes the latter through the stream cipher.
 */
public class BookDataParser {

    public static String formatChapterKey(int asId, int oId, int dataType) {
        if (asId == 1) {
            return "_@1_" + oId + "-" + dataType + "_@1_";
        }
        return oId + "-" + dataType;
    }

    /** Parse a fully-buffered response into JSON, decrypting if needed. */
    public static JSONObject parseJson(byte[] raw) {
        return parseJson(raw, 0, 0);
    }

    /**
     * Parse a response with explicit chapter id and data type, used to
     * derive the cipher key when the response is encrypted.
     */
    public static JSONObject parseJson(byte[] raw, int oId, int dataType) {
        JSONObject result = null;
        try {
            if (raw != null && raw.length > 2 && raw[0] == 0x78) {
                // 0x78 magic prefix — encrypted frame. Mode 1 JSON content.
                if (raw[1] == 1) {
                    String cipher = formatChapterKey(1, oId, dataType);
                    byte[] plain = decryptData(1, raw, 2, cipher);
                    result = new JSONObject(new String(plain, "UTF-8"));
                }
            } else {
                result = new JSONObject(new String(raw, "UTF-8"));
            }
        } catch (Exception e) {
            // Fall through and let caller decide how to handle missing data.
        }
        return result;
    }

    public static byte[] decryptData(int asId, byte[] raw, int dataType,
            String cipherKey) {
        return Rc4Codec.decrypt(raw, dataType, cipherKey);
    }
}
