package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Answer of the cluster manager's parcel list of one cluster.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParcelsResponse {
    /**
     * The list arrives under the JSON key "items"; if that key is absent, it stays null.
     */
    @JsonProperty("items")
    private List<Parcel> parcels;

    /**
     * One parcel; stage is e.g. ACTIVATED or DISTRIBUTED.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Parcel {
        private String product;
        private String version;
        private String stage;
        private String description;
    }
}
