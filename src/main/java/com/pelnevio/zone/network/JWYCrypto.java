/*
 * Symmetric DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of the key string.
 * encrypt returns Base64 text without line breaks, and decrypt reverses it. Each call builds a new
 * Cipher.
 */
package com.pelnevio.zone.network;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 与服务器之间的加解密：DES，结果为Base64文本
 */
public class JWYCrypto {

	private static Cipher cipher(String key, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException when fewer are
		// given.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("utf-8"))));
		return cipher;
	}

	public static String encrypt(String key, String text) throws Exception {
		return Base64.encodeToString(cipher(key, Cipher.ENCRYPT_MODE).doFinal(text.getBytes("utf-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws Exception {
		return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "utf-8");
	}
}
