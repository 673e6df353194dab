package com.tordevio.dll.bookreader;

import java.io.UnsupportedEncodingException;

/**
 * Symmetric stream cipher used for chapter payloads (magic prefix 0x78
 * followed by a mode byte). Self-inverse: the same routine both encrypts
 * and decrypts. The chapter key string is treated as the cipher secret;
 * the first {@code offset} bytes of the input are skipped and not part of
 * the output.
 */
public class Rc4Codec {

    public static byte[] decrypt(byte[] data, int offset, String key) {
        return crypt(data, offset, key);
    }

    /** XOR stream: encrypt and decrypt are identical. */
    public static byte[] crypt(byte[] data, int offset, String key) {
        // An offset outside the data resets to 0, so the whole input is then processed.
        if (offset < 0 || offset >= data.length) {
            offset = 0;
        }

        int[] box = new int[256];
        byte[] vector = new byte[256];
        byte[] secret = null;
        try {
            secret = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            secret = key.getBytes();
        }
        int i = 0;
        while (i < 256) {
            box[i] = i;
            i++;
        }
        i = 0;
        while (i < 256) {
            // The key is repeated to fill 256 bytes; an empty key throws ArithmeticException here.
            vector[i] = secret[i % secret.length];
            i++;
        }

        int j = 0;
        for (i = 0; i < 255; i++) {
            // Masking with 0xff keeps key bytes non-negative so the index stays within 0..255.
            j = (j + box[i] + (vector[i] & 0xff)) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }

        // The output omits the first offset bytes: a 10-byte input with offset 2 gives 8 bytes.
        byte[] out = new byte[data.length - offset];
        int idx = 0;
        int keyIdx = 0;
        for (i = 0; i < data.length - offset; i++) {
            idx = (idx + 1) % 256;
            keyIdx = (keyIdx + box[idx]) % 256;
            int tmp = box[idx];
            box[idx] = box[keyIdx];
            box[keyIdx] = tmp;
            int mask = box[(box[idx] + box[keyIdx]) % 256];
            out[i] = (byte) (((byte) mask) ^ data[i + offset]);
        }
        return out;
    }
}
