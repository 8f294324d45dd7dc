/*
 * Signals a failed blueprint download from Ambari, and getExitCode reports the matching
 * blueprint-retrieval exit code.
 */
package com.wellerix.migration.exceptions;

import com.wellerix.migration.ExitCodes;

public class BlueprintDownloadException extends ExceptionWithExitCode {
  @Override
  public int getExitCode() {
    return ExitCodes.ERROR_GETTING_BLUEPRINT_FROM_AMBARI.getCode();
  }

  public BlueprintDownloadException() {
    super("Error downloading blueprint from Ambari!");
  }
}
