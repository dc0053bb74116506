/*
 * STAND-IN: replaces the Base64 class of the WebSphere web services engine, which no registry
 * serves. Only the two members SmartLoggerInternal calls, handing on to java.util.Base64. At run
 * time the host supplies the real class.
 */
package com.ibm.ws.webservices.engine.encoding;

public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}

}
