package com.wellerix.migration.common;

/**
 * Different types of migration supported.
 */
public enum MigrationType {

  /**
   * Adding or reordering constants changes ordinal() values and the order returned by values().
   */
  INPLACE,

  SIDECAR,

  PUBLIC_CLOUD,

  SAAS

}
