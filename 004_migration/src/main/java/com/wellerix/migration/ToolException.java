package com.wellerix.migration;

/**
 * Checked exception carrying only a message, with no cause.
 */
public class ToolException extends Exception {
	public ToolException(String message) {
		super(message);
	}

}
