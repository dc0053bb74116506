/*
 * Checks both SOAP handlers on real SAAJ messages built with SlfExample's read and write. The
 * caller copies MY_UUID and MY_CRID from the MDC into one header in the urn:smart-log-facility
 * namespace. The called handler puts them back into the MDC until handleResponse or handleFault.
 * Since the MDC is per thread, clearMdc empties it after each test so values cannot leak between
 * tests.
 */
package eu.talvarix.xframe.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

import com.ibm.ws.webservices.engine.GuardedMessageContext;

import eu.talvarix.xframe.slf.WebServiceCalledHandler;
import eu.talvarix.xframe.slf.WebServiceCallerHandler;

class WebServiceHandlersTest {

    private static final String SLF_NS = "urn:smart-log-facility";

    @AfterEach
    void clearMdc() {
        MDC.clear();
    }

    private SOAPMessage callerRequest() throws Exception {
        SOAPMessage request = SlfExample.read(SlfExample.REQUEST);
        // The caller handler must return true so that the request goes on.
        assertTrue(new WebServiceCallerHandler().handleRequest(new GuardedMessageContext(request)));
        return request;
    }

    private static String child(SOAPElement element, String name) {
        // Takes the first child with the given name in the SLF namespace and returns its text.
        return ((SOAPElement) element.getChildElements(new QName(SLF_NS, name)).next()).getValue();
    }

    @Test
    void callerAddsOneSlfHeaderFromTheMdc() throws Exception {
        MDC.put("MY_UUID", "u-1");
        MDC.put("MY_CRID", "c-1");
        Iterator headers = callerRequest().getSOAPHeader().examineAllHeaderElements();

        SOAPHeaderElement slf = (SOAPHeaderElement) headers.next();
        // There is exactly one header element, and it is the SLF one.
        assertFalse(headers.hasNext());
        assertEquals(new QName(SLF_NS, "smartLogFacility"), slf.getElementQName());
        assertEquals("u-1", child(slf, "uuid"));
        assertEquals("c-1", child(slf, "crid"));
    }

    @Test
    void callerLeavesTheMessageWithoutMdcValues() throws Exception {
        // With no MDC values the request is written out unchanged, so no empty header is added.
        assertEquals(SlfExample.write(SlfExample.read(SlfExample.REQUEST)), SlfExample.write(callerRequest()));
    }

    @Test
    void calledPutsTheValuesInTheMdcUntilResponseOrFault() throws Exception {
        MDC.put("MY_UUID", "u-1");
        MDC.put("MY_CRID", "c-1");
        String wire = SlfExample.write(callerRequest());
        // The MDC is cleared so that the values read after handleRequest can only come from the
        // header.
        MDC.clear();

        WebServiceCalledHandler called = new WebServiceCalledHandler();
        GuardedMessageContext context = new GuardedMessageContext(SlfExample.read(wire));
        assertTrue(called.handleRequest(context));
        assertEquals("u-1", MDC.get("MY_UUID"));
        assertEquals("c-1", MDC.get("MY_CRID"));
        called.handleResponse(context);
        assertNull(MDC.get("MY_UUID"));
        assertNull(MDC.get("MY_CRID"));

        called.handleRequest(new GuardedMessageContext(SlfExample.read(wire)));
        // handleFault is given the earlier context, not the one of this request, and the MDC still
        // ends empty.
        called.handleFault(context);
        assertNull(MDC.get("MY_UUID"));
        assertNull(MDC.get("MY_CRID"));
    }

    @Test
    void calledLeavesOtherHeadersInPlace() throws Exception {
        MDC.put("MY_UUID", "u-1");
        MDC.put("MY_CRID", "c-1");
        SOAPMessage request = callerRequest();
        // A foreign header is added next to the SLF one before the server reads the request.
        request.getSOAPHeader().addHeaderElement(new QName("urn:example", "Security", "wsse")).addTextNode("token");
        MDC.clear();

        assertTrue(new WebServiceCalledHandler().handleRequest(new GuardedMessageContext(request)));
        assertEquals("c-1", MDC.get("MY_CRID"));
        Iterator headers = request.getSOAPHeader().getChildElements(new QName("urn:example", "Security"));
        // The called handler takes its values and leaves the other header and its text where they
        // were.
        assertEquals("token", ((SOAPElement) headers.next()).getValue());
    }

    @Test
    void oneMdcValueCrossesAlone() throws Exception {
        MDC.put("MY_UUID", "u-1");
        String wire = SlfExample.write(callerRequest());
        MDC.clear();

        assertTrue(new WebServiceCalledHandler().handleRequest(new GuardedMessageContext(SlfExample.read(wire))));
        assertEquals("u-1", MDC.get("MY_UUID"));
        // Only MY_UUID was set, and the missing MY_CRID arrives as an empty string rather than
        // null.
        assertEquals("", MDC.get("MY_CRID"));
    }
}
