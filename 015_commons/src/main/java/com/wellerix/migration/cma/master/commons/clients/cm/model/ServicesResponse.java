package com.wellerix.migration.cma.master.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Answer of the cluster manager's service list of one cluster.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicesResponse {
    /**
     * The list arrives under the JSON key "items"; if that key is absent, it stays null.
     */
    @JsonProperty("items")
    private List<Service> services;

    /**
     * One service. link is not part of the answer: the client fills it for services it can link to.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Service {
        private String name;
        private String type;
        private String displayName;
        private String serviceState;
        private String healthSummary;
        private String serviceUrl;
        private String link;
    }
}
