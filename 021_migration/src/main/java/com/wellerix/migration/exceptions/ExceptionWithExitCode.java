package com.wellerix.migration.exceptions;

import com.wellerix.migration.ToolException;

/**
 * Base for tool errors that map to a process exit code. Each subclass chooses both its code and
 * its message.
 */
public abstract class ExceptionWithExitCode extends ToolException {
  public ExceptionWithExitCode(String message) {
    super(message);
  }

  /**
   * Every Exception should override this method which returns a relevant exit code.
   * Each exit code should unequivocally point to a "category" of a problem that should occur.
   *
   * @return exit code for the tool
   */
  public abstract int getExitCode();
}
