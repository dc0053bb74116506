package eu.talvarix.xframe.slf;

import com.ibm.ws.webservices.engine.encoding.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SmartLoggerInternal
 *
 * Internal engine of the SLF: collects key/value pairs, validates them and builds the log row.
 */
public class SmartLoggerInternal implements Serializable {
    private static final long serialVersionUID = 1L;

    private static Logger logger = LoggerFactory.getLogger(SmartLoggerInternal.class);
    private static final String MY_CLASS = SmartLoggerInternal.class.getName();

    ////////////////////////////////// ATTRIBUTES ////////////////////////////////////////////

    private LinkedHashMap logRow = new LinkedHashMap();
    private LinkedHashMap logRowPreset = new LinkedHashMap();
    
    private boolean logSmartLog = false;
    private int logReferrer = -1;

    // -- Coupling -----------------------------------------------------------------------------------
    // Let you choice the degree of strictness in logging

    private int coupling = COUPLING_COMMON_I;
    public static final int COUPLING_LOOSE_I = 1;
    /*-------------------
     * Encryption Types
     *-------------------*/
    public final static int ENCTYPE_AES = 0;
    public final static int ENCTYPE_AES_TEST = 1; // For Test Purpose
    public final static int ENCTYPE_RC4 = 2; 
    
    private static int encryptType = ENCTYPE_AES; // SET DEFAULT

    /*-------------------
     * Nonce Types
     *-------------------*/
    public final static boolean NONCETYPE_ZERO = false;
    public final static boolean NONCETYPE_RANDOM = true;
    
    /**********************************************************************
     * Coupling loose.
     **********************************************************************/
    public static final String COUPLING_LOOSE = "COUPLING_LOOSE";
    /***********************************************************************
     * Coupling common.
     **********************************************************************/
    public static final int COUPLING_COMMON_I = 2;
    public static final String COUPLING_COMMON = "COUPLING_COMMON";
    /**********************************************************************
     * Coupling tight.
     **********************************************************************/
    public static final int COUPLING_TIGHT_I = 3;
    public static final String COUPLING_TIGHT = "COUPLING_TIGHT";

    // -- BEGIN: KEY DEFINITION ----------------------------------------------------------------------

    // -- Mandatory Default Keys ---------------------------------------------------------------------

    /**********************************************************************
     * key a_scope
     *********************************************************************/
    public static final String K_SCOPE = "a_scope";
    protected static final String V_SCOPE_ANALYTICS = "analytics";
    public static final String V_SCOPE_DEBUG = "debug";
    public static final String V_SCOPE_INFO = "info";

    /**********************************************************************
     * key a_appl_id
     *
     * applId - Application Id
     * A unique identification assigned to any application.
     * Exemple: A0098
     *********************************************************************/
    public static final String K_APPL_ID = "a_appl_id";

    /**********************************************************************
     * key a_log_ver
     *
     * logVer
     * Version of SLF
     *********************************************************************/
    public static final String K_LOG_VER = "a_log_ver";

    /**********************************************************************
     * KEY a_status_code
     * Format: a letter, two letters or digits, five digits and one of E|W|I|C|M|N
     * Example: SLF00003E
     *********************************************************************/
    public static final String K_STATUS_CODE = "a_status_code";

    /**********************************************************************
     * key a_status_msg
     * Free text error description.
     *********************************************************************/
    public static final String K_STATUS_MSG = "a_status_msg";

    /**********************************************************************
     * key a_uuid
     * Transaction identifier (UUID format).
     *********************************************************************/
    public static final String K_UUID = "a_uuid";

    /**********************************************************************
     * KEY a_crid
     * Context Reference ID
     * Will enable to track different threads within the same thread of a Parent Request
     *********************************************************************/
    public static final String K_CRID = "a_crid";
    
    // -- Time Elapsed -------------------------------------------------------------------------------
    // Time-Elapsed log keys. 

    /**************************************************
     * a_time_elapsed
     **************************************************/
    public static final String K_TIME_ELAPSED = "a_time_elapsed";

    public static final String K_TIME_TABLE = "a_time_table";

    public static final String K_TIME_SECTION = "a_time_section";

    public static final String K_TIME_TOTAL = "a_time_total";

    public static final String K_TIME_MSG = "a_time_msg";

    // -- Single Point Default Keys ------------------------------------------------------------------

    /**********************************************************************
     * KEY a_svc_class
     * single letter plus an optional digit
     *********************************************************************/
    public static final String K_SVC_CLASS = "a_svc_class";

    // -- Default Keys/Values ------------------------------------------------------------------------
    // Applicative Keys that can be use by developer.

    /**********************************************************************
     * key a_class
     *
     * Mandatory key.
     * Set automatically to the caller class when the referrer detection is active.
     *********************************************************************/
    public static final String K_CLASS = "a_class";

    /**********************************************************************
     * key a_method
     * Set automatically to the caller method when the referrer detection is active.
     *********************************************************************/
    public static final String K_METHOD = "a_method";

    /**********************************************************************
     * key a_line_ref
     * Provide a reference to the line in the code
     * Scope of this Key is to enable the operator to understand the exact point in the code where the log occured.
     *********************************************************************/
    public static final String K_LINE_REF = "a_line_ref";

/**
 * key a_phase
 *
 * Phase of the internal log, i.e [calling|returning]
 */
 
    public static final String K_PHASE = "a_phase";

    public static final String V_PHASE_INIT = "initializing";
    public static final String V_PHASE_CALL = "calling";
    public static final String V_PHASE_ENTER = "entering";
    public static final String V_PHASE_RETURN = "returning";
    public static final String V_PHASE_RETURNED = "returned";

    // Phases related to internal method loops
    public static final String V_PHASE_LOOP_INIT = "loop_init";
    public static final String V_PHASE_LOOP_ITERATE = "loop_iterate";
    public static final String V_PHASE_LOOP_END = "loop_end";

    public static final String V_PHASE_ROLLEDBACK = "rolled_back"; // do Rollback of caused exception

    /**********************************************************************
     * key a_step
     *
     * Present the numerical dimension of a numbered (single) step.
     *********************************************************************/
    public static final String K_STEP = "a_step";

    /**********************************************************************
     * key a_returnvalue
     *
     * Value returned by a method.
     *********************************************************************/
    public static final String K_RETURN_VALUE = "a_returnvalue";

    /**********************************************************************
     * key a_called
     *
     * List of methods or services called.
     *********************************************************************/
    public static final String K_CALLED = "a_called";

    /**********************************************************************
     * key a_params
     *
     * The parameters of the method.
     *********************************************************************/
    public static final String K_PARAMS = "a_params";

    /**********************************************************************
     * KEY a_slf_msg
     *
     * Protected key, used exclusively by the SLF to signal errors done by using SLF.
     * The messages use the namespace code "SLFXXXXXI|E|W|N" (i.e. "SLF00003E").
     *
     * Note: Used format is the JSON-like Array . All logged Value must be wrapped by quotes.
     *********************************************************************/
    protected static final String K_SLF_MSG = "a_slf_msg";

    /**********************************************************************
     * key a_snippet
     *
     * Give the possibility to log the content of a chunk of a fragmented object.
     *********************************************************************/
    public static final String K_SNIPPET = "a_snippet";

   /**********************************************************************
    * key a_deprecated
    *
    * Give the possibility to log a "deprecated" status.
    * The value is an ISO 8601 date (yyyy-MM-dd).
    *********************************************************************/
    public static final String K_DEPRECATED = "a_deprecated";

    // -- END: KEY DEFINITION ------------------------------------------------------------------------

    /**********************************************************************
     * key syntax
     * KEY Syntax Rules:
     * [a|u]_keyName
     * Example: a_status_code
     *********************************************************************/
    private static final String KV_KEY_REGEX = "^[a|u]_.*$";

    // ----------------------------------------------------------------------------
    // -- BEGIN Value delimiters
    // ----------------------------------------------------------------------------

    /**********************************************************************
     * KV Pair separator
     *
     * <b> Default separator between the key is ", ":</b>
     * <ul>
     *   <li> a_appl_id="someApplId", a_class="someClass", a_log_ver="someVersion", ...
     * </ul>
     *********************************************************************/
    private static final String KV_SEPARATOR = ", ";

    /**********************************************************************
     * KV Pair assignment
     *
     * <b> Default assignment between the key and its value is "=":</b>
     * <ul>
     *   <li> a_appl_id="someApplId"    <== k = v
     * </ul>
     *********************************************************************/
    private static final String KV_ASSIGNMENT = "=";

    /**********************************************************************
     * KV begin JSON-like Object
     *********************************************************************/
    private static final String JSON_OBJECT_OPEN = "{";

    /**********************************************************************
     * KV end JSON-like Object
     *********************************************************************/
    private static final String JSON_OBJECT_CLOSE = "}";

    /**********************************************************************
     * KV begin JSON-like Array
     *********************************************************************/
    private static final String JSON_ARRAY_OPEN = "[";

    /**********************************************************************
     * KV end JSON-like Array
     *********************************************************************/
    private static final String JSON_ARRAY_CLOSE = "]";

    /**********************************************************************
     * KV begin XML Object
     *********************************************************************/
    private static final String XML_OPEN = "<";

    /**********************************************************************
     * KV end XML Object
     *********************************************************************/
    private static final String XML_CLOSE = ">";

    /**********************************************************************
     * Default KV value delimitation
     *
     * Default delimitor is the double quote.
     * <br>Example:
     * <ul>
     *   <li> a_class = "someClass"
     * </ul>
     *********************************************************************/
    private static final String KV_DELIMITER = "\"";

    /**********************************************************************
     * KV delimiter normalizer
     *
     * If the String value contains Delimitor, all the occurrences of the
     * delimitor are substituted by the normalizer.
     * <br>Example:
     * <ul>
     *   <li> if -- a_method = 'aaa"bbb'     -- would become -- a_method="aaa'bbb"
     * </ul>
     *********************************************************************/
    private static final String KV_DELIMITER_NORMALIZER = "'";

    // -- END Value delimiters ------------------------------------------------------------------------

    /* -------------------------------------------- */
    /* Default Required Keys List 		        */
    /* -------------------------------------------- */
    private static final String REQUIRED_KEYS[] = { K_APPL_ID, K_CLASS, K_LOG_VER, K_SCOPE, K_UUID };

    static {
        Arrays.sort(REQUIRED_KEYS);
    }

    private ArrayList requiredKeys = new ArrayList(Arrays.asList(REQUIRED_KEYS));

    private ArrayList encryptedKeys = new ArrayList();
    
    // ----------------------------------------------------------------
    // Anonymization Parameters
    // ----------------------------------------------------------------

    private final static String ANONYMIZER_KEY_AES_TEST = "<AES_TEST_KEY>";
    private final static String ANONYMIZER_KEY_AES = "<AES_KEY>";
    private final static String ANONYMIZER_KEY_RC4 = "<RC4_KEY>";
    private String publicKey = ANONYMIZER_KEY_AES;

    protected final static String K_SLF_ENC = "a_slf_enc";
    // Version tag of the a_slf_enc value, e.g. a_slf_enc="A:a_status_code,a_method"
    protected final static String KV_ENC_VER = "A";

    public static final String SPLUNK_PYTHON_CHARSET_ENCODING = "ISO-8859-1";

    // -- BEGIN: Regexes -----------------------------------------------------------------------------
    // Values regular expressions: the patterns that the values must follow.
    // -- END: Regexes -------------------------------------------------------------------------------
    private static final Map VALUE_REGEX_REQ = new HashMap();
    private static final Map VALUE_REGEX = new HashMap();
    
    private static final String VALUE_REGEX_K_DEPRECATED = "^[0-9]{4}-(((0[13578]|(10|12))-(0[1-9]|[1-2][0-9]|3[0-1]))|(02-(0[1-9]|[1-2][0-9]))|((0[469]|11)-(0[1-9]|[1-2][0-9]|30)))$";
    private static final String VALUE_REGEX_K_UUID = "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$";
    private static final String VALUE_REGEX_K_SCOPE = "^analytics$|^debug$|^info$";
    private static final String VALUE_REGEX_K_STATUS_CODE = "^[A-Z][A-Z0-9]{2}[0-9]{5}[EWICMN]$";
    private static final String VALUE_REGEX_K_PHASE = "^initializing$|^calling$|^entering$|^returning$|^returned$|^loop_init$|^loop_iterate$|^loop_end$|^rolled_back$";
    private static final String VALUE_REGEX_K_SVC_CLASS = "^[A-Z]([0-9])?$";

    static { 
        VALUE_REGEX_REQ.put(K_SCOPE, VALUE_REGEX_K_SCOPE);
        VALUE_REGEX_REQ.put(K_UUID, VALUE_REGEX_K_UUID);
        VALUE_REGEX.put(K_DEPRECATED, VALUE_REGEX_K_DEPRECATED);
        VALUE_REGEX.put(K_PHASE, VALUE_REGEX_K_PHASE);
        VALUE_REGEX.put(K_SNIPPET, ".*");
        VALUE_REGEX.put(K_STATUS_CODE, VALUE_REGEX_K_STATUS_CODE);
        VALUE_REGEX.put(K_STATUS_MSG, ".*");
        VALUE_REGEX.put(K_SVC_CLASS, VALUE_REGEX_K_SVC_CLASS);
    }

    private static final String ME = SmartLog.class.getName();

    // ..........................................
    // ATTRIBUTES PRESET
    // ..........................................

    // Object preset indexes
    private static final int OBJECT_PRESET_KEY_VALUE = 0;
    private static final int OBJECT_PRESET_REQUIRED_KEYS = 1;
    private static final int OBJECT_PRESET_ENCRYPTED_KEYS = 2;
    private static final int OBJECT_PRESET_PUBLIC_KEY = 3;
    private static final int OBJECT_PRESET_DECLARATION = 4;

    protected SmartLoggerInternal() {
    }

    public SmartLoggerInternal(String couplingLevel) throws SLF_Exception {
        String myMethod = "SmartLoggerInternal(String)";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param_coupling", "" + couplingLevel);

        if (COUPLING_LOOSE.equals(couplingLevel))
            coupling = COUPLING_LOOSE_I;
        else if (COUPLING_TIGHT.equals(couplingLevel))
            coupling = COUPLING_TIGHT_I;
        else
            coupling = COUPLING_COMMON_I;

    }

    protected SmartLoggerInternal(int couplingLevel) {
        String myMethod = "SmartLoggerInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param_coupling", "" + couplingLevel);

        if (couplingLevel != COUPLING_LOOSE_I && couplingLevel != COUPLING_TIGHT_I && couplingLevel != COUPLING_COMMON_I)
            coupling = COUPLING_COMMON_I;
        else
            coupling = couplingLevel;

    }

    protected final SmartLoggerInternal logItCompactInternal(String applId, String logVer, String kclass, String uuid) {
        String myMethod = "logItCompactInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param", applId + "," + logVer + "," + kclass + "," + uuid);

        logRow.put(K_APPL_ID, applId);
        logRow.put(K_LOG_VER, logVer);
        logRow.put(K_CLASS, kclass);
        logRow.put(K_UUID, uuid);

        return this;
    }

    protected final SmartLoggerInternal logItCompactInternal(String applId, String logVer, String kclass, String uuid, String scope) {
        String myMethod = "logItCompactInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param", applId + "," + logVer + "," + kclass + "," + uuid + "," + scope);

        logRow.put(K_APPL_ID, applId);
        logRow.put(K_LOG_VER, logVer);
        logRow.put(K_CLASS, kclass);
        logRow.put(K_UUID, uuid);
        logRow.put(K_SCOPE, scope);

        return this;
    }

    protected final SmartLoggerInternal presetInternal(String name) {
        String myMethod = "presetInternal";
        if (logSmartLog) {
            logMe(MY_CLASS, myMethod, "a_param_name", name);
            logMe(MY_CLASS, myMethod, "a_logRow", logRow.toString());
            logMe(MY_CLASS, myMethod, "a_required_keys", requiredKeys.toString());
            logMe(MY_CLASS, myMethod, "a_encrypted_keys", encryptedKeys.toString());
        }

        Object objectPreset[] = new Object[OBJECT_PRESET_DECLARATION];

        objectPreset[OBJECT_PRESET_KEY_VALUE] = new LinkedHashMap(logRow);
        objectPreset[OBJECT_PRESET_REQUIRED_KEYS] = new ArrayList(requiredKeys);
        objectPreset[OBJECT_PRESET_ENCRYPTED_KEYS] = new ArrayList(encryptedKeys);
        objectPreset[OBJECT_PRESET_PUBLIC_KEY] = publicKey;

        logRowPreset.put(name, objectPreset);

        return this;
    }
    
    protected final SmartLoggerInternal reloadInternal(String name) {
        String myMethod = "reloadInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param_name", name);

        Object objectPreset[] = (Object[]) logRowPreset.get(name);

        if (objectPreset != null) {
            logRow = new LinkedHashMap((LinkedHashMap) objectPreset[OBJECT_PRESET_KEY_VALUE]);
            requiredKeys = new ArrayList((ArrayList) objectPreset[OBJECT_PRESET_REQUIRED_KEYS]);
            encryptedKeys = new ArrayList((ArrayList) objectPreset[OBJECT_PRESET_ENCRYPTED_KEYS]);
            publicKey = (String) objectPreset[OBJECT_PRESET_PUBLIC_KEY];
        } else {
            logRow = new LinkedHashMap();
            requiredKeys = new ArrayList(Arrays.asList(REQUIRED_KEYS));
            encryptedKeys = new ArrayList();
            publicKey = ANONYMIZER_KEY_AES;
        }
        if (logSmartLog) {
            logMe(MY_CLASS, myMethod, "a_logRow", logRow.toString());
            logMe(MY_CLASS, myMethod, "a_required_keys", requiredKeys.toString());
            logMe(MY_CLASS, myMethod, "a_encrypted_keys", encryptedKeys.toString());
        }

        return this;
    }
    
    protected final SmartLoggerInternal removeInternal(String name) {
        String myMethod = "removeInternal";

        if (logRowPreset.containsKey(name)) {
            logRowPreset.remove(name);

            if (logSmartLog)
                logMe(MY_CLASS, myMethod, "a_debug_info", name + " removed");
        } else
            /* We do not throw Exceptions - just keep it under debug eye */
            if (logSmartLog)
                logMe(MY_CLASS, myMethod, "a_debug_info", name + " not present");

        return this;
    }

    protected final SmartLoggerInternal clearInternal() {
        String myMethod = "clearInternal";

        logRowPreset.clear();

        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_debug_info", "cleared");

        return this;
    }

    /**********************************************************************
     * Builds the log row in k=v format. Keys and values are checked
     * against the regular expressions and the required keys according to
     * the coupling level; violations either throw (throwException) or are
     * reported in the a_slf_msg key. Encrypted keys are anonymized and
     * listed in the a_slf_enc key.
     *********************************************************************/
    protected final String createLogRow(boolean throwException, boolean keep) throws SLF_Exception {
        String myMethod = "createLogRow";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param", throwException + "," + keep);

        ArrayList anonymizedList = new ArrayList();
        StringBuffer rawLogRow = new StringBuffer();
        LinkedList slfMsgList = new LinkedList();

        // KEY LOG with referment of caller position
        if (logReferrer > -1) {
            doLogReferrer(logReferrer);
        }

        // Temporary objects used as parameter, source
        LinkedHashMap logRowCopy = keep ? new LinkedHashMap(logRow) : logRow;
        ArrayList testRequiredKeys = keep ? new ArrayList(requiredKeys) : new ArrayList(Arrays.asList(REQUIRED_KEYS));

        String currentKey, currentValue, valueRegEx;
        boolean isCripted;

        String exceptionMsg;

        for (Iterator it = logRowCopy.entrySet().iterator(); it.hasNext();) {
            @SuppressWarnings("rawtypes")
            Map.Entry currentEntry = (Map.Entry) it.next();
            currentKey = (String) currentEntry.getKey();
            currentValue = (String) currentEntry.getValue();

            // Null values are logged as the "null" string
            if (currentValue == null)
                currentValue = "null";

            if (currentKey != null) {

                // -------------
                // Check k = key regular expression - CommonCoupling e TightCoupling
                // -------------
                if (COUPLING_LOOSE_I != coupling && !currentKey.matches(KV_KEY_REGEX)) {
                    Object args[] = { currentKey, KV_KEY_REGEX, ME };
                    exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00002E.getMessage(), args);
                    if (throwException)
                        throw new SLF_Exception(exceptionMsg);
                    else
                        slfMsgList.add(exceptionMsg);
                }

                // -------------
                // Check RequiredKeys k
                // -------------
                boolean requiredRemoved = testRequiredKeys.remove(currentKey);

                // -------------
                // Check value of the required keys
                // -------------
                valueRegEx = (String) VALUE_REGEX_REQ.get(currentKey);
                if (COUPLING_LOOSE_I != coupling && valueRegEx != null && !currentValue.matches(valueRegEx)) {
                    Object args[] = { currentValue, currentKey, valueRegEx, ME };
                    exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00003E.getMessage(), args);
                    if (throwException)
                        throw new SLF_Exception(exceptionMsg);
                    else
                        slfMsgList.add(exceptionMsg);
                }

                if (!requiredRemoved) {

                    // -------------
                    // Check key presence
                    // -------------
                    valueRegEx = (String) VALUE_REGEX.get(currentKey);
                    if (valueRegEx == null && COUPLING_TIGHT_I == coupling) {
                        Object args[] = { currentKey, ME };
                        exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00007E.getMessage(), args);
                        if (throwException)
                            throw new SLF_Exception(exceptionMsg);
                        else
                            slfMsgList.add(exceptionMsg);
                    }

                    // -------------
                    // Try value regular expressions
                    // -------------
                    if (COUPLING_LOOSE_I != coupling && valueRegEx != null && !currentValue.matches(valueRegEx)) {
                        Object args[] = { currentValue, currentKey, valueRegEx, ME };
                        exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00003E.getMessage(), args);
                        if (throwException)
                            throw new SLF_Exception(exceptionMsg);
                        else
                            slfMsgList.add(exceptionMsg);
                    }
                }

                // Encryption Anonymize Data
                isCripted = encryptedKeys.contains(currentKey);
                if (isCripted) {

                    logMe(MY_CLASS, "isCripted : " + (isCripted), "a_isCripted_key", currentKey);
                    logMe(MY_CLASS, "isCripted : " + (isCripted), "a_currentValue", currentValue);

                    currentValue = anonymizeDataInternal(false, currentValue);
                    anonymizedList.add(currentKey);

                    logMe(MY_CLASS, "currentValueCripted", "a_currentValueCripted", currentValue);
                } else {
                    logMe(MY_CLASS, "currentValue", "a_currentValue", currentValue);
                }
                
                // ***********************
                // start ----------- Delimiter Normalization ----------------------------
                // JSON-like arrays and objects are left untouched, any other value
                // gets its delimiters normalized and is wrapped by the delimiter.
                // ***********************

                String normalizedValue;
                if (
                // case 1 JSON-like Array
                ((currentValue.startsWith(JSON_ARRAY_OPEN) && currentValue.endsWith(JSON_ARRAY_CLOSE)) ||
                // case 2 JSON Object
                        currentValue.startsWith(JSON_OBJECT_OPEN) && currentValue.endsWith(JSON_OBJECT_CLOSE))
                ) {

                    // Exclude the Object
                    normalizedValue = currentValue;
                } else {
                    normalizedValue = (currentValue != null ? currentValue.replaceAll(KV_DELIMITER, KV_DELIMITER_NORMALIZER) : null);

                    // WARNING LOGGING OF the NORMALIZATION, except for XML values
                    if (currentValue != null && !currentValue.equals(normalizedValue)
                    && !(currentValue.startsWith(XML_OPEN) && currentValue.endsWith(XML_CLOSE))) {
                        Object args[] = { currentKey };
                        exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00006W.getMessage(), args);
                        slfMsgList.add(exceptionMsg);
                    }

                    // Wrap with delimiter
                    normalizedValue = KV_DELIMITER + normalizedValue + KV_DELIMITER;
                }
                // end ----------- Delimiter Normalization ----------------------------
                // ***********************

                rawLogRow.append((rawLogRow.length() != 0 ? KV_SEPARATOR : "") + currentKey + KV_ASSIGNMENT + normalizedValue);

            }

            it.remove();
        }

        // -------------
        // Check RequireredKeys - CommonCoupling e TightCoupling
        // -------------
        if (COUPLING_LOOSE_I != coupling && !testRequiredKeys.isEmpty()) {

            Object args[] = { testRequiredKeys.toString(), ME };
            exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00004E.getMessage(), args);
            if (throwException)
                throw new SLF_Exception(exceptionMsg);
            else
                slfMsgList.add(exceptionMsg);

        }

        // -------------
        // Compute a_slf_msg key-value as a JSON-like array
        // -------------
        if (!slfMsgList.isEmpty()) {
            StringBuffer jsonArray = new StringBuffer();
            while (!slfMsgList.isEmpty())
                jsonArray.append("\"" + slfMsgList.removeFirst() + "\"" + (!slfMsgList.isEmpty() ? KV_SEPARATOR : ""));

            rawLogRow.append((rawLogRow.length() != 0 ? KV_SEPARATOR : "") + K_SLF_MSG + KV_ASSIGNMENT + JSON_ARRAY_OPEN + jsonArray + JSON_ARRAY_CLOSE);

        }
        // --- Format:  a_slf_enc="A:a_status_code,a_class,a_method"
        // ------------------------ KV_ENC_VER, ':' separator, comma separated anonymized keys
        if (!anonymizedList.isEmpty()) {

            StringBuffer anonymizedString = new StringBuffer("");
            for (int i = 0; i < anonymizedList.size(); i++) {
                anonymizedString.append((i != 0 ? "," : "") + anonymizedList.get(i));
            }
            rawLogRow.append((rawLogRow.length() != 0 ? KV_SEPARATOR : "") + K_SLF_ENC + KV_ASSIGNMENT + "\"" + KV_ENC_VER + ":" + anonymizedString + "\"");
        }

        return rawLogRow.toString();
    }

    // Returns the log row in K=V format.
    // In case of error, the row contains only the a_slf_msg key with the error message.
    protected final String getLogRowInternal(boolean keep) {
        String myMethod = "getLogRow_Internal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param", "" + keep);

        String rawLogRow = "";
        try {
            rawLogRow = createLogRow(false, keep);
        } catch (SLF_Exception e) {

            String myUUID = logRow != null && logRow.get(K_UUID) != null ? (String) logRow.get(K_UUID) : "N/A";
            logger.error(K_CLASS + "=\"" + MY_CLASS + "\", " + K_UUID + "=\"" + myUUID + "\"", e);

            Object args[] = { "createLogRow()" };
            String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00005E.getMessage(), args);
            rawLogRow = K_SLF_MSG + "=[" + "\"" + exceptionMsg + "\"]";
        }

        return rawLogRow;
    }

    protected final SmartLoggerInternal logItInternal(String k00, String v00, String k01, String v01, String k02, String v02, String k03, String v03, String k04, String v04, String k05, String v05, String k06, String v06, String k07, String v07, String k08, String v08, String k09, String v09, String k10, String v10, String k11, String v11, String k12, String v12, String k13, String v13, String k14, String v14, String k15, String v15, String k16, String v16, String k17, String v17, String k18, String v18, String k19, String v19) {

        String myMethod = "logItInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param", "20 params");

        if (k00 != null)
            logRow.put(k00, v00);
        if (k01 != null)
            logRow.put(k01, v01);
        if (k02 != null)
            logRow.put(k02, v02);
        if (k03 != null)
            logRow.put(k03, v03);
        if (k04 != null)
            logRow.put(k04, v04);
        if (k05 != null)
            logRow.put(k05, v05);
        if (k06 != null)
            logRow.put(k06, v06);
        if (k07 != null)
            logRow.put(k07, v07);
        if (k08 != null)
            logRow.put(k08, v08);
        if (k09 != null)
            logRow.put(k09, v09);
        if (k10 != null)
            logRow.put(k10, v10);
        if (k11 != null)
            logRow.put(k11, v11);
        if (k12 != null)
            logRow.put(k12, v12);
        if (k13 != null)
            logRow.put(k13, v13);
        if (k14 != null)
            logRow.put(k14, v14);
        if (k15 != null)
            logRow.put(k15, v15);
        if (k16 != null)
            logRow.put(k16, v16);
        if (k17 != null)
            logRow.put(k17, v17);
        if (k18 != null)
            logRow.put(k18, v18);
        if (k19 != null)
            logRow.put(k19, v19);

        return this;
    }

    protected final SmartLoggerInternal appendItInternal(String k00, String v00) {

        String myMethod = "appendItInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_param", k00 + "/" + v00);

        String actual = (String) logRow.get(k00);
        actual = (actual != null ? actual : "") + v00;

        logRow.put(k00, actual);

        return this;
    }

    protected final void logMe(String myClass, String myMethod, String myName, String myDebugInfo) {
        if (logSmartLog) {
            String myUUID = logRow != null && logRow.get(K_UUID) != null ? (String) logRow.get(K_UUID) : "N/A";
            String log = K_APPL_ID + "=\"" + Constants.MY_APPL_ID + "\", " + K_LOG_VER + "=\"" + "1.2.20" + "\", " + K_CLASS + "=\"" + myClass + "\"" + KV_SEPARATOR + K_UUID + KV_ASSIGNMENT + KV_DELIMITER + myUUID + KV_DELIMITER + KV_SEPARATOR + K_METHOD + KV_ASSIGNMENT + KV_DELIMITER + myMethod + KV_DELIMITER + KV_SEPARATOR + myName + KV_ASSIGNMENT + KV_DELIMITER + myDebugInfo + KV_DELIMITER;
            logger.debug(log);
        }
    }

    protected final SmartLoggerInternal logYourselfInternal(boolean log) {

        if (!log)
            logMe(MY_CLASS, "logYourself", "a_debug_info", "SLF internal debug de-activated");

        logSmartLog = log;

        if (log)
            logMe(MY_CLASS, "logYourself", "a_debug_info", "SLF internal debug activated");

        return this;
    }

    protected final SmartLoggerInternal logReferrerInternal(int outer) {
        String myMethod = "logReferrerInternal";
        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_params", "outer" + outer);

        logReferrer = outer;
        return this;
    }

    // Execute the Log Referrer Debug
    protected final SmartLoggerInternal doLogReferrer(int outer) {
        String myMethod = "doLogReferrer";
        int count = outer;

        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_detect", "count" + count);

        // Skip the first frames (this method and its caller), then the SLF classes
        StackTraceElement ste[] = new Throwable().getStackTrace();

        int i = (ste.length > 2 ? 2 : 0);
        for (; i < ste.length - 1; i++) {

            if (ste[i].getClassName().equals("eu.talvarix.xframe.slf.SmartLoggerInternal") || ste[i].getClassName().equals("eu.talvarix.xframe.slf.SmartLog") || ste[i].getClassName().equals("eu.talvarix.xframe.slf.SmartAnalytic")

            )
                continue;

            if (count == 0) {
                logRow.put(K_CLASS, ste[i].getClassName());
                logRow.put(K_METHOD, ste[i].getMethodName());
                logRow.put(K_LINE_REF, Integer.toString(ste[i].getLineNumber()));

                if (logSmartLog)
                    logMe(MY_CLASS, myMethod, "a_detected", ste[i].getClassName() + "-" + ste[i].getMethodName() + "-" + ste[i].getLineNumber());

                // Loop exit
                i = ste.length;
            } else
                count--;

        }
        return this;
    }

    /**********************************************************************
     * anonymizeData Interna Method
     *
     * @param decode
     *                   Boolean false = encryption enabled true =
     *                   decryption enabled
     * @param data
     *                   Sttring to encrypt or decrypt
     *
     * @return SLFData : String representation of String to encrypt
     *         or decrypt
     *
     * @throws SLF_Exception
     *
     *********************************************************************/

    protected final String anonymizeDataInternal(boolean decode, String data) throws SLF_Exception {
        String myMethod = "anonymizeDataInternal(boolean,String)";

        int nBits = 256;

        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_params", data);

        String anonymizedData = null;

        if (data != null) {

            if (logSmartLog)
                logMe(MY_CLASS, myMethod, "a_publicKey", "***");

            try {
                if (decode == false) { // encryption

                    String encodedData = encodeUtf8(data);
                    String encodedPassword = encodeUtf8(getPublicKey());

                    switch (encryptType) {
                        case ENCTYPE_AES:
                            anonymizedData = Aes.encrypt(encodedData, encodedPassword, nBits, NONCETYPE_RANDOM);
                            break;
                        case ENCTYPE_AES_TEST:
                            // TEST
                            anonymizedData = Aes.encrypt(encodedData, encodedPassword, nBits, NONCETYPE_ZERO);
                            break;
                        case ENCTYPE_RC4:
                            anonymizedData = RC4.encrypt(encodedData, encodedPassword);
                            break;
                        default:
                            Object args[] = { new Integer(encryptType)};
                            String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00008E.getMessage(), args);
                            throw new SLF_Exception(exceptionMsg);
                    }

                    anonymizedData = Base64.encode(anonymizedData.getBytes(SPLUNK_PYTHON_CHARSET_ENCODING));

                } else { // decryption

                    // Base64-decode before decrypting
                    data = new String(Base64.decode(data), SPLUNK_PYTHON_CHARSET_ENCODING);
                    switch (encryptType) {
                        case ENCTYPE_AES:
                        case ENCTYPE_AES_TEST:
                            anonymizedData = Aes.decrypt(data, getPublicKey(), nBits);
                            break;
                        case ENCTYPE_RC4:
                            anonymizedData = RC4.decrypt(data, getPublicKey());
                            break;
                        default:
                            Object args[] = { new Integer(encryptType)};
                            String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00008E.getMessage(), args);
                            throw new SLF_Exception(exceptionMsg);
                    }

                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();

                Object args[] = { myMethod };
                String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00005E.getMessage(), args);
                throw new SLF_Exception(exceptionMsg);
            }

        }

        if (logSmartLog)
            logMe(MY_CLASS, myMethod, "a_returnvalue", anonymizedData);

        return (anonymizedData);

    }

    /**********************************************************************
     * addEncriptedKeys Internal Method
     *
     * @param keys
     *                   String array containing a.Keys to anonymize
     *
     * @return SmartLoggerInternal Handler
     *
     *********************************************************************/

    protected final SmartLoggerInternal addEncriptedKeys(String[] keys) {
        String myMethod = "addEncriptedKeys(String[])";

        if (keys != null && keys.length > 0) {

            for (int i = 0; i < keys.length; i++) {

                if (logSmartLog)
                    logMe(MY_CLASS, myMethod, "a_key", keys[i]);

                if (!encryptedKeys.contains(keys[i])) {

                    if (logSmartLog)
                        logMe(MY_CLASS, myMethod, "a_key_cript", keys[i]);

                    encryptedKeys.add(keys[i]);

                }

            }

        }
        return this;

    }

    /**********************************************************************
     * getPublicKey Internal method
     *
     *
     * @return String representing the public key used to encrypt data
     *         values
     *
     *
     *********************************************************************/

    protected final String getPublicKey() {

        return publicKey;

    }

    /**********************************************************************
     * setPublicKey Internal method
     *
     * @param pubKey
     *                   String representing the public key used to
     *                   encrypt data values
     *
     *********************************************************************/

    protected final void setPublicKey(String pubKey) {

        if (pubKey == null)
            pubKey = "";

        if (logSmartLog)
            logMe(MY_CLASS, "setPublicKey", "a_publicKey", "***");

        switch (encryptType) {
            case ENCTYPE_AES_TEST:
                publicKey = pubKey + ANONYMIZER_KEY_AES_TEST;
                break;
            case ENCTYPE_AES:
                publicKey = pubKey + ANONYMIZER_KEY_AES;
                break;
            case ENCTYPE_RC4:
                publicKey = pubKey + ANONYMIZER_KEY_RC4;
                break;
        }
    }

    /**********************************************************************
     * setEncryptType Internal method
     *
     * @param newEncryptType
     *                   Int representing the encrypt Technology - default is AES
     *
     *********************************************************************/
    
    protected final void setEncryptType(int newEncryptType) {

        encryptType = newEncryptType;

    }

    /**********************************************************************
     * getEncryptType Internal method
     *
     *
     * @return encryptType Int representing the encrypt Technology
     *
     *
     *********************************************************************/
    
    protected static int getEncryptType() {

        return encryptType;

    }
    
    /**********************************************************************
     * encodeUtf8 Internal method
     *
     * @param input
     *                   input string to encode in UTF8
     *
     * @return String encoded with UTF-8 scheme
     *
     *********************************************************************/

    protected final String encodeUtf8(String input) {

        try {
            return new String(input.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException();
        }

    }
}
