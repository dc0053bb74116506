/*
 * Runs the library end to end. It prints one row with an encrypted key. MDC values set on the
 * client then travel inside the SOAP request, which is written out as text, and return to the MDC
 * on the server until handleResponse clears them. read and write turn a message to and from a
 * UTF-8 string, and WebServiceHandlersTest reuses both.
 */
package eu.talvarix.xframe.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.slf4j.MDC;

import com.ibm.ws.webservices.engine.GuardedMessageContext;

import eu.talvarix.xframe.slf.SmartLog;
import eu.talvarix.xframe.slf.WebServiceCalledHandler;
import eu.talvarix.xframe.slf.WebServiceCallerHandler;

/**
 * Builds one log row with SmartLog, then plays the web services host's part: a SOAP request
 * passes WebServiceCallerHandler on the client and WebServiceCalledHandler on the server.
 */
public class SlfExample {

    /** A SOAP 1.1 request whose envelope declares the soapenv prefix, as the host's do. */
    static final String REQUEST = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Header/><soapenv:Body><getOrder xmlns=\"urn:example\"><id>42</id></getOrder></soapenv:Body>"
            + "</soapenv:Envelope>";

    public static void main(String[] args) throws Exception {
        // A random UUID satisfies the a_uuid rule; a value that is not a UUID draws SLF00003E.
        String uuid = UUID.randomUUID().toString();

        SmartLog log = new SmartLog();
        // The key is chosen before the row is built, so u_customer is printed encrypted.
        log.encryptKeys("u_customer");
        System.out.println("Log row: " + log.logItCompact("A0098", "1.2", SlfExample.class.getName(), uuid, "info")
                .logIt("u_order", "42", "u_customer", "Jane Doe").getLogRow(false));

        // MY_UUID and MY_CRID are the two MDC keys the caller handler copies into the header.
        MDC.put("MY_UUID", uuid);
        MDC.put("MY_CRID", "crid-1");
        SOAPMessage request = read(REQUEST);
        new WebServiceCallerHandler().handleRequest(new GuardedMessageContext(request));
        String wire = write(request);
        System.out.println("Request on the wire: " + wire);
        // Clearing makes the server side start with an empty MDC, so the values printed below can
        // only have come through the header.
        MDC.clear();

        WebServiceCalledHandler called = new WebServiceCalledHandler();
        // The same context goes to handleRequest and handleResponse, as the server would pair
        // them.
        GuardedMessageContext server = new GuardedMessageContext(read(wire));
        called.handleRequest(server);
        System.out.println("Server MDC: MY_UUID=" + MDC.get("MY_UUID") + ", MY_CRID=" + MDC.get("MY_CRID"));
        called.handleResponse(server);
        System.out.println("After the response: MY_UUID=" + MDC.get("MY_UUID") + ", MY_CRID=" + MDC.get("MY_CRID"));
    }

    static SOAPMessage read(String wire) throws Exception {
        // The null argument means no MIME headers are given; the factory's default protocol is
        // SOAP 1.1, which matches the envelope's namespace.
        return MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(wire.getBytes(StandardCharsets.UTF_8)));
    }

    static String write(SOAPMessage message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // saveChanges runs before writeTo, so the header added by the handler is part of the text.
        message.saveChanges();
        message.writeTo(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
