/*
 * Wraps a failure, keeping the original exception as its cause.
 */
package com.teldalia.smarthome.exception;

/** Thrown when the server's answer can not be turned into a dashboard. */
public class SmartException extends Exception {

	public SmartException(Throwable cause) {
		super(cause);
	}
}
