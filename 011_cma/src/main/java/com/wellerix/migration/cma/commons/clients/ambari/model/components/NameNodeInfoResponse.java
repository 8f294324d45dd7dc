/*
 * Adds NameNode metrics to the host-component response along the path
 * metrics.dfs.FSNamesystem.HAState, ending in one string. Each nested class keeps a single key, so
 * all other metrics are dropped.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.components;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonIncludeProperties(value = {"HostRoles", "metrics"})
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
public class NameNodeInfoResponse extends HostComponentInfoResponse {
    // Any missing level in the JSON leaves a null field, so callers reaching haState must check
    // each step.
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
         * The explicit names are needed because snake_case would look for fs_namesystem and
         * ha_state instead.
         */
        @JsonProperty(value = "FSNamesystem")
        private FSNamesystemMetric fsNamesystem;
    }

    @Data
    @JsonIncludeProperties("HAState")
    public static class FSNamesystemMetric {
        @JsonProperty(value = "HAState")
        private String haState;
    }
}
