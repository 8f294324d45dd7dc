/*
 * Splits a configuration path into its segments on double colons.
 */
package com.wellerix.migration.cma.commons.utils;

/**
 * Utility class.
 */
public class ConfigUtils {

  public static String[] parseConfigPath(String configPath) {
    return configPath.split("::");
  }
}
