/*
 * Adds the NameNode high-availability state, read from the nested path
 * metrics.dfs.FSNamesystem.HAState. Each nested class includes only the next key on that path, so
 * all other metrics are discarded.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.components;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonIncludeProperties({"HostRoles", "metrics"})
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class NameNodeInfoResponse extends HostComponentInfoResponse {

  // Under snake_case the field name stays "metrics", matching the included property name.
  private NameNodeMetrics metrics;

  @Data
  @JsonIncludeProperties("dfs")
  public static class NameNodeMetrics {

    private DfsMetric dfs;
  }

  @Data
  @JsonIncludeProperties("FSNamesystem")
  public static class DfsMetric {

    /**
     * Without the explicit name, Jackson's default would look for "fsNamesystem".
     */
    @JsonProperty("FSNamesystem")
    private FSNamesystemMetric fsNamesystem;
  }

  @Data
  @JsonIncludeProperties("HAState")
  public static class FSNamesystemMetric {

    /**
     * The state string is kept as sent and stays null when the key is absent.
     */
    @JsonProperty("HAState")
    private String haState;
  }
}
