/*
 * Unchecked exception with a fixed message, for a failed pre-upgrade validation.
 */
package com.wellerix.migration.preupgrade;

public class PreUpgradeValidationFailedException extends RuntimeException {
  public PreUpgradeValidationFailedException() {
    super("PreUpgrade Validation Failed");
  }
}
