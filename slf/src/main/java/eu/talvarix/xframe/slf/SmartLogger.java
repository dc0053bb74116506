/*
 * Builds one log line of key="value" pairs from the insertion-ordered map logRow. Callers fill the
 * map through the logIt and appendIt methods, and can save and restore it by name with
 * presetInternal and reloadInternal. They then render it with getLogRow, which records problems
 * inside the row, or getAnalyticRow, which throws on the first problem. Both render through
 * createLogRow, which validates according to the coupling level and empties logRow as it writes.
 * required_keys is shared state: each written key is removed from it, and only reloadInternal
 * refills it, so a second row checks only the keys that are still missing.
 */
package eu.talvarix.xframe.slf;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Its constructors are protected, so instances come from subclasses or from classes in the same
 * package.
 */
public class SmartLogger {

	// instances attributes
	/**
	 * logRow represents the actual instance (or row) of the log row
	 * logRowPreset stores "log row instances" configured via preset() to quickly rebuild service-specific information (e.g. past logRow)
	 */
	protected LinkedHashMap logRow = new LinkedHashMap();
	/**
	 * Each entry maps a preset name to a two-element Object array holding a copy of logRow and a
	 * copy of required_keys.
	 */
	protected LinkedHashMap logRowPreset = new LinkedHashMap();
	
	// Coupling of the logger: loose coupling skips validation, common coupling enforces KV_KEY_REGEX and VALUE_REGEX_REQ,
	// tight coupling enforces VALUE_REGEX too.
	private String coupling = COUPLING_COMMON;
    public static final String COUPLING_LOOSE = "loose";
    public static final String COUPLING_COMMON = "common";
    public static final String COUPLING_TIGHT = "tight";    
	/**
	 * Each alternative is anchored at both ends, so only the exact strings are accepted; "common "
	 * with a trailing space fails.
	 */
	private static final String COUPLING_REGEX = "^" + COUPLING_LOOSE + "$|" + "^" + COUPLING_COMMON + "$|" + "^" + COUPLING_TIGHT + "$";
	
    // log row fields
	public static final String K_SCOPE = "a_scope";
    protected static final String V_SCOPE_ANALYTICS = "analytics";
    public static final String V_SCOPE_DEBUG = "debug";
    public static final String V_SCOPE_INFO = "info";

    public static final String K_APPNAME = "a_source";
    public static final String K_APPVERSION = "a_version";
    
    public static final String K_STATUS = "a_status";
    public static final String V_STATUS_OK = "OK";
    public static final String V_STATUS_ERROR = "ERR";
    public static final String V_STATUS_WARNING = "WARN";
    
    public static final String K_UUID = "a_uuid";
    public static final String K_CRID = "a_crid";
    
    public static final String K_ELAPSEDTIME = "a_mselapsedtime";
    
    public static final String K_CLASS = "a_class";
    public static final String K_METHOD = "a_method";
    
	public static final String K_PHASE = "a_phase";
    public static final String V_PHASE_INIT = "initializing";
    public static final String V_PHASE_CALL = "calling";
    public static final String V_PHASE_ENTER = "entering";
    public static final String V_PHASE_RETURN = "returning";
    public static final String V_PHASE_RETURNED = "returned";
    public static final String V_PHASE_LOOP_INIT = "loop_init";
    public static final String V_PHASE_LOOP_ITERATE = "loop_iterate";
    public static final String V_PHASE_LOOP_END = "loop_end";
    
    public static final String K_RETURN_VALUE = "a_returnvalue";
    public static final String K_CALLED = "a_called";
    public static final String K_PARAMS = "a_params";
    
    private static final String K_SLF_MSG = "a_slf_msg";
    // END log row fields

	// internals
	private static final String KV_KEY_REGEX = "^[a|u]_.*$";
	private static final String KV_SEPARATOR = ", ";
	private static final String KV_ASSIGNMENT = "=";
	/**
	 * Double quotes inside values and messages are replaced by this single quote, so the value
	 * delimiter never appears within a value.
	 */
	private static final String KV_DELIMITER = "\"";	
	private static final String KV_DELIMITER_NORMALIZER = "'";

	// validations
	private static final String[] REQUIRED_KEYS = {
            K_APPNAME, K_APPVERSION, K_CLASS, K_UUID, K_SCOPE, K_STATUS};
	/**
	 * A mutable copy, because createLogRow removes each key it writes; whatever remains afterwards
	 * is reported as missing.
	 */
	private ArrayList required_keys = new ArrayList(Arrays.asList(REQUIRED_KEYS));
	/**
	 * Checked under common and tight coupling, whereas VALUE_REGEX is checked only under tight
	 * coupling.
	 */
	private static final Map VALUE_REGEX_REQ;
	private static final Map VALUE_REGEX;
    /**
     * Accepts only lowercase hex with a version digit of 1-5 and a variant digit of 8, 9, a or b,
     * so an uppercase UUID is rejected.
     */
    private static final String VALUE_REGEX_K_UUID =
        "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$";
	private static final String VALUE_REGEX_K_SCOPE =
    	"^" + V_SCOPE_ANALYTICS + "$|" +
    	"^" + V_SCOPE_DEBUG + "$|" + 
    	"^" + V_SCOPE_INFO + "$";
    private static final String VALUE_REGEX_K_STATUS =
        "^" + V_STATUS_OK + "$|" +
        "^" + V_STATUS_ERROR + "$|" +
        "^" + V_STATUS_WARNING + "$";
    private static final String VALUE_REGEX_K_PHASE =
        "^" + V_PHASE_INIT + "$|" +
        "^" + V_PHASE_CALL + "$|" +
        "^" + V_PHASE_ENTER + "$|" +
        "^" + V_PHASE_RETURN + "$|" +
        "^" + V_PHASE_RETURNED + "$|" +
        "^" + V_PHASE_LOOP_INIT + "$|" +
        "^" + V_PHASE_LOOP_ITERATE + "$|" +
        "^" + V_PHASE_LOOP_END + "$";
    /**
     * Runs during static initialisation and loads SmartLog through smartLogClass(); if that class
     * is absent, SmartLogger itself fails to initialise. The result names the class in every
     * validation message.
     */
    private static final String ME = new StringBuffer(smartLogClass().getPackage().getName())
    	.append(".").append(smartLogClass().getSimpleName()).toString();
    
    // static constructor
	static {
	    // A temporary map is filled first, so each final field is assigned exactly once.
	    Map tmpMap = new HashMap();
	    tmpMap.put(K_UUID, VALUE_REGEX_K_UUID);
	    tmpMap.put(K_SCOPE, VALUE_REGEX_K_SCOPE);
	    tmpMap.put(K_STATUS, VALUE_REGEX_K_STATUS);
	    VALUE_REGEX_REQ = tmpMap;
	    	    
	    tmpMap = new HashMap();
	    tmpMap.put(K_PHASE, VALUE_REGEX_K_PHASE);
	    VALUE_REGEX = tmpMap;
	}
	
	// class constructors
	
	protected SmartLogger() {
	}
	
	/**
	 * @throws SLF_Exception if coupling is null or not one of loose/common/tight
	 */
	protected SmartLogger(String coupling) throws SLF_Exception {
		// The null test comes first because matches would throw on null.
		if (coupling == null || !coupling.matches(COUPLING_REGEX)) {
			throw new SLF_Exception(MessageFormat.format(
			        SLF_Message.MSG_SLF00001E.getMessage(), coupling, COUPLING_REGEX, ME));
		}
		else {
			this.coupling = coupling;
		}
	}
	
	/** Entry point of an analytic row.
	 * Populates the minimum set of columns:
	 *     K_APPNAME, K_APPVERSION, K_CLASS and K_UUID
	 */
	protected SmartLogger logItCompactInternal(String appname, String version, String kclass, String uuid) {
		// Re-putting an existing key replaces its value but keeps the key's original position in
		// the LinkedHashMap.
		logRow.put(K_APPNAME, appname);
	    logRow.put(K_APPVERSION, version);
	    logRow.put(K_CLASS, kclass);
	    logRow.put(K_UUID, uuid);
		return this;
	}
	
	/**
	 * Also sets scope and status, so together with the four above it covers all six REQUIRED_KEYS.
	 */
	protected SmartLogger logItCompactInternal(String appname, String version, String kclass
			, String uuid, String scope, String status) {
		logRow.put(K_APPNAME, appname);
	    logRow.put(K_APPVERSION, version);
	    logRow.put(K_CLASS, kclass);
	    logRow.put(K_UUID, uuid);
	    logRow.put(K_SCOPE, scope);
	    logRow.put(K_STATUS, status);
		return this;
	}

	protected SmartLogger presetInternal(String name) {
		Object[] objectPreset = new Object[2];
		// Both the map and the list are copied, so later changes to the working row leave the
		// saved preset unchanged.
		objectPreset[0] = new LinkedHashMap(logRow);
		objectPreset[1] = new ArrayList(required_keys);
		logRowPreset.put(name, objectPreset);
		return this;
	}

	protected SmartLogger reloadInternal(String name) {
		Object[] objectPreset = (Object[]) logRowPreset.get(name);
		// An unknown name gives an empty row and the full required-key list, the same state as a
		// fresh instance.
		logRow = objectPreset != null ? new LinkedHashMap((LinkedHashMap) objectPreset[0]) : new LinkedHashMap();
		required_keys = objectPreset != null ? new ArrayList((ArrayList) objectPreset[1]) : new ArrayList(Arrays.asList(REQUIRED_KEYS)); 
		return this;
	}
	
	/**
	 * When throwException is true it throws at the first problem; otherwise each problem becomes a
	 * "{message}" block appended to slf_msg.
	 */
	private String createLogRow(boolean throwException) throws SLF_Exception {
		StringBuffer rawLogRow = new StringBuffer();
		String slf_msg = "";
		String currentKey, currentValue, valueRegEx;
		
		Iterator it = logRow.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry currentEntry = (Map.Entry) it.next();
		    currentKey = (String) currentEntry.getKey();
		    currentValue = (String) currentEntry.getValue();

		    // An entry with a null key is not written, but the it.remove() call below still drops
		    // it.
		    if (currentKey != null) {

			    // check for valid key names first
			    if (!currentKey.matches(KV_KEY_REGEX) && !COUPLING_LOOSE.equals(coupling)) {
			    	String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00002E.getMessage(), currentKey, KV_KEY_REGEX, ME);
			    	if (throwException) {
			    		throw new SLF_Exception(exceptionMsg);
			    	}
			    	else {
			    		slf_msg = new StringBuffer(slf_msg).append("{").append(exceptionMsg).append("}").toString();
			    	}
			    }
	
			    // remove it for later check
			    required_keys.remove(currentKey);
	
			    // check for key values against their specific regular expression (only those required)
			    valueRegEx = (String) VALUE_REGEX_REQ.get(currentKey);
			    // A null value on a key that has a required pattern counts as a mismatch unless
			    // coupling is loose.
			    if (valueRegEx != null && ((currentValue == null || !currentValue.matches(valueRegEx)) && !COUPLING_LOOSE.equals(coupling))) {
			    	String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00003E.getMessage(), currentValue, currentKey, valueRegEx, ME);
			    	if (throwException) {
			    		throw new SLF_Exception(exceptionMsg);
			    	}
			    	else {
			    		slf_msg = new StringBuffer(slf_msg).append("{").append(exceptionMsg).append("}").toString();
			    	}
			    }
			    // check for key values against their specific regular expression (also optional ones)
			    valueRegEx = (String) VALUE_REGEX.get(currentKey);
			    // This check runs only when coupling is tight, so under common coupling a_phase
			    // may hold any value.
			    if (valueRegEx != null && ((currentValue == null || !currentValue.matches(valueRegEx)) && !COUPLING_LOOSE.equals(coupling) && !COUPLING_COMMON.equals(coupling) )) {
			    	String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00003E.getMessage(), currentValue, currentKey, valueRegEx, ME);
			    	if (throwException) {
			    		throw new SLF_Exception(exceptionMsg);
			    	}
			    	else {
			    		slf_msg = new StringBuffer(slf_msg).append("{").append(exceptionMsg).append("}").toString();
			    	}
			    }
			    
			    // normalize KV_DELIMITER to KV_DELIMITER_NORMALIZER on its values log separator is always KV_DELIMITER
			    String normalizedValue = (currentValue != null) ? currentValue.replaceAll(KV_DELIMITER, KV_DELIMITER_NORMALIZER) : null;
			    // keep trace of substitution
			    if (currentValue != null && !currentValue.equals(normalizedValue)) {
					// A replaced quote is only a warning and is recorded even under loose coupling
					// and when throwing is enabled.
					String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00006W.getMessage(), currentKey);
					slf_msg = new StringBuffer(slf_msg).append("{").append(exceptionMsg).append("}").toString();
			    }
			    
			    // add the key value pair
			    rawLogRow.append(new StringBuffer(rawLogRow.length() != 0 ? KV_SEPARATOR : "")
			    		.append(currentKey).append(KV_ASSIGNMENT)
			    		.append(KV_DELIMITER)
			    		.append(normalizedValue).append(KV_DELIMITER)
			    		.toString()
		    		);
		    }
	    	// If an exception is thrown partway through, earlier entries are already gone and
	    	// later ones stay in logRow.
	    	it.remove(); // the row is emptied as it is written
		}
	
		// Verify all required attributes are set, whenever required_keys is not empty specifies which keys are missing
		if (!required_keys.isEmpty() && !COUPLING_LOOSE.equals(coupling)) {
			String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00004E.getMessage(), required_keys.toString(), ME);
	    	if (throwException) {
	    		throw new SLF_Exception(exceptionMsg);
	    	}
	    	else {
	    		slf_msg = new StringBuffer(slf_msg).append("{").append(exceptionMsg).append("}").toString();
	    	}
		}
		// Append slf_msg
		if (!"".equals(slf_msg)) {
			// For example, a_scope="info", x="1" followed by , a_slf_msg="{...}{...}". The
			// separator is omitted when no pairs were written, so the message then stands alone.
			slf_msg = new StringBuffer(rawLogRow.length() != 0 ? KV_SEPARATOR : "")
				.append(K_SLF_MSG).append(KV_ASSIGNMENT)
	    		.append(KV_DELIMITER)
	    		.append(slf_msg.replaceAll(KV_DELIMITER, KV_DELIMITER_NORMALIZER))
	    		.append(KV_DELIMITER).toString();
		}
		
		// The problem messages always come last, after every data pair.
		return rawLogRow.toString() + slf_msg;
	}
	
	protected String getLogRow() {
		// insure we always get a message !!
		String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00005E.getMessage(), new Object[0]);
		String rawLogRow = new StringBuffer(K_SLF_MSG).append(KV_ASSIGNMENT)
    		.append(KV_DELIMITER).append("{").append(exceptionMsg).append("}").append(KV_DELIMITER).toString();
		try {
			rawLogRow = createLogRow(false);
		} catch (SLF_Exception e) {
			e.printStackTrace();
		}
		return rawLogRow;
	}

	protected String getAnalyticRow() throws SLF_Exception {
		// A thrown exception leaves logRow partly emptied, as described at the it.remove() call.
		return createLogRow(true);
	}

    public static void TEST_USE_ONLY_printOut(String row) {
    	System.out.println(row);
    }

    private static Class smartLogClass;
    /**
     * Caches the Class object after the first lookup; a missing class becomes
     * NoClassDefFoundError.
     */
    private static Class smartLogClass() {
        if (smartLogClass == null) {
        	try {
				smartLogClass  = Class.forName("eu.talvarix.xframe.slf.SmartLog");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
        }
        return smartLogClass;
    }

    // puts up to twenty key/value pairs into the row, pairs with a null key are skipped
	protected SmartLogger logItInternal(
			
		          String k00, String v00, String k01, String v01, String k02, String v02, String k03, String v03, String k04, String v04
			    , String k05, String v05, String k06, String v06, String k07, String v07, String k08, String v08, String k09, String v09
			    , String k10, String v10, String k11, String v11, String k12, String v12, String k13, String v13, String k14, String v14
			    , String k15, String v15, String k16, String v16, String k17, String v17, String k18, String v18, String k19, String v19

	) {
		// Pairs are applied in order, so a key repeated later in the argument list overwrites the
		// earlier value.
		if (k00 != null) logRow.put(k00, v00);
		if (k01 != null) logRow.put(k01, v01);
		if (k02 != null) logRow.put(k02, v02);
		if (k03 != null) logRow.put(k03, v03);
		if (k04 != null) logRow.put(k04, v04);
		if (k05 != null) logRow.put(k05, v05);
		if (k06 != null) logRow.put(k06, v06);
		if (k07 != null) logRow.put(k07, v07);
		if (k08 != null) logRow.put(k08, v08);
		if (k09 != null) logRow.put(k09, v09);
		if (k10 != null) logRow.put(k10, v10);
		if (k11 != null) logRow.put(k11, v11);
		if (k12 != null) logRow.put(k12, v12);
		if (k13 != null) logRow.put(k13, v13);
		if (k14 != null) logRow.put(k14, v14);
		if (k15 != null) logRow.put(k15, v15);
		if (k16 != null) logRow.put(k16, v16);
		if (k17 != null) logRow.put(k17, v17);
		if (k18 != null) logRow.put(k18, v18);
		if (k19 != null) logRow.put(k19, v19);
		return this;
	}
	
	// appends v00 to the current value of k00 (or sets it when absent)
	protected SmartLogger appendItInternal(String k00, String v00) {
		// Example: with a_params set to "a", appending "b" gives "ab"; an absent key starts from
		// "", and a null v00 appends the text "null".
		String actual = (String) logRow.get(k00);
		actual = new StringBuffer(actual != null ? actual : "").append(v00).toString();
		logRow.put(k00, actual);
		return this;
	}
}
