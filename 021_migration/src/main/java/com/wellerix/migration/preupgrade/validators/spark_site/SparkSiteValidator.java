/*
 * Base for Spark validators, fixing their group to spark2-thrift-sparkconf.
 */
package com.wellerix.migration.preupgrade.validators.spark_site;

import com.wellerix.migration.preupgrade.validators.Validator;

abstract class SparkSiteValidator extends Validator {
  SparkSiteValidator(String configurationKey) {
    super("spark2-thrift-sparkconf", configurationKey);
  }
}
