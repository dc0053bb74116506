/*
 * Checks SmartLog's value encryption for each of the three encryption types. Chosen keys appear as
 * Base64 in the row and decode back, only the test type gives repeatable output, a wrong key does
 * not decode, and an unknown type is refused. Every logger is built through logger(), which sets
 * the type before the key, and resetType restores AES after each test so that one test's type does
 * not carry into the next.
 */
package eu.talvarix.xframe.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

import eu.talvarix.xframe.slf.SLF_Exception;
import eu.talvarix.xframe.slf.SmartLog;

class AnonymizationTest {

    /**
     * The non-ASCII letters and double quotes check that multi-byte UTF-8 characters and quotes
     * come back unchanged after a round trip.
     */
    private static final String NAME = "Zoë \"Jürgen\" Øster";

    /** The encryption type is shared by all loggers. */
    @AfterEach
    void resetType() {
        new SmartLog().encryptionType(SmartLog.ENCTYPE_AES);
    }

    private SmartLog logger(int type, String key) {
        SmartLog log = new SmartLog();
        // The type is set before the key; the later switch of type on a keyed logger shows the
        // order matters.
        log.encryptionType(type);
        log.encryptionKey(key);
        return log;
    }

    @ParameterizedTest
    @ValueSource(ints = { SmartLog.ENCTYPE_AES, SmartLog.ENCTYPE_AES_TEST, SmartLog.ENCTYPE_RC4 })
    void chosenKeysAreEncryptedAndDecodeBack(int type) throws SLF_Exception {
        SmartLog log = logger(type, "s3crèt").encryptKeys("u_name", "u_card");
        String row = log.logItCompact("A0098", "1.2", "x.Y", UUID.randomUUID().toString(), "info")
                .logIt("u_name", NAME, "u_order", "42", "u_card", "4111").getLogRow(false);

        // Each group captures one Base64 value with its padding. The plain u_order="42" between
        // them shows that only the chosen keys are encrypted and that pair order is kept.
        Matcher name = Pattern.compile("u_name=\"([A-Za-z0-9+/]+=*)\", u_order=\"42\", u_card=\"([A-Za-z0-9+/]+=*)\"")
                .matcher(row);
        assertTrue(name.find(), row);
        // a_slf_enc closes the row and names the encrypted keys in the order given to encryptKeys.
        assertTrue(row.endsWith(", a_slf_enc=\"A:u_name,u_card\""), row);
        assertEquals(NAME, log.anonymizeData(true, name.group(1)));
        assertEquals("4111", log.anonymizeData(true, name.group(2)));
    }

    @Test
    void onlyTheTestTypeRepeatsAndOnlyItsKeyDecodes() throws SLF_Exception {
        SmartLog log = logger(SmartLog.ENCTYPE_AES_TEST, "k");
        String fixed = log.anonymizeData(false, NAME);
        assertEquals(fixed, log.anonymizeData(false, NAME));

        log = logger(SmartLog.ENCTYPE_AES, "k");
        assertNotEquals(log.anonymizeData(false, NAME), log.anonymizeData(false, NAME));
        log.encryptionType(SmartLog.ENCTYPE_AES_TEST);
        // This key was set while the type was AES, so switching to the test type afterwards does
        // not give the output of a logger keyed under the test type.
        assertNotEquals(fixed, log.anonymizeData(false, NAME), "the test type has a key of its own");

        // Decoding with another password must not give the value back, for both the test type and
        // RC4.
        assertNotEquals(NAME, logger(SmartLog.ENCTYPE_AES_TEST, "other").anonymizeData(true, fixed));
        String rc4 = logger(SmartLog.ENCTYPE_RC4, "k").anonymizeData(false, NAME);
        assertNotEquals(NAME, logger(SmartLog.ENCTYPE_RC4, "other").anonymizeData(true, rc4));
    }

    @Test
    void unknownTypeIsRefused() {
        SmartLog log = logger(7, "k");
        SLF_Exception e = assertThrows(SLF_Exception.class, () -> log.anonymizeData(false, "v"));
        // The message is built by SLF_Message from code, id, level initial, level and text, with
        // {0} filled by the type number.
        assertEquals("SLF00008E ERROR Encryption type 7 is not supported", e.getMessage());
        assertThrows(SLF_Exception.class, () -> log.anonymizeData(true, "dg=="));

        String row = log.encryptKeys("u_name").logIt("u_name", "v").getLogRow(false);
        // getLogRow does not throw here: the whole row is replaced by a single SLF00005E message,
        // and the encrypted pair is gone.
        assertEquals("a_slf_msg=[\"SLF00005E ERROR Smart Log Facility unexpected error in section createLogRow()\"]", row);
    }
}
