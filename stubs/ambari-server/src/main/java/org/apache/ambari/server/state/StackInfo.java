// Stand-in for the Ambari server's StackInfo: a stack's services, upgrade packs and Kerberos descriptor.
package org.apache.ambari.server.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.ambari.server.state.stack.ConfigUpgradePack;
import org.apache.ambari.server.state.stack.UpgradePack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StackInfo {
  @JsonIgnore
  private String name;
  @JsonIgnore
  private String version;
  private List<ServiceInfo> services = new ArrayList<>();
  @JsonProperty("upgrades")
  private List<String> upgradePackNames = new ArrayList<>();
  @JsonIgnore
  private final Map<String, UpgradePack> upgradePacks = new LinkedHashMap<>();
  @JsonIgnore
  private ConfigUpgradePack configUpgradePack;
  @JsonIgnore
  private Map<String, Object> kerberosDescriptor;

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public void setNameAndVersion(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public Collection<ServiceInfo> getServices() {
    return services;
  }

  public ServiceInfo getService(String serviceName) {
    return services.stream().filter(service -> service.getName().equals(serviceName)).findFirst().orElse(null);
  }

  /**
   * Names of the upgrade packs the stack definition lists; StackManager loads them by these names.
   */
  public List<String> getUpgradePackNames() {
    return upgradePackNames;
  }

  /**
   * Upgrade pack name (e.g. nonrolling-upgrade-7.1.7) to pack.
   */
  public Map<String, UpgradePack> getUpgradePacks() {
    return upgradePacks;
  }

  public ConfigUpgradePack getConfigUpgradePack() {
    return configUpgradePack;
  }

  public void setConfigUpgradePack(ConfigUpgradePack configUpgradePack) {
    this.configUpgradePack = configUpgradePack;
  }

  /**
   * The stack's Kerberos descriptor as read from kerberos.json, or null when it has none.
   */
  public Map<String, Object> getKerberosDescriptor() {
    return kerberosDescriptor;
  }

  public void setKerberosDescriptor(Map<String, Object> kerberosDescriptor) {
    this.kerberosDescriptor = kerberosDescriptor;
  }
}
