package eu.talvarix.xframe.slf;

import java.util.Arrays;

/**
 * SmartLog
 *
 * The public class of the SLF: collects key/value pairs and gives back one validated log row.
 * Each member hands on to one operation of SmartLoggerInternal, and calls chain.
 */
public class SmartLog extends SmartLoggerInternal {
    private static final long serialVersionUID = 1L;

    private static final int MAX_PAIRS = 20;

    /** Common coupling. */
    public SmartLog() {
    }

    /** @param couplingLevel COUPLING_LOOSE, COUPLING_COMMON or COUPLING_TIGHT */
    public SmartLog(String couplingLevel) throws SLF_Exception {
        super(couplingLevel);
    }

    /** @param couplingLevel COUPLING_LOOSE_I, COUPLING_COMMON_I or COUPLING_TIGHT_I */
    public SmartLog(int couplingLevel) {
        super(couplingLevel);
    }

    public SmartLog logItCompact(String applId, String logVer, String kclass, String uuid) {
        logItCompactInternal(applId, logVer, kclass, uuid);
        return this;
    }

    public SmartLog logItCompact(String applId, String logVer, String kclass, String uuid, String scope) {
        logItCompactInternal(applId, logVer, kclass, uuid, scope);
        return this;
    }

    /** @param keysAndValues one to twenty pairs: key, value, key, value, ... */
    public SmartLog logIt(String... keysAndValues) {
        String[] kv = Arrays.copyOf(keysAndValues, 2 * MAX_PAIRS);
        logItInternal(kv[0], kv[1], kv[2], kv[3], kv[4], kv[5], kv[6], kv[7], kv[8], kv[9], kv[10], kv[11], kv[12], kv[13],
                kv[14], kv[15], kv[16], kv[17], kv[18], kv[19], kv[20], kv[21], kv[22], kv[23], kv[24], kv[25], kv[26], kv[27],
                kv[28], kv[29], kv[30], kv[31], kv[32], kv[33], kv[34], kv[35], kv[36], kv[37], kv[38], kv[39]);
        return this;
    }

    public SmartLog appendIt(String key, String value) {
        appendItInternal(key, value);
        return this;
    }

    /** Saves the current row, required, encrypted keys and key under a name. */
    public SmartLog preset(String name) {
        presetInternal(name);
        return this;
    }

    /** Makes the preset saved under name the current row; an unknown name gives an empty row. */
    public SmartLog reload(String name) {
        reloadInternal(name);
        return this;
    }

    public SmartLog remove(String name) {
        removeInternal(name);
        return this;
    }

    public SmartLog clear() {
        clearInternal();
        return this;
    }

    /**
     * @param keep true to keep the pairs for the next row, false to empty the row
     * @return the row, with rule breaks reported in a_slf_msg; never throws
     */
    public String getLogRow(boolean keep) {
        return getLogRowInternal(keep);
    }

    /**
     * @return the row as getLogRow gives it
     * @throws SLF_Exception at the first rule break, with its SLF message
     */
    public String getAnalyticRow(boolean keep) throws SLF_Exception {
        return createLogRow(true, keep);
    }

    /** Sends the SLF's own debug rows to its slf4j logger at DEBUG. */
    public SmartLog logYourself(boolean log) {
        logYourselfInternal(log);
        return this;
    }

    /** Fills a_class, a_method and a_line_ref with the caller outer frames above SmartLog. */
    public SmartLog logReferrer(int outer) {
        logReferrerInternal(outer);
        return this;
    }

    /** Chooses the keys whose values are encrypted. */
    public SmartLog encryptKeys(String... keys) {
        addEncriptedKeys(keys);
        return this;
    }

    /** Sets the encryption key; set the encryption type first. */
    public void encryptionKey(String key) {
        setPublicKey(key);
    }

    /** @param type ENCTYPE_AES, ENCTYPE_AES_TEST or ENCTYPE_RC4 */
    public void encryptionType(int type) {
        setEncryptType(type);
    }

    /**
     * @param decode false to encrypt, true to decrypt
     * @throws SLF_Exception with SLF00008E for an unsupported encryption type
     */
    public String anonymizeData(boolean decode, String data) throws SLF_Exception {
        return anonymizeDataInternal(decode, data);
    }
}
