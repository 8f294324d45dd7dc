package com.wellerix.migration;

/**
 * Checked exception of the conversion tools, with a message and optionally its cause.
 */
public class ToolException extends Exception {
	public ToolException(String message) {
		super(message);
	}

	public ToolException(String message, Throwable cause) {
		super(message, cause);
	}

}
