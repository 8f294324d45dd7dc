package com.wellerix.migration.exceptions;

import com.wellerix.migration.ExitCodes;

/**
 * Signals that the Deployment Template file could not be read during the upload phase.
 */
public class DeploymentTemplateReadException extends ExceptionWithExitCode {
  public DeploymentTemplateReadException() {
    super("Error reading CM Deployment Template file!");
  }

  @Override
  public int getExitCode() {
    // A read failure gets a code of its own, separate from an upload failure, so the two stay
    // distinguishable.
    return ExitCodes.ERROR_READING_DT_FILE_DURING_UPLOAD.getCode();
  }
}
