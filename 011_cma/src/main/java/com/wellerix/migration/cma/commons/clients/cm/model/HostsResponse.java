package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Answer of the cluster manager's host list of one cluster.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostsResponse {
    /**
     * The list arrives under the JSON key "items"; if that key is absent, it stays null.
     */
    @JsonProperty("items")
    private List<Host> hosts;

    /**
     * One host.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Host {
        private String hostId;
        private String hostname;
        private String ipAddress;
    }
}
