package com.tordevio.dll.bookreader;

import org.json.JSONObject;

/**
 * Parser for fetched book payloads.
 * Distinguishes plain JSON from encrypted (mode-1) responses and
 * routes the latter through the stream cipher.
 */
public class BookDataParser {

    /**
     * Codec 1 wraps the ids in "_@1_" markers, e.g. (1, 12, 34) gives "_@1_12-34_@1_"; any other
     * codec gives "12-34".
     */
    public static String formatChapterKey(int codecId, int auId, int oId) {
        if (codecId == 1) {
            return "_@1_" + auId + "-" + oId + "_@1_";
        }
        return auId + "-" + oId;
    }

    /** Parse a fully-buffered response into JSON, decrypting if needed. */
    public static JSONObject parseJson(byte[] raw) {
        // Encrypted input here is keyed with ids 0 and 0.
        return parseJson(raw, 0, 0);
    }

    /**
     * Parse a response of the book au_id-o_id, whose ids make the
     * cipher key when the response is encrypted.
     */
    public static JSONObject parseJson(byte[] raw, int auId, int oId) {
        JSONObject result = null;
        try {
            // Null input, a mode byte other than 1, or unparsable content yields null; a two-byte
            // frame starting with 0x78 is parsed as plain JSON.
            if (raw != null && raw.length > 2 && raw[0] == 0x78) {
                // 0x78 magic prefix — encrypted frame. Mode 1 JSON content.
                if (raw[1] == 1) {
                    String key = formatChapterKey(1, auId, oId);
                    byte[] plain = decryptData(1, raw, 2, key);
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

    public static byte[] decryptData(int codecId, byte[] raw, int offset,
            String key) {
        return Rc4Codec.decrypt(raw, offset, key);
    }
}
