package com.wellerix.migration.am2cm.upgrade.processors;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;

/**
 * One step of the upgrade that changes the cluster model.
 */
public interface UpgradeProcessor {
  void execute() throws UpgradeException;
}
