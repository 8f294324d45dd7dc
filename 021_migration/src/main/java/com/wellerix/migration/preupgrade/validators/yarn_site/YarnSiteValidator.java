/*
 * Base for validators whose keys live in the yarn-site group.
 */
package com.wellerix.migration.preupgrade.validators.yarn_site;

import com.wellerix.migration.preupgrade.validators.Validator;

abstract class YarnSiteValidator extends Validator {
  YarnSiteValidator(String configurationKey) {
    super("yarn-site", configurationKey);
  }
}
