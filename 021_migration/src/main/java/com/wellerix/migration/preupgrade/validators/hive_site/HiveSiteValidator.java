/*
 * Base for validators whose keys live in the hive-site group, fixing that group name for every
 * subclass.
 */
package com.wellerix.migration.preupgrade.validators.hive_site;

import com.wellerix.migration.preupgrade.validators.Validator;

abstract class HiveSiteValidator extends Validator {

  HiveSiteValidator(String configurationKey) {
    super("hive-site", configurationKey);
  }
}
