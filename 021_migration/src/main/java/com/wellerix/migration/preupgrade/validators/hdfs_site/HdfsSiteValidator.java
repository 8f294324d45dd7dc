/*
 * Fixes the configuration group to "hdfs-site", so each subclass passes only its key; being
 * abstract, PreUpgradeValidator's scan never instantiates it.
 */
package com.wellerix.migration.preupgrade.validators.hdfs_site;

import com.wellerix.migration.preupgrade.validators.Validator;

abstract class HdfsSiteValidator extends Validator {
  HdfsSiteValidator(String configurationKey) {
    super("hdfs-site", configurationKey);
  }
}
