/*
 * Extends the host-component model with one NameNode metrics path, so a response binds
 * metrics.dfs.FSNamesystem.HAState into nested objects and the HA state is read as
 * metrics.getDfs().getFsNamesystem().getHaState(). Each nested class keeps only the one key on
 * that path and ignores its siblings.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components;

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

    // Typed here rather than in the parent, whose include list already admits the "metrics" key.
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
         * Default naming would expect fsNamesystem, so the exact mixed-case key is named on both
         * field and setter.
         */
        @JsonProperty("FSNamesystem")
        private FSNamesystemMetric fsNamesystem;

        @JsonProperty("FSNamesystem")
        public void setFsNamesystem(FSNamesystemMetric fsNamesystem) {
            this.fsNamesystem = fsNamesystem;
        }
    }

    @Data
    @JsonIncludeProperties("HAState")
    public static class FSNamesystemMetric {
        @JsonProperty("HAState")
        private String haState;

        @JsonProperty("HAState")
        public void setHaState(String haState) {
            this.haState = haState;
        }
    }
}
