/*
 * Holds shared file names for config summaries, diffs and migration ini files, plus small static
 * helpers for console output, value escaping, map inversion and host-qualified keys.
 */
package com.wellerix.migration.common;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;

public class Utils {
  public static final String CDP_CONFIGS_SUMMARY_JSON_PATH = "cdp_configs_summary.json";
  public static final String CDP_CONFIGS_SUMMARY_CSV_PATH = "cdp_configs_summary.csv";
  public static final String HDP_CONFIGS_SUMMARY_JSON_PATH = "hdp_configs_summary.json";
  public static final String HDP_CONFIGS_SUMMARY_CSV_PATH = "hdp_configs_summary.csv";
  public static final String CONFIG_SUMMARIES_DIFF_JSON = "config_summaries_diff.json";
  public static final String CONFIG_SUMMARIES_DIFF_CSV = "config_summaries_diff.csv";

  public static final String HDP_2 = "hdp2";
  public static final String HDP_3 = "hdp3";
  public static final String HDF_352 = "hdf352";

  public static final String MIGRATION_DEFAULT_CONFIG = "service-default-config.ini";
  public static final String MIGRATION_CONFIG = "service-config.ini";
  public static final String MIGRATION_IGNORE_CONFIG = "service-ignore-config.ini";
  /**
   * This name and the next contain a %s placeholder that must be filled before use.
   */
  public static final String MIGRATION_IGNORE_CONFIG_CUSTOM = "service-ignore-config-%s.ini";
  public static final String MIGRATION_DEPENDENCIES_CONFIG = "service-dependencies-config%s.ini";

  /**
   * Joins a host and a key in getConfigKeyWithHosts.
   */
  public static final String RULE_SEPARATOR = "##";

  public static void logToConsole(String message) {
    System.out.println(message);
  }

  /**
   * Turns each newline and tab into a semicolon so a value stays inside one tab-separated field on
   * one line; null is passed through as null.
   */
  public static String escapeConfigValue(String value) {
    return value == null ? null : value.replace("\n", ";")
            .replace("\t", ";");
  }

  /**
   * Values become keys, and keys that share a value are all kept under it, e.g. {a=1, b=1, c=2}
   * gives 1 -> [a, b] and 2 -> [c], with each list in the map's iteration order.
   */
  public static <K, V> Multimap<V, K> reverse(Map<K, V> map) {
    Multimap<V, K> reversedMap = ArrayListMultimap.create();

    for (Map.Entry<K, V> entry : map.entrySet()) {
      reversedMap.put(entry.getValue(), entry.getKey());
    }

    return reversedMap;
  }

  /**
   * Concatenates a host and a key with a designated separator
   *
   * @return host + "##" + key
   */
  public static String getConfigKeyWithHosts(String host, String key) {
    // A null host or key is joined as the text "null" rather than failing.
    return String.join(RULE_SEPARATOR, host, key);
  }

}
