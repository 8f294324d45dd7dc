/*
 * Unchecked exception for Ranger client failures, carrying a message and, optionally, the
 * underlying cause.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

/**
 * Exception thrown by Ranger Client
 */
public class RangerClientException extends RuntimeException {

  public RangerClientException(String message) {
    super(message);
  }

  public RangerClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
