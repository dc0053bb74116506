/*
 * Runs on the client before a SOAP request is sent and copies the logging context into the
 * message. When the slf4j MDC of the current thread holds MY_UUID or MY_CRID, it adds an
 * slf:smartLogFacility header element with slf:uuid and slf:crid children. WebServiceCalledHandler
 * matches that exact prefixed tag name on the server and puts both values back into its own MDC.
 */
package eu.talvarix.xframe.slf;

import com.ibm.ws.webservices.engine.GuardedMessageContext;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.slf4j.MDC;

/**
 * A JAX-RPC handler to intercept web service calls at client side, and
 * propagate SOAP headers to be handled by the WebServiceCalled handler.
 * 
 */
@SuppressWarnings("restriction")
public class WebServiceCallerHandler extends GenericHandler {

	private QName[] headers;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.xml.rpc.handler.GenericHandler#getHeaders()
	 */
	@Override
	public final QName[] getHeaders() {
		return headers;
	}

	@Override
	public final boolean handleRequest(MessageContext messageContext) {
		// When neither key is set, the message is sent unchanged.
		if (MDC.get("MY_UUID") != null || MDC.get("MY_CRID") != null) {
			try {
				GuardedMessageContext gmc = (GuardedMessageContext) (Object) messageContext;

				SOAPMessage sm = gmc.getMessage();

				SOAPHeader soapHeader = sm.getSOAPPart().getEnvelope()
						.getHeader();
				SOAPEnvelope envelope = sm.getSOAPPart().getEnvelope();

				// Declaring the slf prefix on the envelope lets the later createQName calls
				// resolve "slf" to this namespace.
				envelope.addNamespaceDeclaration(
						"slf",
						"urn:smart-log-facility");

				Name name = envelope.createName(
						"smartLogFacility",
						"slf",
						"urn:smart-log-facility");

				SOAPHeaderElement mySlfHeader = soapHeader.addHeaderElement(name);

				mySlfHeader.addNamespaceDeclaration(
						"slf",
						"urn:smart-log-facility");

				QName roleQname = envelope.createQName(
						"role",
						"soapenv");

				// This is the SOAP 1.2 "next" role, so each intermediary node processes the
				// header; relay true asks that it be passed on.
				mySlfHeader.addAttribute(roleQname,
						"http://www.w3.org/2003/05/soap-envelope/role/next");

				QName relayQname = envelope.createQName(
						"relay",
						"soapenv");

				mySlfHeader.addAttribute(relayQname,
						"true");

				QName uuidQname = envelope.createQName(
						"uuid",
						"slf");

				// Both children are always created, empty when the MDC value is missing. The
				// called handler takes item(0) of each without a check, so it needs both to be
				// present.
				SOAPElement uuidElement = mySlfHeader.addChildElement(uuidQname);

				if (MDC.get("MY_UUID") != null)
					uuidElement.addTextNode(MDC.get("MY_UUID"));

				QName cridQname = envelope.createQName(
						"crid",
						"slf");

				SOAPElement cridElement = mySlfHeader.addChildElement(cridQname);

				if (MDC.get("MY_CRID") != null)
					cridElement.addTextNode(MDC.get("MY_CRID"));

			} catch (SOAPException e) {
				// The error is only printed, so the request still goes out without the complete
				// header.
				e.printStackTrace();
			}
		}
		// Returning true lets the handler chain and the call continue in every case.
		return true;
	}

}
