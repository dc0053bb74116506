/*
 * Checked exception for SLF validation and usage errors; each constructor passes its arguments
 * straight to Exception.
 */
package eu.talvarix.xframe.slf;

/**
 * Exception raised by the SLF
 */

public final class SLF_Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public SLF_Exception() {

	}

	public SLF_Exception(String message) {
		super(message);
	}

	public SLF_Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public SLF_Exception(Throwable cause) {
		super(cause);
	}

}
