package com.wellerix.migration.common;

/**
 * Different template formats supported.
 */
public enum TemplateFormat {

  /**
   * Cluster Deployment template format.
   */
  DEPLOYMENT,

  /**
   * Blueprint format.
   */
  BLUEPRINT

}
