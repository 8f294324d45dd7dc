package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain;

/**
 * Enum for affected property in a configuration change
 */
public enum ConfigChangeType {
  /**
   * Persisted by name in ConfigChange.overrideType, so renaming any constant breaks stored rows.
   */
  REMOVE_FROM_IGNORED,
  TO_IGNORE,
  OVERRIDE,
  ADDED,
  SAFETY_VALVE_OVERRIDE,
  SAFETY_VALVE_ADD,
}
