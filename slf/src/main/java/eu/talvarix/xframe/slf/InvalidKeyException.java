/*
 * Unchecked exception that carries only a message string about an invalid key.
 */
package eu.talvarix.xframe.slf;

class InvalidKeyException extends RuntimeException {

	public InvalidKeyException(String string) {
		super(string);
	}

	private static final long serialVersionUID = -2412232436238451574L;

}
