package com.wellerix.migration.am2cm.upgrade.converters;

/**
 * The upgrade pack lacks something the config conversion needs. Unchecked, as it is raised inside
 * stream pipelines.
 */
public class ConfigConvertException extends RuntimeException {

  public ConfigConvertException(String message) {
    super(message);
  }
}
