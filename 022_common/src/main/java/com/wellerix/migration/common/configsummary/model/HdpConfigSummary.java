/*
 * Variant of ConfigSummary whose lines carry only the service name and item columns, with no
 * component or hosts, and whose matching ignores components.
 */
package com.wellerix.migration.common.configsummary.model;

import com.wellerix.migration.common.configsummary.model.item.ConfigItem;

import java.util.List;

public class HdpConfigSummary extends ConfigSummary {

  public HdpConfigSummary(String serviceName, String componentName, List<ConfigItem> configs) {
    super(serviceName, componentName, configs);
  }

  @Override
  public String writeToCsv() {
    StringBuilder sb = new StringBuilder();
    sortConfigList();
    for (ConfigItem configItem : super.getConfigs()) {
      sb.append(super.getServiceName())
          .append("\t")
          .append(configItem.writeToCsv())
          .append("\n");
    }
    return sb.toString();
  }

  @Override
  public boolean isSameServiceAndComponent(ConfigSummary other) {
    // Only another HdpConfigSummary with the same service name, compared ignoring case, matches,
    // so ("YARN", "X") matches ("yarn", null).
    return other instanceof HdpConfigSummary
        && super.getServiceName() != null
        && super.getServiceName().equalsIgnoreCase(other.getServiceName());
  }
}
