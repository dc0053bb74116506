/*
 * Checks row building and validation through SmartLog. A row is key="value" pairs joined by ", "
 * in the order given, and rule breaks go into a closing a_slf_msg list. The tests cover the three
 * coupling levels, keeping or emptying the row, analytic rows that throw, appending, presets, the
 * referrer keys and the library's own debug rows.
 */
package eu.talvarix.xframe.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

import eu.talvarix.xframe.slf.SLF_Exception;
import eu.talvarix.xframe.slf.SmartLog;

class SmartLogTest {

    /**
     * JUnit 5 creates a new instance for each test method by default, so every test gets its own
     * UUID.
     */
    private final String uuid = UUID.randomUUID().toString();

    /**
     * Fills all five required keys with valid values, so any break reported comes from the test's
     * own pairs.
     */
    private SmartLog validRow(SmartLog log) {
        return log.logItCompact("A0098", "1.2", "x.Y", uuid, "info");
    }

    @Test
    void validRowAtCommonCouplingEmptiesTheRowUnlessKept() {
        SmartLog log = validRow(new SmartLog()).logIt("u_order", "42");
        String expected = "a_appl_id=\"A0098\", a_log_ver=\"1.2\", a_class=\"x.Y\", a_uuid=\"" + uuid
                + "\", a_scope=\"info\", u_order=\"42\"";

        // keep=true leaves the pairs, so the second call returns the same row and then empties it.
        // The third call finds an empty row and reports all five required keys missing, listed
        // alphabetically.
        assertEquals(expected, log.getLogRow(true));
        assertEquals(expected, log.getLogRow(false));
        assertEquals("a_slf_msg=[\"SLF00004E ERROR Missing required keys: [a_appl_id, a_class, a_log_ver, a_scope, a_uuid]"
                + " refer to eu.talvarix.xframe.slf.SmartLog\"]", log.getLogRow(false));
    }

    @Test
    void ruleBreaksAreReportedInTheRowAtCommonCoupling() {
        // The four-argument logItCompact gives no a_scope, which produces the SLF00004E at the
        // end.
        String row = new SmartLog().logItCompact("A0098", "1.2", "x.Y", "not-a-uuid")
                .logIt("bad", "1", "u_quote", "say \"hi\"", "u_xml", "<a b=\"1\"/>", "u_array", "[1, 2]", "u_object", "{\"a\": 1}")
                .getLogRow(false);

        // Double quotes inside plain values become single quotes, and values opening with [ or {
        // go out unquoted with their inner quotes kept. The messages follow the order value, key,
        // substitution, missing keys.
        assertTrue(row.startsWith("a_appl_id=\"A0098\", a_log_ver=\"1.2\", a_class=\"x.Y\", a_uuid=\"not-a-uuid\", bad=\"1\", "
                + "u_quote=\"say 'hi'\", u_xml=\"<a b='1'/>\", u_array=[1, 2], u_object={\"a\": 1}, a_slf_msg=[\"SLF00003E ERROR "
                + "Value=not-a-uuid for Key=a_uuid must match regex"), row);
        assertTrue(row.contains(", \"SLF00002E ERROR Key=bad must be a key name matching regex: ^[a|u]_.*$ refer to "
                + "eu.talvarix.xframe.slf.SmartLog\", \"SLF00006W WARN Character substitution occurred for key u_quote\", "
                + "\"SLF00004E ERROR Missing required keys: [a_scope] refer to eu.talvarix.xframe.slf.SmartLog\"]"), row);
        // u_xml's quotes were replaced as well, yet only u_quote draws the SLF00006W warning.
        assertFalse(row.contains("for key u_xml"), row);
    }

    @Test
    void couplingDecidesWhichBreaksAreReported() throws SLF_Exception {
        // Loose coupling lets the bad key and the invalid a_uuid pass; only the substitution
        // warning is reported.
        String loose = new SmartLog(SmartLog.COUPLING_LOOSE).logIt("bad", "1", "a_uuid", "x", "u_quote", "\"").getLogRow(false);
        assertEquals("bad=\"1\", a_uuid=\"x\", u_quote=\"'\", "
                + "a_slf_msg=[\"SLF00006W WARN Character substitution occurred for key u_quote\"]", loose);

        // At tight coupling u_order is refused as a key, while a_status_code is accepted as a key
        // and only its value is checked.
        String tight = validRow(new SmartLog(SmartLog.COUPLING_TIGHT_I)).logIt("u_order", "42", "a_status_code", "oops")
                .getLogRow(false);
        assertTrue(tight.contains("[\"SLF00007E ERROR Key=u_order not allowed for TIGHT_COUPLING refer to "), tight);
        assertTrue(tight.contains("\"SLF00003E ERROR Value=oops for Key=a_status_code must match regex"), tight);
        assertFalse(tight.contains("Key=a_status_code not allowed"), tight);

        // An unknown coupling string does not throw and behaves like common coupling: no
        // SLF00007E, but values are still checked.
        String common = validRow(new SmartLog("no such coupling")).logIt("u_order", "42", "a_status_code", "oops")
                .getLogRow(false);
        assertFalse(common.contains("SLF00007E"), common);
        assertTrue(common.contains("SLF00003E ERROR Value=oops"), common);
    }

    @Test
    void analyticRowThrowsTheFirstBreak() throws SLF_Exception {
        SLF_Exception e = assertThrows(SLF_Exception.class,
                () -> validRow(new SmartLog()).logIt("bad", "1", "a_status_code", "x").getAnalyticRow(false));
        // The bad key comes before a_status_code, so its SLF00002E is the break thrown.
        assertTrue(e.getMessage().startsWith("SLF00002E ERROR Key=bad must be a key name"), e.getMessage());

        SmartLog log = validRow(new SmartLog()).logIt("u_quote", "\"");
        // getLogRow(true) runs first and keeps the pairs, so getAnalyticRow sees the same row. A
        // warning alone does not make it throw.
        assertEquals(log.getLogRow(true), log.getAnalyticRow(false));
    }

    @Test
    void appendItJoinsValues() {
        String row = new SmartLog(SmartLog.COUPLING_LOOSE_I).logIt("u_params", "x").appendIt("u_params", ",y")
                .appendIt("u_new", "z").getLogRow(false);
        // appendIt adds to the existing value with no separator, and a key not yet present becomes
        // a new pair.
        assertEquals("u_params=\"x,y\", u_new=\"z\"", row);
    }

    @Test
    void presetsReloadUntilRemovedOrCleared() {
        SmartLog log = new SmartLog(SmartLog.COUPLING_LOOSE_I).logIt("u_a", "1").preset("p");
        log.logIt("u_b", "2").getLogRow(false);

        // Reloading restores the row as it was when preset, without u_b.
        assertEquals("u_a=\"1\", u_c=\"3\"", log.reload("p").logIt("u_c", "3").getLogRow(false));
        // A preset survives being reloaded and emptied, so it can be used again.
        assertEquals("u_a=\"1\"", log.reload("p").getLogRow(false));
        // After remove, reload finds no such name and yields an empty row.
        assertEquals("", log.remove("p").reload("p").getLogRow(false));

        // clear drops the presets q and r together with the row.
        log.logIt("u_d", "4").preset("q").preset("r").clear();
        assertEquals("", log.reload("q").getLogRow(false));
        assertEquals("", log.reload("r").getLogRow(false));
    }

    @Test
    void logReferrerNamesTheCallerOfSmartLog() {
        SmartLog log = new SmartLog(SmartLog.COUPLING_LOOSE_I).logReferrer(0);
        // The expected line is that of getLogRow, one below this one. So the caller frame is read
        // when the row is built, not when logReferrer is called.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        String row = log.getLogRow(false);

        assertEquals("a_class=\"" + SmartLogTest.class.getName() + "\", a_method=\"logReferrerNamesTheCallerOfSmartLog\", "
                + "a_line_ref=\"" + line + "\"", row);
    }

    @Test
    void logYourselfSendsDebugRowsToTheLibraryLogger() {
        List<LoggingEvent> events = new ArrayList<LoggingEvent>();
        // Debug rows are caught through log4j under the SmartLoggerInternal logger name, so the
        // test relies on slf4j being bound to log4j here.
        Logger logger = Logger.getLogger("eu.talvarix.xframe.slf.SmartLoggerInternal");
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        logger.addAppender(appender);
        logger.setLevel(Level.DEBUG);
        try {
            SmartLog log = new SmartLog().logIt("u_quiet", "1").logYourself(true).logIt("u_a", "1").logYourself(false);
            log.logIt("u_quiet", "2");
        } finally {
            logger.removeAppender(appender);
            // A null level makes the logger inherit its parent's level again.
            logger.setLevel(null);
        }

        // Nothing is logged for the u_quiet pairs before activation or after deactivation. The
        // three events are the activation row, the logItInternal row for u_a and the deactivation
        // row.
        assertEquals(3, events.size());
        for (LoggingEvent event : events) {
            assertEquals(Level.DEBUG, event.getLevel());
        }
        assertTrue(events.get(0).getRenderedMessage().endsWith("a_debug_info=\"SLF internal debug activated\""));
        assertTrue(events.get(1).getRenderedMessage().contains("a_method=\"logItInternal\""));
        assertTrue(events.get(2).getRenderedMessage().endsWith("a_debug_info=\"SLF internal debug de-activated\""));
    }
}
