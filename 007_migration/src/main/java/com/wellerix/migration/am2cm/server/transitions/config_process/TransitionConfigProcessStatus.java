/*
 * Lifecycle states of a config generation process, stored by name.
 */
package com.wellerix.migration.am2cm.server.transitions.config_process;

public enum TransitionConfigProcessStatus {
  IN_PROGRESS,
  FINISHED,
  CANCELED
}
