package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Host list of one cluster as the older (version 5) cluster manager answers it: host ids only.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CDH5HostsResponse {
    /**
     * The list arrives under the JSON key "items"; if that key is absent, it stays null.
     */
    @JsonProperty("items")
    private List<CDH5Host> hosts;

    /**
     * A reference to one host; its name and address come from the host endpoint.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CDH5Host {
        private String hostId;
    }
}
