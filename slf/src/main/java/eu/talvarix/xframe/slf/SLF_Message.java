/*
 * Builds coded SLF messages whose text starts with a code made of the prefix, a numeric id and the
 * level's first letter, and holds one ready-made MessageFormat pattern per known error or warning.
 */
package eu.talvarix.xframe.slf;

public final class SLF_Message {
	public static final String CODE = "SLF";
	String message = "";

	/**
	 * Joins prefix, id, first letter of level, level and text with single spaces, so id "00006"
	 * with level "WARN" gives "SLF00006W WARN Character substitution..."; an empty level makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public SLF_Message(String id, String level, String text) {
		message = new StringBuffer().append(CODE).append(id).append(level.substring(0, 1)).append(" ").append(level)
				.append(" ").append(text).toString();
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * The {0}, {1}... placeholders are filled by MessageFormat.format where the message is used,
	 * after the code and level have already been prefixed here.
	 */
	private static final String MSG_SLF00001E_STR = "Coupling param has value {0} but must match regex: {1} refer to {2}";
	public static final SLF_Message MSG_SLF00001E = new SLF_Message(
			"00001", "ERROR", MSG_SLF00001E_STR);
	private static final String MSG_SLF00002E_STR = "Key={0} must be a key name matching regex: {1} refer to {2}";
	public static final SLF_Message MSG_SLF00002E = new SLF_Message(
			"00002", "ERROR", MSG_SLF00002E_STR);
	private static final String MSG_SLF00003E_STR = "Value={0} for Key={1} must match regex: {2} refer to {3}";
	public static final SLF_Message MSG_SLF00003E = new SLF_Message(
			"00003", "ERROR", MSG_SLF00003E_STR);
	private static final String MSG_SLF00004E_STR = "Missing required keys: {0} refer to {1}";
	public static final SLF_Message MSG_SLF00004E = new SLF_Message(
			"00004", "ERROR", MSG_SLF00004E_STR);
	private static final String MSG_SLF00005E_STR = "Smart Log Facility unexpected error in section {0}";
	public static final SLF_Message MSG_SLF00005E = new SLF_Message(
			"00005", "ERROR", MSG_SLF00005E_STR);
	private static final String MSG_SLF00006W_STR = "Character substitution occurred for key {0}";
	public static final SLF_Message MSG_SLF00006W = new SLF_Message(
			"00006", "WARN", MSG_SLF00006W_STR);
	private static final String MSG_SLF00007E_STR = "Key={0} not allowed for TIGHT_COUPLING refer to {1}";
	public static final SLF_Message MSG_SLF00007E = new SLF_Message(
			"00007", "ERROR", MSG_SLF00007E_STR);
	private static final String MSG_SLF00008E_STR = "Encryption type {0} is not supported";
	public static final SLF_Message MSG_SLF00008E = new SLF_Message(
			"00008", "ERROR", MSG_SLF00008E_STR);

}
