/*
 * Entry for an hdp7 setting marked as ignored, holding only the hdp7 key, value and change type.
 */
package com.wellerix.migration.common.configsummary.model.item.cdp;

import org.apache.commons.lang3.StringUtils;

public class IgnoredConfigItem extends CdpConfigItem {
  public IgnoredConfigItem(String hdp7Key, String hdp7Value, String changeType) {
    super(hdp7Key, hdp7Value, changeType);
  }

  @Override
  public String toString() {
    // Adds an empty bracket pair, e.g. "a  :  1 (  )", which IgnoredDefaultConfigItem leaves off.
    return hdp7Key + "  :  " + hdp7Value + " (  )";
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof check also rejects null; fields then compare null-safely.
    if (!(o instanceof IgnoredConfigItem)) {
      return false;
    }

    return StringUtils.equals(hdp7Key, ((IgnoredConfigItem)o).hdp7Key) &&
            StringUtils.equals(hdp7Value, ((IgnoredConfigItem)o).hdp7Value) &&
            StringUtils.equals(cdpChangeType, ((IgnoredConfigItem)o).cdpChangeType);
  }
}
