/*
 * Collects the config items of one service and optional component, together with their hosts, and
 * renders them as tab-separated lines. Items are added through addConfig, which builds each one
 * via ConfigItemFactory and skips any already equal to a held item. writeToCsv first sorts the
 * list in place by change type, then key. isSameServiceAndComponent lets callers pair summaries
 * that describe the same service.
 */
package com.wellerix.migration.common.configsummary.model;

import com.wellerix.migration.common.configsummary.model.item.ConfigItem;
import com.wellerix.migration.common.configsummary.model.item.ConfigItemFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
@Getter
public class ConfigSummary {

  private final String serviceName;
  @Setter
  private String componentName;
  @Setter
  private List<ConfigItem> configs;
  @Setter
  private List<String> hosts;

  /**
   * Grouping streams the list, so configs must be non-null here.
   */
  public Map<String, List<ConfigItem>> getConfigsMap() {
    return configs.stream().collect(Collectors.groupingBy(ConfigItem::getChangeType));
  }

  /**
   * This constructor leaves hosts null, which getHostnames renders as an empty string.
   */
  public ConfigSummary(String serviceName, String componentName, List<ConfigItem> configs) {
    this.serviceName = serviceName;
    this.componentName = componentName;
    this.configs = configs;
  }

  /**
   * The list is created on first use; duplicates are detected through the item's equals, as
   * DiffConfigItem defines it.
   */
  public void addConfig(String oldKey, String oldValue, String newKey, String newValue, String type) {
    if (this.configs == null) {
      this.configs = new ArrayList<>();
    }

    ConfigItem configItem = ConfigItemFactory.getConfigItem(
        oldKey,
        oldValue,
        newKey,
        newValue,
        type);

    if (!this.configs.contains(configItem)) {
      this.configs.add(configItem);
    }
  }

  /**
   * Each line holds service, component (empty when null), the item's own columns and the
   * comma-joined hosts; configs must be non-null because sorting streams it.
   */
  public String writeToCsv() {
    StringBuilder sb = new StringBuilder();
    sortConfigList();
    for (ConfigItem configItem : configs) {
      sb.append(serviceName)
          .append("\t")
          .append(componentName == null ? "" : componentName)
          .append("\t")
          .append(configItem.writeToCsv())
          .append("\t")
          .append(getHostnames())
          .append("\n");
    }
    return sb.toString();
  }

  /**
   * Determines if this instance stores configuration for the same component and service
   * as the current
   * @param other The config summary that needs to be compared
   * @return true if both objects store data about the same service and component
   */
  public boolean isSameServiceAndComponent(ConfigSummary other) {
    // The check is asymmetric: a null component here gives false, but a null component on the
    // other side counts as a match, so ("HDFS", "NAMENODE") matches ("hdfs", null) but not the
    // reverse.
    return componentName != null
        && (componentName.equalsIgnoreCase(other.getComponentName()) || other.getComponentName() == null)
        && serviceName != null
        && serviceName.equalsIgnoreCase(other.getServiceName());
  }

  /**
   * The field is replaced by a new sorted list, so a list fetched earlier keeps its old order; a
   * null change type or key makes the comparator throw.
   */
  public void sortConfigList() {
    configs = configs.stream()
        .sorted(Comparator.comparing(ConfigItem::getChangeType)
            .thenComparing(ConfigItem::getKey))
        .collect(Collectors.toList());
  }

  public String getHostnames() {
    return CollectionUtils.isNotEmpty(hosts) ? StringUtils.join(hosts, ",") : "";
  }
}
