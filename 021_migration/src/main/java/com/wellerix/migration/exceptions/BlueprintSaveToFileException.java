/*
 * Signals that a blueprint could not be written to a file, reporting the matching exit code
 * through getExitCode.
 */
package com.wellerix.migration.exceptions;

import com.wellerix.migration.ExitCodes;

public class BlueprintSaveToFileException extends ExceptionWithExitCode {
  public BlueprintSaveToFileException() {
    super("Error writing blueprint to file!");
  }

  @Override
  public int getExitCode() {
    return ExitCodes.ERROR_SAVING_BLUEPRINT_TO_FILE_FROM_AMBARI.getCode();
  }
}
