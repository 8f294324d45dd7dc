package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.sources.ConfigPathParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class.
 */
public class ConfigUtils {

  /**
   * Splits on "::". A path without it yields a one-element array.
   */
  public static String[] parseConfigPath(String configPath) {
    return configPath.split("::");
  }

  /**
   * Groups config paths by service and then by role: "SERVICE::name" goes under the service with a
   * null role (a service-level setting), "SERVICE::ROLE::name" under that role. Keys keep the
   * order of first appearance. Any other number of segments throws ConfigPathParseException.
   */
  public static Map<String, Map<String, List<String>>> getServiceRoleConfigMap(List<String> configPaths) {
    Map<String, Map<String, List<String>>> serviceRoleConfigs = new LinkedHashMap<>();
    for (String configPathKey : configPaths) {
      String[] configPath = parseConfigPath(configPathKey);
      if (configPath.length < 2 || configPath.length > 3) {
        throw new ConfigPathParseException(configPathKey, 3);
      }
      String roleName = configPath.length == 3 ? configPath[1] : null;
      serviceRoleConfigs
          .computeIfAbsent(configPath[0], service -> new LinkedHashMap<>())
          .computeIfAbsent(roleName, role -> new ArrayList<>())
          .add(configPath[configPath.length - 1]);
    }
    return serviceRoleConfigs;
  }
}
