package eu.talvarix.xframe.slf;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 (the JDK's ARCFOUR) for anonymizeDataInternal, keyed with the password bytes themselves.
 * Strings in and out are byte strings, one byte a char (ISO-8859-1).
 */
final class RC4 {

	private static final String CIPHER = "ARCFOUR";

	private RC4() {
	}

	/**
	 * @param data     the value, already UTF-8 encoded into a byte string
	 * @param password the password, already UTF-8 encoded into a byte string
	 */
	static String encrypt(String data, String password) throws SLF_Exception {
		return new String(run(password.getBytes(StandardCharsets.ISO_8859_1), data.getBytes(StandardCharsets.ISO_8859_1)),
				StandardCharsets.ISO_8859_1);
	}

	/**
	 * @param data     the cipher text as a byte string
	 * @param password the password as it was set, not yet UTF-8 encoded
	 * @return the original value
	 */
	static String decrypt(String data, String password) throws SLF_Exception {
		return new String(run(password.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.ISO_8859_1)),
				StandardCharsets.UTF_8);
	}

	private static byte[] run(byte[] password, byte[] input) throws SLF_Exception {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password, CIPHER));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new SLF_Exception(e);
		}
	}

}
