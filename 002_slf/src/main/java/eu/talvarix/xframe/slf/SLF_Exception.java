package eu.talvarix.xframe.slf;

/**
 * Checked exception for SLF failures; its message is normally a formatted SLF_Message text.
 */
public class SLF_Exception extends Exception {
	
	private static final long serialVersionUID = 1L;

	public SLF_Exception() {
		super();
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
