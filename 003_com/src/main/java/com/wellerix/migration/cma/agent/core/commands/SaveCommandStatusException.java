/*
 * Unchecked error raised when command statuses cannot be saved; the execution-ID form yields, for
 * ID 42, "Failed to save command status events for execution ID 42".
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class SaveCommandStatusException extends ApiException {
  public SaveCommandStatusException(long executionId, Throwable cause) {
    super("Failed to save command status events for execution ID %d".formatted(executionId), cause);
  }

  public SaveCommandStatusException(Throwable cause) {
    super("Failed to save command status events", cause);
  }
}
