/*
 * Thrown by XmlRpcClient.execute, with the method name in the message and the Apache XML-RPC
 * exception as its cause.
 */
package com.telradex.android.xmlrpc;

/**
 * An XML-RPC call failed: transport, HTTP status, or a fault answered by the server.
 */
public class XmlRpcException extends Exception {

	public XmlRpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
