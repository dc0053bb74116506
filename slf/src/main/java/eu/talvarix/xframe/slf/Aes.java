package eu.talvarix.xframe.slf;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode for anonymizeDataInternal. Strings in and out are byte strings, one byte a
 * char (ISO-8859-1). The key is the SHA-256 digest of the password cut to nBits/8 bytes, and the
 * 16-byte nonce heads the output.
 */
final class Aes {

	private static final String CIPHER = "AES/CTR/NoPadding";
	private static final int NONCE_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private Aes() {
	}

	/**
	 * @param data     the value, already UTF-8 encoded into a byte string
	 * @param password the password, already UTF-8 encoded into a byte string
	 * @param nonceType NONCETYPE_RANDOM for a fresh nonce each call, NONCETYPE_ZERO for an all-zero
	 *                 one, so that the output repeats
	 */
	static String encrypt(String data, String password, int nBits, boolean nonceType) throws SLF_Exception {
		byte[] nonce = new byte[NONCE_LENGTH];
		if (nonceType == SmartLoggerInternal.NONCETYPE_RANDOM)
			RANDOM.nextBytes(nonce);
		byte[] cipherText = run(Cipher.ENCRYPT_MODE, password.getBytes(StandardCharsets.ISO_8859_1), nBits, nonce,
				data.getBytes(StandardCharsets.ISO_8859_1));
		return new String(nonce, StandardCharsets.ISO_8859_1) + new String(cipherText, StandardCharsets.ISO_8859_1);
	}

	/**
	 * @param data     nonce and cipher text as a byte string
	 * @param password the password as it was set, not yet UTF-8 encoded
	 * @return the original value
	 */
	static String decrypt(String data, String password, int nBits) throws SLF_Exception {
		byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
		byte[] plain = run(Cipher.DECRYPT_MODE, password.getBytes(StandardCharsets.UTF_8), nBits,
				Arrays.copyOf(bytes, NONCE_LENGTH), Arrays.copyOfRange(bytes, NONCE_LENGTH, bytes.length));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] password, int nBits, byte[] nonce, byte[] input) throws SLF_Exception {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password), nBits / 8);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(nonce));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new SLF_Exception(e);
		}
	}

}
