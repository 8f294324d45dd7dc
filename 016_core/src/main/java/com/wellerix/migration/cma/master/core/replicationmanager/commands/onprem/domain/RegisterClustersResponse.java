/*
 * Response data that lists registered clusters by id, crn and name under one data center; Jackson
 * ignores unknown JSON fields on both classes.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterClustersResponse {

    private String dataCenter;
    /**
     * Has no initializer, so it stays null rather than empty when the JSON lacks it.
     */
    private List<RegisteredClusters> registeredClusters;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RegisteredClusters {
        private String id;
        private String crn;
        private String name;
    }
}
