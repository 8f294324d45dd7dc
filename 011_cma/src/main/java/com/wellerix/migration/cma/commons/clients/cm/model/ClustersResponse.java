package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Answer of the cluster manager's cluster list.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClustersResponse {
    /**
     * The list arrives under the JSON key "items"; if that key is absent, it stays null.
     */
    @JsonProperty("items")
    private List<Cluster> clusters;

    /**
     * One cluster; entityStatus is the cluster manager's summary state, e.g. GOOD_HEALTH.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Cluster {
        private String name;
        private String displayName;
        private String fullVersion;
        private String entityStatus;
        private String uuid;
    }
}
