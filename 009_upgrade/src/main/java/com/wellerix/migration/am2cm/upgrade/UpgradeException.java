package com.wellerix.migration.am2cm.upgrade;

/**
 * A step of the upgrade failed in a way the tool reports to the user and stops on.
 */
public class UpgradeException extends Exception {

  public UpgradeException(String message) {
    super(message);
  }

  public UpgradeException(String message, Throwable cause) {
    super(message, cause);
  }
}
