package com.lorbevo.temperature.util;

/**
 * Wraps an exception thrown while a task ran, so that AsyncTaskEx can hand the original on.
 */
public class InvocationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvocationException(Exception cause) {
		super(cause);
	}

	@Override
	public synchronized Exception getCause() {
		return (Exception) super.getCause();
	}
}
