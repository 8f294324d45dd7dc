/*
 * Jackson model of the cluster manager's server-instance list, read from the JSON key "items";
 * each entry keeps only the five listed keys.
 */
package com.wellerix.migration.cma.master.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CmInstanceResponse {
    @JsonProperty(value = "items")
    private List<Instance> instances;

    /**
     * Keys outside this list are dropped while reading.
     */
    @Data
    @JsonIncludeProperties({
            "cmServerId",
            "name",
            "ipAddress",
            "haPriority",
            "isAlive"
    })
    public static class Instance {
        private String cmServerId;
        private String name;
        private String ipAddress;
        private int haPriority;
        // Kept as text here, unlike the boolean in CmInstance.
        private String isAlive;
    }
}
