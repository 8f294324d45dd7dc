/*
 * Lifecycle states of a configuration process, saved by name in TransitionConfigProcess rows.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_process;

public enum TransitionConfigProcessStatus {
  IN_PROGRESS,
  FINISHED,
  CANCELED
}
