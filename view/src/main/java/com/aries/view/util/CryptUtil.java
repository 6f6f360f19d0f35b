package com.aries.view.util;

import com.aries.view.db.DBConf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption (AES) of the texts the view stores, such as shared URLs: under a random key kept
 * beside the view's database (db_path/crypt.key, made on first use), each text with its own random IV before it.
 */
public class CryptUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String text) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] message = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(message);
	}

	public static String decrypt(String encrypted) throws GeneralSecurityException {
		byte[] message = Base64.getDecoder().decode(encrypted);
		return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(message, 16)).doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static synchronized byte[] key() throws GeneralSecurityException {
		Path file = Paths.get(DBConf.db_path, "crypt.key");
		try {
			if (!Files.exists(file)) {
				byte[] key = new byte[16];
				RANDOM.nextBytes(key);
				Files.createDirectories(file.getParent());
				Files.write(file, key);
			}
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}
}
