package eu.talvarix.xframe.slf;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.slf4j.MDC;

/**
 * A JAX-RPC handler to intercept webservice calls at server side, reading SOAP
 * headers of modules that wish to propagate logging informations to logger.
 * 
 */
@SuppressWarnings("restriction")
public class WebServiceCalledHandler extends GenericHandler {

	private HandlerInfo handlerInfo;

	@Override
	public void init(HandlerInfo config) {
		handlerInfo = config;
	}

	@Override
	public final boolean handleRequest(MessageContext context) {

		SOAPMessageContext messageContext = (SOAPMessageContext) context;
		SOAPMessage sm = messageContext.getMessage();

		SOAPPart part = sm.getSOAPPart();
		try {
			SOAPEnvelope envelope = part.getEnvelope();
			SOAPHeader header = envelope.getHeader();
			if (header != null) {

				// examineAllHeaderElements leaves every header element in place for later handlers
				// and the endpoint.
				for (Iterator i = header.examineAllHeaderElements(); i
						.hasNext();) {

					SOAPHeaderElement e = (SOAPHeaderElement) i.next();

					// unwrap slf elements
					if ("slf:smartLogFacility".equals(e.getTagName())) {

						// Tag names match only with the slf prefix the caller handler writes. A
						// uuid or crid child without text gives an empty value.
						MDC.put("MY_UUID", e
								.getElementsByTagName("slf:uuid").item(0)
								.getTextContent());

						MDC.put("MY_CRID", e
								.getElementsByTagName("slf:crid").item(0)
								.getTextContent());

					}
				}
			}
		} catch (SOAPException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Both keys are removed on response and on fault, so they do not carry over to later requests
	 * served by the same thread.
	 */
	@Override
	public final boolean handleResponse(MessageContext context) {

		MDC.remove("MY_UUID");
		MDC.remove("MY_CRID");
		return true;
	}

	@Override
	public final boolean handleFault(MessageContext context) {

		MDC.remove("MY_UUID");
		MDC.remove("MY_CRID");
		return true;
	}

	@Override
	public final QName[] getHeaders() {
		return handlerInfo.getHeaders();
	}

}
