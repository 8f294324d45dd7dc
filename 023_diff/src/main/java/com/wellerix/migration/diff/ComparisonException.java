package com.wellerix.migration.diff;

/**
 * Thrown when the config summaries cannot be compared, for example when an input is missing.
 */
public class ComparisonException extends Exception {

  public ComparisonException(String message) {
    super(message);
  }
}
