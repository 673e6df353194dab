/*
 * Symmetric stream cipher keyed by a UTF-8 password. A 256-entry permutation is mixed with the
 * key, then each data byte is XORed with a keystream byte. Because it only XORs, the same call
 * both encrypts and decrypts.
 */
package com.tordevio.wk;

import java.io.UnsupportedEncodingException;

public class Rc4Codec {

	public static byte[] rc4EncryptString(String text, String password) {
		byte[] result = null;
		try {
			byte[] data = text.getBytes("UTF-8");
			result = rc4Crypt(data, password);
		} catch (UnsupportedEncodingException e) {
			byte[] data = text.getBytes();
			result = rc4Crypt(data, password);
		}
		return result;
	}

	public static byte[] rc4Crypt(final byte[] data, String password) {
		return rc4CryptFrom(data, 0, password);
	}

	// offset is the index to start encrypting/decrypting from
	public static byte[] rc4CryptFrom(final byte[] data, int offset,
									  String password) {
		// An offset outside the data is reset to 0. The result holds data.length minus offset
		// bytes, so empty data yields an empty array.
		if (offset < 0 || offset >= data.length) {
			offset = 0;
		}
		int s[] = new int[256];
		byte[] seKeyArray = new byte[256];// 密钥
		byte k[];

		try {
			k = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			k = password.getBytes();
		}

		for (short i = 0; i < 256; i++) {
			s[i] = i;
		}

		for (int ik1 = 0; ik1 < 256; ik1++) {
			// Repeats the key bytes to fill 256 slots, so a 3-byte password gives k0 k1 k2 k0 k1
			// k2 and so on. The password must be non-empty, because the index is taken modulo its
			// length.
			seKeyArray[ik1] = k[(ik1 % k.length)]; // 填充密钥
		}
		// 形成轮排组
		for (int ik2 = 0, j = 0; ik2 < 255; ik2++) {
			j = (j + s[ik2] + (seKeyArray[ik2] & 0xff)) % 256; // 公式
			int temp = s[ik2];
			s[ik2] = s[j];
			s[j] = temp;
		}

		byte[] enSequence = new byte[data.length - offset]; // 存储数据
		for (int l = 0, m = 0, r = 0; l < data.length - offset; l++) {
			m = (m + 1) % 256; // 公式
			r = (r + s[m]) % 256; // 公式
			int temp1 = s[m];
			s[m] = s[r];
			s[r] = temp1;
			int t = (s[m] + (s[r] % 256)) % 256;
			enSequence[l] = (byte) (data[l + offset] ^ ((byte) s[t] & 0xff));
		}

		return enSequence;
	}

	public static byte[] rc4Decrypt(final byte[] data, int offset,
									String password) {
		return rc4CryptFrom(data, offset, password);
	}

}
