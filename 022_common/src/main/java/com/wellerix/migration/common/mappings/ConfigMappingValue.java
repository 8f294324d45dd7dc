/*
 * Marker texts for mapping values; the parser drops entries whose value equals NOT_FOUND's text.
 */
package com.wellerix.migration.common.mappings;

public enum ConfigMappingValue {
  NOT_FOUND("NOT FOUND"), CONFIG_REMOVED("CONFIG REMOVED");
  public final String value;

  ConfigMappingValue(String value) {
    this.value = value;
  }
}
