/*
 * Kinds of change a ConfigChange records, persisted by constant name.
 */
package com.wellerix.migration.am2cm.server.transitions.config_changes.domain;

public enum ConfigChangeType {
  REMOVE_FROM_IGNORED,
  TO_IGNORE,
  OVERRIDE,
  ADDED,
  SAFETY_VALVE_OVERRIDE,
  SAFETY_VALVE_ADD
}
