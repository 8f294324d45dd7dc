/*
 * Builds expression text that reads a service's exist flag, e.g. "hdfs" gives
 * "sourceServiceVars['hdfs'].exist".
 */
package com.wellerix.migration.cma.commons.el;

public class ExpressionFactory {

  public static String isServiceExist(final String service) {
    return String.format("%s['%s'].exist", "sourceServiceVars", service);
  }

}
