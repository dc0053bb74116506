package eu.talvarix.xframe.slf;

public class SLF_Message {

	public static final String CODE = "SLF";
	String message = "";
	
	/**
	 * SLF_Message initializes all public constants to be used in createLogRow, represents the complete list of
	 * SLF internal messages, both errors and warnings.
	 * @param digits The unique incremental integer in string format representing the message
	 * @param level The level of the message (Debug, Warning, Error, Fatal, anything you need) is used in logging
	 * @param myMessage The String containing the complete message itself with placeholders for runtime values
	 */
	public SLF_Message(String digits, String level, String myMessage) {
		// Builds "SLF" + digits + first letter of level + level + text, e.g. ("00001", "ERROR", t)
		// gives "SLF00001E ERROR t". An empty level throws StringIndexOutOfBoundsException and a
		// null one NullPointerException.
		message = new StringBuffer(CODE)
			.append(digits)
			.append(level.substring(0,1))
			.append(" ")
			.append(level)
			.append(" ")
			.append(myMessage)
			.toString();
	}
	
	/**
	 * 
	 * @return the complete formatted message to be used in formatted logging.
	 */
	public String getMessage() {
		return this.message;
	}
	
    /**
     * Texts are MessageFormat patterns: {n} are argument slots, and a literal single quote would
     * have to be doubled.
     */
    private static final String MSG_SLF00001E_STR =
        "Coupling param has value {0} but must match regex: {1} refer to {2}";
    public static final SLF_Message MSG_SLF00001E = 
        new SLF_Message("00001", "ERROR", MSG_SLF00001E_STR);

    private static final String MSG_SLF00002E_STR =
        "Key={0} must be a key name matching regex: {1} refer to {2}";
    public static final SLF_Message MSG_SLF00002E = 
        new SLF_Message("00002", "ERROR", MSG_SLF00002E_STR);

    private static final String MSG_SLF00003E_STR =
        "Value={0} for Key={1} must match regex: {2} refer to {3}";
    public static final SLF_Message MSG_SLF00003E = 
        new SLF_Message("00003", "ERROR", MSG_SLF00003E_STR);

    private static final String MSG_SLF00004E_STR =
        "Missing required keys: {0} refer to {1}";
    public static final SLF_Message MSG_SLF00004E = 
        new SLF_Message("00004", "ERROR", MSG_SLF00004E_STR);
    
    private static final String MSG_SLF00005E_STR =
        "Smart Log Facility unexpected error in createLogRow()";
    /**
     * Takes no arguments; getLogRow formats it with an empty array.
     */
    public static final SLF_Message MSG_SLF00005E = 
        new SLF_Message("00005", "ERROR", MSG_SLF00005E_STR);
    
    private static final String MSG_SLF00006W_STR =
        "Character substitution occurred for key {0}";
    public static final SLF_Message MSG_SLF00006W = 
        new SLF_Message("00006", "WARN", MSG_SLF00006W_STR);

}
