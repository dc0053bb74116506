/*
 * STAND-IN: replaces the message context of the WebSphere web services engine, which no registry
 * serves. A plain SOAPMessageContext around one SOAPMessage and a map of properties, so that the
 * example and the tests can hand the SLF handlers a real context. At run time the host supplies
 * the real class.
 */
package com.ibm.ws.webservices.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

public class GuardedMessageContext implements SOAPMessageContext {

	private SOAPMessage message;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GuardedMessageContext(SOAPMessage message) {
		this.message = message;
	}

	public SOAPMessage getMessage() {
		return message;
	}

	public void setMessage(SOAPMessage message) {
		this.message = message;
	}

	public String[] getRoles() {
		return new String[0];
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	public boolean containsProperty(String name) {
		return properties.containsKey(name);
	}

	public Iterator getPropertyNames() {
		return properties.keySet().iterator();
	}

}
