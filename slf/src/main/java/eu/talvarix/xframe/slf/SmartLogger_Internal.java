/*
 * Collects key/value pairs for one log entry in an insertion-ordered map, then renders them as one
 * key="value" text row, checking key names, value patterns and mandatory keys according to the
 * coupling level. The logIt and appendIt methods fill logRow, while presetInternal and
 * reloadInternal save and restore named snapshots of the row together with its required-key list.
 * getLogRow and getAnalyticRow both call createLogRow, which either reports violations inside the
 * row as an a_slf_msg array or throws on the first one. Unless keep is passed, rendering empties
 * the live row, so the next entry starts fresh. While logSmartLog is set, most methods also trace
 * themselves through logMe at log4j debug level.
 */
package eu.talvarix.xframe.slf;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Internal core of the Smart Logger API.
 */

public class SmartLogger_Internal {

	/**
	 * Shared log4j logger, written to only by logMe and only at debug level.
	 */
	private static Logger logger = Logger.getLogger(SmartLogger_Internal.class);
	/**
	 * Fully qualified name of this class, reported as a_class in the trace rows written by logMe.
	 */
	private static final String MY_CLASS = SmartLogger_Internal.class.getPackage().getName() + "."
			+ SmartLogger_Internal.class.getSimpleName();

	/**
	 * Entries of the row being built; LinkedHashMap keeps insertion order, so keys render in the
	 * order first put, and re-putting a key changes its value but not its position.
	 */
	protected LinkedHashMap logRow = new LinkedHashMap();
	/**
	 * Named snapshots: each value is an Object[2] holding a copy of logRow and a copy of
	 * required_keys, written by presetInternal and read back by reloadInternal.
	 */
	protected LinkedHashMap logRowPreset = new LinkedHashMap();
	/**
	 * When true, logMe writes trace rows; set through logYourselfInternal.
	 */
	protected boolean logSmartLog = false;
	/**
	 * Coupling level read by every check in createLogRow; only the validating constructor assigns
	 * it.
	 */
	private String coupling = COUPLING_COMMON;
	/**
	 * Legal coupling values (default: common)<br>
	 * loose: disables key name, value and required key checks<br>
	 * common: applies key name, value and required key checks<br>
	 * tight: as common, and also rejects keys without a value rule<br>
	 */
	public static final String COUPLING_LOOSE = "loose";
	public static final String COUPLING_COMMON = "common";
	public static final String COUPLING_TIGHT = "tight";

	/**
	 * Exact, case-sensitive alternation ^loose$|^common$|^tight$, so "Loose" or " loose" is
	 * rejected.
	 */
	private static final String COUPLING_REGEX = new StringBuffer().append("^").append(COUPLING_LOOSE).append("$|^")
			.append(COUPLING_COMMON).append("$|^").append(COUPLING_TIGHT).append("$").toString();

	/** Mandatory for valid log entry */
	public static final String K_SCOPE = "a_scope";
	/** Allowed values */
	protected static final String V_SCOPE_ANALYTICS = "analytics";
	public static final String V_SCOPE_DEBUG = "debug";
	public static final String V_SCOPE_INFO = "info";

	// Group 1: identification and status fields
	/** Mandatory for valid log entry */
	public static final String K_APPL_ID = "a_appl_id";
	public static final String K_LOG_VER = "a_log_ver";
	public static final String K_STATUS_CODE = "a_status_code";
	public static final String K_STATUS_MSG = "a_status_msg";
	public static final String K_UUID = "a_uuid";
	public static final String K_CRID = "a_crid";
	// * Group 2: timing values
	public static final String K_TIME_ELAPSED = "a_time_elapsed";
	public static final String K_TIME_TABLE = "a_time_table";
	public static final String K_TIME_SECTION = "a_time_section";
	public static final String K_TIME_TOTAL = "a_time_total";
	public static final String K_TIME_MSG = "a_time_msg";
	// * Group 3: class/method/param values
	public static final String K_SVC_CLASS = "a_svc_class";
	public static final String K_CLASS = "a_class";
	public static final String K_METHOD = "a_method";
	public static final String K_PHASE = "a_phase";
	/** Allowed values */
	public static final String V_PHASE_INIT = "initializing";
	public static final String V_PHASE_CALL = "calling";
	public static final String V_PHASE_ENTER = "entering";
	public static final String V_PHASE_RETURN = "returning";
	public static final String V_PHASE_RETURNED = "returned";
	public static final String V_PHASE_LOOP_INIT = "loop_init";
	public static final String V_PHASE_LOOP_ITERATE = "loop_iterate";
	public static final String V_PHASE_LOOP_END = "loop_end";
	public static final String V_PHASE_ROLLEDBACK = "rolled_back";
	// * Group 4: custom/unplanned/deeper values
	public static final String K_RETURN_VALUE = "a_returnvalue";
	public static final String K_CALLED = "a_called";
	public static final String K_PARAMS = "a_params";

	private static final String K_SLF_MSG = "a_slf_msg";

	/**
	 * Key names are tested against this, as a_scope passes, and only when coupling is not loose.
	 */
	private static final String KV_KEY_REGEX = "^[a|u]_.*$";

	private static final String KV_SEPARATOR = ", ";
	private static final String KV_ASSIGNMENT = "=";
	private static final String JSON_OBJECT_OPEN = "{";
	private static final String JSON_OBJECT_CLOSE = "}";
	private static final String JSON_ARRAY_OPEN = "[";
	private static final String JSON_ARRAY_CLOSE = "]";
	private static final String XML_OPEN = "<";
	private static final String XML_CLOSE = ">";
	private static final String KV_DELIMITER = "\"";
	private static final String KV_DELIMITER_NORMALIZER = "'";

	/**
	 * Keys every rendered row must contain unless coupling is loose; createLogRow ticks them off
	 * as it meets them.
	 */
	private static final String[] REQUIRED_KEYS = { K_APPL_ID, K_LOG_VER, K_CLASS, K_UUID, K_SCOPE };

	/**
	 * Per-instance required list, replaced by reloadInternal; createLogRow reads it only when keep
	 * is true and otherwise starts again from REQUIRED_KEYS.
	 */
	private ArrayList required_keys = new ArrayList(Arrays.asList(REQUIRED_KEYS));

	/**
	 * Value rules for required keys, applied to any present key listed here whether or not it was
	 * ticked off.
	 */
	private static final Map VALUE_REGEX_REQ = new HashMap();
	/**
	 * Value rules for the other keys; under tight coupling a non-required key missing from this
	 * map is itself an error.
	 */
	private static final Map VALUE_REGEX = new HashMap();

	// version digit of the UUID is 1 to 5
	private static final String VALUE_REGEX_K_UUID = "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$";
	/**
	 * Scope must be exactly analytics, debug or info.
	 */
	private static final String VALUE_REGEX_K_SCOPE = new StringBuffer().append("^").append(V_SCOPE_ANALYTICS)
			.append("$|^").append(V_SCOPE_DEBUG).append("$|^").append(V_SCOPE_INFO).append("$").toString();
	/**
	 * One uppercase letter, two uppercase letters or digits, five digits and a severity letter:
	 * "SLF00001E" passes as S, LF, 00001 and E in turn.
	 */
	private static final String VALUE_REGEX_K_STATUS_CODE = "^[A-Z][A-Z0-9]{2}[0-9]{5}[EWICMN]$";
	private static final String VALUE_REGEX_K_PHASE = new StringBuffer().append("^").append(V_PHASE_INIT)
			.append("$|^").append(V_PHASE_CALL).append("$|^").append(V_PHASE_ENTER).append("$|^").append(V_PHASE_RETURN)
			.append("$|^").append(V_PHASE_RETURNED).append("$|^").append(V_PHASE_LOOP_INIT).append("$|^")
			.append(V_PHASE_LOOP_ITERATE).append("$|^").append(V_PHASE_LOOP_END).append("$|^")
			.append(V_PHASE_ROLLEDBACK).append("$").toString();
	/**
	 * One uppercase letter optionally followed by one digit, such as "B" or "B7".
	 */
	private static final String VALUE_REGEX_K_SVC_CLASS = "^[A-Z]([0-9])?$";

	static {
		// The UUID rule accepts lowercase hex only, so an uppercase UUID fails the value check.
		VALUE_REGEX_REQ.put(K_UUID, VALUE_REGEX_K_UUID);
		VALUE_REGEX_REQ.put(K_SCOPE, VALUE_REGEX_K_SCOPE);
		VALUE_REGEX.put(K_PHASE, VALUE_REGEX_K_PHASE);
		VALUE_REGEX.put(K_STATUS_CODE, VALUE_REGEX_K_STATUS_CODE);
		// Any value passes, except that '.' does not match line terminators, so a message
		// containing a newline fails; listing the key also exempts it from the tight-coupling
		// rejection.
		VALUE_REGEX.put(K_STATUS_MSG, ".*");
		VALUE_REGEX.put(K_SVC_CLASS, VALUE_REGEX_K_SVC_CLASS);
	}

	/**
	 * Class name given as the "refer to" argument in validation messages.
	 */
	private static final String ME = new StringBuffer().append(SmartLog.class.getPackage().getName()).append(".")
			.append(SmartLog.class.getSimpleName()).toString();

	/**
	 * Leaves coupling at its default, common.
	 */
	protected SmartLogger_Internal() {
	}

	/**
	 * Checks coupling before storing it; null or any value other than the three constants throws
	 * SLF_Exception carrying SLF00001E.
	 */
	protected SmartLogger_Internal(String coupling) throws SLF_Exception {
		final String MY_METHOD = "SmartLogger_Internal";
		// logSmartLog is still false during construction, so this trace writes nothing.
		logMe(MY_CLASS, MY_METHOD, "a_param_coupling", coupling);
		if (coupling != null && coupling.matches(COUPLING_REGEX)) {
			this.coupling = coupling;
		} else {
			Object[] msgArgs = { coupling, COUPLING_REGEX, ME };
			throw new SLF_Exception(MessageFormat.format(SLF_Message.MSG_SLF00001E.getMessage(), msgArgs));
		}
	}

	/**
	 * Puts the four identification keys but not a_scope, so scope must be supplied another way or
	 * rendering reports it missing.
	 */
	protected SmartLogger_Internal logItCompactInternal(String applId, String logVer, String kclass, String uuid) {
		final String MY_METHOD = "logItCompactInternal";
		logMe(MY_CLASS, MY_METHOD, "a_param",
				new StringBuffer().append(applId).append(",").append(logVer).append(",").append(kclass).append(",")
						.append(uuid).toString());

		logRow.put(K_APPL_ID, applId);
		logRow.put(K_LOG_VER, logVer);
		logRow.put(K_CLASS, kclass);
		logRow.put(K_UUID, uuid);
		return this;
	}

	/**
	 * Same as the four-argument form plus a_scope; keys already present keep their position and
	 * take the new values.
	 */
	protected SmartLogger_Internal logItCompactInternal(String applId, String logVer, String kclass, String uuid,
			String scope) {
		final String MY_METHOD = "logItCompactInternal";
		logMe(MY_CLASS, MY_METHOD, "a_param",
				new StringBuffer().append(applId).append(",").append(logVer).append(",").append(kclass).append(",")
						.append(uuid).append(",").append(scope).toString());

		logRow.put(K_APPL_ID, applId);
		logRow.put(K_LOG_VER, logVer);
		logRow.put(K_CLASS, kclass);
		logRow.put(K_UUID, uuid);
		logRow.put(K_SCOPE, scope);
		return this;
	}

	protected SmartLogger_Internal presetInternal(String name) {
		final String MY_METHOD = "presetInternal";
		logMe(MY_CLASS, MY_METHOD, "a_param_name", name);
		logMe(MY_CLASS, MY_METHOD, "a_logRow", logRow.toString());
		logMe(MY_CLASS, MY_METHOD, "a_required_keys", required_keys.toString());
		// Both parts are copied, so later changes to logRow do not alter the snapshot; a preset
		// with the same name is overwritten.
		final Object[] objectPreset = new Object[2];
		objectPreset[0] = new LinkedHashMap(logRow);
		objectPreset[1] = new ArrayList(required_keys);
		logRowPreset.put(name, objectPreset);
		return this;
	}

	protected SmartLogger_Internal reloadInternal(String name) {
		final String MY_METHOD = "reloadInternal";
		logMe(MY_CLASS, MY_METHOD, "a_param_name", name);
		// The snapshot is copied again, so the stored preset survives the rendering that drains
		// logRow and can be reloaded any number of times.
		Object[] objectPreset = (Object[]) logRowPreset.get(name);
		if (objectPreset != null) {
			logRow = new LinkedHashMap((LinkedHashMap) objectPreset[0]);
			required_keys = new ArrayList((ArrayList) objectPreset[1]);

		} else {
			// An unknown name resets to an empty row and the default required keys instead of
			// failing.
			logRow = new LinkedHashMap();
			required_keys = new ArrayList(Arrays.asList(REQUIRED_KEYS));
		}
		logMe(MY_CLASS, MY_METHOD, "a_logRow", logRow.toString());
		logMe(MY_CLASS, MY_METHOD, "a_required_keys", required_keys.toString());
		return this;
	}

	protected SmartLogger_Internal removeInternal(String name) {
		final String MY_METHOD = "removeInternal";
		// Deletes only the named snapshot; the current row is untouched.
		if (logRowPreset.containsKey(name)) {
			logRowPreset.remove(name);
			logMe(MY_CLASS, MY_METHOD, "a_debug_info", new StringBuffer().append(name).append(" removed").toString());
		} else {
			logMe(MY_CLASS, MY_METHOD, "a_debug_info", new StringBuffer().append(name).append(" not present").toString());
		}
		return this;
	}

	/**
	 * Renders the row and runs every check: throwException true aborts at the first violation,
	 * false gathers all of them into an a_slf_msg suffix; keep decides whether the live row
	 * survives.
	 */
	private String createLogRow(boolean throwException, boolean keep) throws SLF_Exception {
		final String MY_METHOD = "createLogRow";
		logMe(MY_CLASS, MY_METHOD, "a_param", new StringBuffer().append(throwException).append(",").append(keep).toString());

		StringBuffer rawLogRow = new StringBuffer();
		String slf_msg = "";
		LinkedList slfMsgList = new LinkedList();
		// With keep, iteration runs over a copy, so it.remove() below empties only the copy;
		// without it logRow itself is drained.
		LinkedHashMap logRowCopy = keep ? new LinkedHashMap(logRow) : logRow;
		// Without keep the default list is used, even if a reloaded preset carried a different
		// required_keys.
		ArrayList test_required_keys = keep ? new ArrayList(required_keys) : new ArrayList(Arrays.asList(REQUIRED_KEYS));

		Iterator it = logRowCopy.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry currentEntry = (Map.Entry) it.next();
			String currentKey = (String) currentEntry.getKey();
			String currentValue = (String) currentEntry.getValue();
			/* Null values are written as the text null */
			if (currentValue == null) {
				// A null value is then checked and written as the four letters null.
				currentValue = "null";
			}
			/* Entries with a null key are skipped */
			if (currentKey != null) {
				/* Key naming guideline check */
				if (!(currentKey.matches(KV_KEY_REGEX) || COUPLING_LOOSE.equals(coupling))) {
					Object[] msgArgs = { currentKey, KV_KEY_REGEX, ME };
					String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00002E.getMessage(), msgArgs);
					if (throwException) {
						// A throw here leaves the current and later entries in logRow, while
						// earlier ones were already removed unless keep is set.
						throw new SLF_Exception(exceptionMsg);
					} else {
						slfMsgList.add(exceptionMsg);
					}
				}
				/* Mandatory keys: tick off the key and check its value */
				final boolean requiredRemoved = test_required_keys.remove(currentKey);
				// ArrayList.remove(Object) returns true only if the key was still in the list, so
				// requiredRemoved separates mandatory keys from the rest.
				String valueRegEx;
				// Applies to a_uuid and a_scope whenever they are present.
				if ((valueRegEx = (String) VALUE_REGEX_REQ.get(currentKey)) != null) {
					if (!(currentValue.matches(valueRegEx) || COUPLING_LOOSE.equals(coupling))) {
						Object[] msgArgs = { currentValue, currentKey, valueRegEx, ME };
						String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00003E.getMessage(), msgArgs);
						if (throwException) {
							throw new SLF_Exception(exceptionMsg);
						} else {
							slfMsgList.add(exceptionMsg);
						}
					}
				}
				/* Other keys are checked against their own value rules */
				if (!requiredRemoved) {
					valueRegEx = (String) VALUE_REGEX.get(currentKey);
					// Under tight coupling, a_method="run" is rejected with SLF00007E because
					// a_method has no entry in VALUE_REGEX.
					if (valueRegEx == null && COUPLING_TIGHT.equals(coupling)) {
						Object[] msgArgs = { currentKey, ME };
						String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00007E.getMessage(), msgArgs);
						if (throwException) {
							throw new SLF_Exception(exceptionMsg);
						} else {
							slfMsgList.add(exceptionMsg);
						}
					}
					if (valueRegEx != null) {
						if (!(currentValue.matches(valueRegEx) || COUPLING_LOOSE.equals(coupling))) {
							Object[] msgArgs = { currentValue, currentKey, valueRegEx, ME };
							String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00003E.getMessage(), msgArgs);
							if (throwException) {
								throw new SLF_Exception(exceptionMsg);
							} else {
								slfMsgList.add(exceptionMsg);
							}
						}
					}
				}
				/* Separators " is used for wrappers so " is reverse-moved to ' */
				/**************************************************
				 * Added bypass for JSON-A values (starting with [ and ending with ])<br>
				 * Added bypass for JSON-O values (starting with { and ending with })<br>
				 **************************************************/
				String value;
				// Values bracketed by [ ] or { } are written raw, with no wrapping quotes and no
				// quote substitution.
				if ((currentValue.startsWith(JSON_ARRAY_OPEN) && currentValue.endsWith(JSON_ARRAY_CLOSE))
						|| (currentValue.startsWith(JSON_OBJECT_OPEN) && currentValue.endsWith(JSON_OBJECT_CLOSE))) {
					/* values holds a JSON object or array */
					value = currentValue;
				} else {
					// A double quote would close the wrapper, so each one becomes a single quote:
					// say "hi" is written as "say 'hi'".
					value = (currentValue != null) ? currentValue.replaceAll(KV_DELIMITER, KV_DELIMITER_NORMALIZER) : null;
					/* If " has been replaced with ' a warning is added */
					if (currentValue != null && !currentValue.equals(value)) {
						/**************************************************
						 * Bypass for XML values (starting with < and ending with >)<br>
						 **************************************************/
						if (!(currentValue.startsWith(XML_OPEN) && currentValue.endsWith(XML_CLOSE))) {
							// The substitution warning is only ever queued, even when
							// throwException is true; values bracketed by < > are substituted
							// silently.
							Object[] msgArgs = { currentKey };
							String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00006W.getMessage(), msgArgs);
							slfMsgList.add(exceptionMsg);
						}
					}
					value = new StringBuffer().append(KV_DELIMITER).append(value).append(KV_DELIMITER).toString();
				}
				// Pairs are joined with ", ", with no separator before the first.
				rawLogRow.append(new StringBuffer().append((rawLogRow.length() != 0) ? KV_SEPARATOR : "").append(currentKey)
						.append(KV_ASSIGNMENT).append(value).toString());
			}
			// Also runs for null-key entries, so those are dropped without being rendered.
			it.remove();// empties the live row unless a copy is being written
		}
		// Unticked required keys are reported together, such as [a_scope]; when throwing here
		// without keep, logRow is already empty.
		if (!test_required_keys.isEmpty() && !COUPLING_LOOSE.equals(coupling)) {
			Object[] msgArgs = { test_required_keys.toString(), ME };
			String exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00004E.getMessage(), msgArgs);
			if (throwException) {
				throw new SLF_Exception(exceptionMsg);
			} else {
				slfMsgList.add(exceptionMsg);
			}
		}

		if (!slfMsgList.isEmpty()) {
			String jsonArray = "";
			// Each queued message is quoted and joined with ", ", giving a_slf_msg=["m1", "m2"]
			// after the row, with a leading separator only if the row is not empty.
			while (!slfMsgList.isEmpty()) {
				jsonArray = new StringBuffer().append(jsonArray).append(KV_DELIMITER).append(slfMsgList.removeFirst())
						.append(KV_DELIMITER).append((!slfMsgList.isEmpty()) ? KV_SEPARATOR : "").toString();
			}
			slf_msg = new StringBuffer().append((rawLogRow.length() != 0) ? KV_SEPARATOR : "").append(K_SLF_MSG)
					.append(KV_ASSIGNMENT).append(JSON_ARRAY_OPEN).append(jsonArray).append(JSON_ARRAY_CLOSE)
					.toString();
		}

		return new StringBuffer().append(rawLogRow.toString()).append(slf_msg).toString();
	}

	/**
	 * Lenient rendering: violations appear inside the row as a_slf_msg rather than being thrown.
	 */
	protected String getLogRow(boolean keep) {
		final String MY_METHOD = "getLogRow";
		logMe(MY_CLASS, MY_METHOD, "a_param",new StringBuffer().append("").append(keep).toString());
		String exceptionMsg = "";
		Object[] msgArgs = { "createLogRow()" };
		exceptionMsg = MessageFormat.format(SLF_Message.MSG_SLF00005E.getMessage(), msgArgs);
		// Fallback returned only if createLogRow throws SLF_Exception: a one-element a_slf_msg
		// array holding SLF00005E.
		String rawLogRow = new StringBuffer().append(K_SLF_MSG).append(KV_ASSIGNMENT).append(JSON_ARRAY_OPEN).append(KV_DELIMITER)
				.append(exceptionMsg).append(KV_DELIMITER).append(JSON_ARRAY_CLOSE).toString();
		try {
			rawLogRow = createLogRow(false, keep);
		} catch (SLF_Exception e) {
			e.printStackTrace();
		}
		return rawLogRow;
	}

	/**
	 * Strict rendering: the first violation throws SLF_Exception and no row is returned.
	 */
	protected String getAnalyticRow(boolean keep) throws SLF_Exception {
		return createLogRow(true, keep);
	}

	/**
	 * Stores up to twenty pairs in argument order; a pair with a null key is skipped, a null value
	 * is kept and later rendered as null, and a later pair with the same key overwrites an earlier
	 * one.
	 */
	protected SmartLogger_Internal logItInternal(String k00, String v00, String k01, String v01, String k02, String v02, String k03,
			String v03, String k04, String v04, String k05, String v05, String k06, String v06, String k07, String v07, String k08,
			String v08, String k09, String v09, String k10, String v10, String k11, String v11, String k12, String v12, String k13,
			String v13, String k14, String v14, String k15, String v15, String k16, String v16, String k17, String v17, String k18,
			String v18, String k19, String v19) {
		final String MY_METHOD = "logItInternal";
		logMe(MY_CLASS, MY_METHOD, "a_param", "20 params");

		if (k00 != null) {
			logRow.put(k00, v00);
		}
		if (k01 != null) {
			logRow.put(k01, v01);
		}
		if (k02 != null) {
			logRow.put(k02, v02);
		}
		if (k03 != null) {
			logRow.put(k03, v03);
		}
		if (k04 != null) {
			logRow.put(k04, v04);
		}
		if (k05 != null) {
			logRow.put(k05, v05);
		}
		if (k06 != null) {
			logRow.put(k06, v06);
		}
		if (k07 != null) {
			logRow.put(k07, v07);
		}
		if (k08 != null) {
			logRow.put(k08, v08);
		}
		if (k09 != null) {
			logRow.put(k09, v09);
		}
		if (k10 != null) {
			logRow.put(k10, v10);
		}
		if (k11 != null) {
			logRow.put(k11, v11);
		}
		if (k12 != null) {
			logRow.put(k12, v12);
		}
		if (k13 != null) {
			logRow.put(k13, v13);
		}
		if (k14 != null) {
			logRow.put(k14, v14);
		}
		if (k15 != null) {
			logRow.put(k15, v15);
		}
		if (k16 != null) {
			logRow.put(k16, v16);
		}
		if (k17 != null) {
			logRow.put(k17, v17);
		}
		if (k18 != null) {
			logRow.put(k18, v18);
		}
		if (k19 != null) {
			logRow.put(k19, v19);
		}
		return this;
	}

	/**
	 * Appends v00 to the current value: a stored "ab" plus "cd" gives "abcd"; an absent key starts
	 * from the empty string, and a null v00 appends the text null.
	 */
	protected SmartLogger_Internal appendItInternal(String k00, String v00) {
		final String MY_METHOD = "appendItInternal";
		logMe(MY_CLASS, MY_METHOD, "a_param", new StringBuffer().append(k00).append("/").append(v00).toString());
		String actual = (String) logRow.get(k00);
		actual = new StringBuffer().append((actual != null) ? actual : "").append(v00).toString();
		logRow.put(k00, actual);
		return this;
	}

	/**
	 * Builds a trace row in the same key="value" layout, with SLF's own id and version, the given
	 * class and method, the current a_uuid or N/A, and one extra named field; myDebugInfo is not
	 * quote-normalized.
	 */
	protected void logMe(String myClass, String myMethod, String myName, String myDebugInfo) {
		String myUUID;
		if (logSmartLog) {
			if (logRow == null || logRow.get(K_UUID) == null) {
				myUUID = "N/A";
			} else {
				myUUID = (String) logRow.get(K_UUID);
			}
			final String log = new StringBuffer().append(K_APPL_ID).append(KV_ASSIGNMENT).append(KV_DELIMITER)
					.append(Constants.MY_APPL_ID).append(KV_DELIMITER).append(KV_SEPARATOR).append(K_LOG_VER).append(KV_ASSIGNMENT)
					.append(KV_DELIMITER).append(Constants.MY_LOG_VER).append(KV_DELIMITER).append(KV_SEPARATOR).append(K_CLASS)
					.append(KV_ASSIGNMENT).append(KV_DELIMITER).append(myClass).append(KV_DELIMITER).append(KV_SEPARATOR)
					.append(K_UUID).append(KV_ASSIGNMENT).append(KV_DELIMITER).append(myUUID).append(KV_DELIMITER)
					.append(KV_SEPARATOR).append(K_METHOD).append(KV_ASSIGNMENT).append(KV_DELIMITER).append(myMethod)
					.append(KV_DELIMITER).append(KV_SEPARATOR).append(myName).append(KV_ASSIGNMENT).append(KV_DELIMITER)
					.append(myDebugInfo).append(KV_DELIMITER).toString();

			logger.debug(log);
		}
	}

	/**
	 * De-activation is traced before the flag is cleared and activation after it is set, so both
	 * switches show in the trace; switching off while already off writes nothing.
	 */
	protected SmartLogger_Internal logYourselfInternal(boolean log) {
		if (!log) {
			logMe(MY_CLASS, "logYourself", "a_debug_info", "SLF internal debug de-activated");
		}
		logSmartLog = log;
		if (log) {
			logMe(MY_CLASS, "logYourself", "a_debug_info", "SLF internal debug activated");
		}
		return this;
	}

}
