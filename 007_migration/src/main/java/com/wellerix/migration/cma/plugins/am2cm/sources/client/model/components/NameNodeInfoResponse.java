/*
 * Maps an Ambari host component JSON response to an object, binding only the HostRoles and metrics
 * fields and ignoring all other properties. The metrics field holds a chain of nested classes that
 * reaches the NameNode HA state at metrics.dfs.FSNamesystem.HAState. Any missing level leaves the
 * matching field null.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;
import lombok.EqualsAndHashCode;

@JsonIncludeProperties({"HostRoles", "metrics"})
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
@EqualsAndHashCode(callSuper = true)
public class NameNodeInfoResponse extends HostComponentInfoResponse {

    private NameNodeMetrics metrics;

    @Data
    @JsonIncludeProperties({"dfs"})
    public static class NameNodeMetrics {
        private DfsMetric dfs;
    }

    @Data
    @JsonIncludeProperties("FSNamesystem")
    public static class DfsMetric {
        /**
         * The nested classes have no naming strategy, so the field would bind to "fsNamesystem";
         * the explicit name matches the JSON key "FSNamesystem".
         */
        @JsonProperty("FSNamesystem")
        private FSNamesystemMetric fsNamesystem;
    }

    @Data
    @JsonIncludeProperties("HAState")
    public static class FSNamesystemMetric {
        /**
         * Without this name the field would bind to "haState", not the JSON key "HAState".
         */
        @JsonProperty("HAState")
        private String haState;
    }

}
