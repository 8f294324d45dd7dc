/*
 * Builds one config summary entry from an hdp7 key/value pair and a cm key/value pair, picking the
 * concrete ConfigItem class from the type string. Values are blanked first for certain keys, so
 * those entries keep only their keys.
 */
package com.wellerix.migration.common.configsummary.model.item;

import com.wellerix.migration.common.configsummary.model.item.cdp.AdditionalConfigItem;
import com.wellerix.migration.common.configsummary.model.item.cdp.IgnoredConfigItem;
import com.wellerix.migration.common.configsummary.model.item.cdp.IgnoredDefaultConfigItem;
import com.wellerix.migration.common.configsummary.model.item.cdp.MappedConfigItem;
import com.wellerix.migration.common.configsummary.model.item.hdp.AddedConfigItem;
import com.wellerix.migration.common.configsummary.model.item.hdp.ChangedConfigItem;
import com.wellerix.migration.common.configsummary.model.item.hdp.DeletedConfigItem;

import org.apache.commons.lang3.StringUtils;

public class ConfigItemFactory {
  public static ConfigItem getConfigItem(String hdp7Key, String hdp7Value,
                                         String cmKey, String cmValue, String type) {
    // Blanks both values when the hdp7 key contains any listed substring, e.g. key "x.content"
    // gives an item with empty values whatever was passed.
    if(isConfigValueContent(hdp7Key)) {
      hdp7Value = "";
      cmValue = "";
    }

    // A null type throws NullPointerException here. ADDITIONAL-PARAM keeps only the cm pair, while
    // IGNORED and DELETED keep only the hdp7 pair.
    switch (type) {
      case "ADDITIONAL-PARAM":
        return new AdditionalConfigItem(cmKey, cmValue, type);
      case "MAPPED":
        return new MappedConfigItem(hdp7Key, hdp7Value, cmKey, cmValue, type);
      case "IGNORED":
        return new IgnoredConfigItem(hdp7Key, hdp7Value, type);
      case "ADDED":
        return new AddedConfigItem(hdp7Key, hdp7Value, cmKey, cmValue, type);
      case "CHANGED":
        return new ChangedConfigItem(hdp7Key, hdp7Value, cmKey, cmValue, type);
      case "DELETED":
        return new DeletedConfigItem(hdp7Key, hdp7Value, type);
      // Any unmatched type, including a misspelled one, becomes an IgnoredDefaultConfigItem that
      // still stores the given type string.
      default:
        return new IgnoredDefaultConfigItem(hdp7Key, hdp7Value, type);
    }
  }

  /**
   * Substring match, not exact key match; StringUtils.contains returns false for a null key, so a
   * null hdp7Key leaves the values untouched.
   */
  private static boolean isConfigValueContent(String hdp7Key) {
    return StringUtils.contains(hdp7Key, "content") ||
            StringUtils.contains(hdp7Key, "stack_packages") ||
            StringUtils.contains(hdp7Key, "stack_features") ||
            StringUtils.contains(hdp7Key, "stack_tools");
  }
}
