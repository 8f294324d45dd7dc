/*
 * Maps a host resource JSON document onto Java objects through Jackson, with Lombok generating
 * accessors, constructors and a builder for the top-level class. Field names are matched to
 * snake_case keys, and keys whose names do not follow that pattern are bound explicitly. The
 * listed unwanted sections are dropped during reading. The nested HostConfig can be turned into
 * the server-side HostConfig type, so desired configs read here can be handed on to server state
 * code.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.ambari.server.agent.DiskInfo;
import org.apache.ambari.server.state.HostState;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIgnoreProperties({
    "href",
    "alerts_summary",
    "kerberos_identities",
    "alerts",
    "stack_versions",
    "metrics"
})
public class HostResponse {

  // Bound explicitly because the snake_case strategy would look for "host", not the capitalised
  // "Hosts" key.
  @JsonProperty("Hosts")
  private Host host;

  // The naming strategy reads this from the "host_components" key.
  private List<HostComponent> hostComponents;

  @Data
  @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
  public static class HostRole {
    private String clusterName;
    private String componentName;
    private String hostName;
  }

  @Data
  @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
  @JsonIgnoreProperties({"href", "host"})
  public static class HostComponent {

    // Named explicitly because the strategy would produce "host_role" instead of "HostRoles".
    @JsonProperty("HostRoles")
    private HostRole hostRole;

  }

  @Data
  public static class HostConfig {
    /**
     * "default" is a Java keyword, so the field takes another name and both keys are bound by
     * hand.
     */
    @JsonProperty("default")
    private String defaultTag;
    @JsonProperty("overrides")
    private Map<Long, String> configGroupOverrides;

    /**
     * Copies the default tag as is, and copies the overrides only when the JSON had them. A null
     * map leaves the new object's overrides as its constructor made them.
     */
    public org.apache.ambari.server.state.HostConfig toHostConfig() {
      org.apache.ambari.server.state.HostConfig hostConfig =
          new org.apache.ambari.server.state.HostConfig();
      hostConfig.setDefaultVersionTag(defaultTag);
      if (configGroupOverrides != null) {
        hostConfig.getConfigGroupOverrides().putAll(configGroupOverrides);
      }
      return hostConfig;
    }
  }

  @Data
  @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
  @JsonIgnoreProperties({"last_agent_env", "last_registration_time", "last_heartbeat_time",
      "recovery_report", "recovery_summary"})
  public static class Host {
    private String clusterName;
    private int cpuCount;
    // Without this, the plural field name would map to "disk_infos".
    @JsonProperty("disk_info")
    private List<DiskInfo> diskInfos;
    private String hostHealthReport;
    private String hostName;
    private HostState hostState;
    private String hostStatus;
    private String ip;
    private String maintenanceState;
    private String osArch;
    private String osFamily;
    private String osType;
    private String phCpuCount;
    private String publicHostName;
    private String rackInfo;
    private String totalMem;

    // Each value is a HostConfig that toHostConfig can convert.
    private Map<String, HostConfig> desiredConfigs;
  }

}
