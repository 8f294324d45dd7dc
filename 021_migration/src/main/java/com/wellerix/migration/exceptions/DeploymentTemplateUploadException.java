/*
 * Signals a failed Deployment Template upload to Cloudera Manager with a fixed message, and
 * getExitCode returns the upload-error code.
 */
package com.wellerix.migration.exceptions;

import com.wellerix.migration.ExitCodes;

public class DeploymentTemplateUploadException extends ExceptionWithExitCode {
  public DeploymentTemplateUploadException() {
    super("Error uploading Deployment Template to Cloudera Manager!");
  }

  @Override
  public int getExitCode() {
    return ExitCodes.ERROR_DURING_DT_FILE_UPLOAD.getCode();
  }
}
