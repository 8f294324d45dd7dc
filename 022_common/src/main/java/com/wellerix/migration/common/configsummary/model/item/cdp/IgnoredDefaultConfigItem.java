/*
 * Entry built for a type string that matched no known case in ConfigItemFactory, holding the hdp7
 * key, value and that type.
 */
package com.wellerix.migration.common.configsummary.model.item.cdp;

import org.apache.commons.lang3.StringUtils;

public class IgnoredDefaultConfigItem extends CdpConfigItem {
  public IgnoredDefaultConfigItem(String hdp7Key, String hdp7Value, String changeType) {
    super(hdp7Key, hdp7Value, changeType);
  }

  @Override
  public String toString() {
    // Prints only key and value, e.g. "a  :  1", without the change type.
    return hdp7Key + "  :  " + hdp7Value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IgnoredDefaultConfigItem)) {
      return false;
    }

    // Items match only when key, value and change type all match; two null fields count as equal.
    return StringUtils.equals(hdp7Key, ((IgnoredDefaultConfigItem)o).hdp7Key) &&
            StringUtils.equals(hdp7Value, ((IgnoredDefaultConfigItem)o).hdp7Value) &&
            StringUtils.equals(cdpChangeType, ((IgnoredDefaultConfigItem)o).cdpChangeType);
  }
}
