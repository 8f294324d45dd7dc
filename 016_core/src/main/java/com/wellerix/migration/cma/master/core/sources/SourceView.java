/*
 * Carries a source server's identity, cluster, display details and SSH access settings as a
 * Lombok-generated bean with getters, setters, a builder, and no-argument and all-argument
 * constructors.
 */
package com.wellerix.migration.cma.master.core.sources;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceView {
  private Long serverId;
  private String clusterId;
  private String name;

  private String viewId;
  private String serverUrl;
  /**
   * Jackson reads and writes this field under the JSON key sourceTypeId, not clusterTypeId.
   */
  @JsonProperty("sourceTypeId")
  private ClusterTypeId clusterTypeId;
  private String sourceTypeName;
  private String sourceTypeIcon;
  private String sourceServerIcon;
  private SshSettings sshSettings;
  private String sudoPassword;
}
