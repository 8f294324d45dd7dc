// Stand-in for the Ambari server's ConfigUpgradePack: config change definitions per service/component.
package org.apache.ambari.server.state.stack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigUpgradePack {
  public List<AffectedService> services = new ArrayList<>();

  /**
   * Change definition id to definition, over all services and components; a later id wins.
   */
  public Map<String, ConfigUpgradeChangeDefinition> enumerateConfigChangesByID() {
    Map<String, ConfigUpgradeChangeDefinition> changesById = new LinkedHashMap<>();
    services.forEach(service -> service.components.forEach(component ->
        component.changes.forEach(change -> changesById.put(change.getId(), change))));
    return changesById;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AffectedService {
    public String name;
    public List<AffectedComponent> components = new ArrayList<>();
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AffectedComponent {
    public String name;
    public List<ConfigUpgradeChangeDefinition> changes = new ArrayList<>();
  }
}
