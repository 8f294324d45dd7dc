/*
 * Defines the string labels that config items carry as their change type; they are plain constants
 * with no behavior.
 */
package com.wellerix.migration.common.configsummary.model;

public class ConfigChangeType {

  /**
   * ConfigSummary sorts items by these strings alphabetically, so ADDITIONAL-PARAM comes before
   * IGNORED.
   */
  public static final String ADDITIONAL = "ADDITIONAL-PARAM";
  public static final String IGNORED = "IGNORED";
  public static final String IGNORED_DEFAULT = "IGNORED-DEFAULT";
  public static final String MAPPED = "MAPPED";
  public static final String NO_SAFETY_VALVE_IGNORED = "NO-SAFETY-VALVE-IGNORED";
  public static final String SAFETY_VALVE = "SAFETY-VALVE";

  public static final String ADDED = "ADDED";
  public static final String CHANGED = "CHANGED";
  public static final String DELETED = "DELETED";
  public static final String IGNORED_CUSTOM_CONFIG = "IGNORED-CUSTOM-CONFIG";
}
