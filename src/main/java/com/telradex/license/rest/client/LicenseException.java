/*
 * A checked exception with no message or cause, thrown by checkResources when a protocol error
 * occurs.
 */
package com.telradex.license.rest.client;

public class LicenseException extends Exception{

	public LicenseException() {
	}
}
