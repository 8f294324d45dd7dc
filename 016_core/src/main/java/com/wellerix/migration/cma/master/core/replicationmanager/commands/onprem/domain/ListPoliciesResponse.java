/*
 * Holds the parsed reply to a policy listing: a top-level object with policy, error and beacon
 * lists, where each policy nests its jobs. Lombok supplies the no-argument constructor and
 * accessors Jackson binds through, and unknown JSON fields are skipped at every level.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListPoliciesResponse {
    /**
     * Elements are typed Object, so Jackson fills them with generic maps, lists or scalars instead
     * of a fixed class.
     */
    private List<Object> unreachableBeacon;
    private List<Object> errorPolicies;
    private List<Policy> policies;

    @Data
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Policy {
        private String policyId;
        private String name;
        private String description;
        private String type;
        private String executionType;
        private String status;
        private String sourceDataset;
        private String targetDataset;
        private long frequency;
        private Date creationTime;
        private Date startTime;
        /**
         * Unlike startTime, this is Object, so the JSON value is kept as given with no date
         * conversion.
         */
        private Object endTime;
        private String sourceCluster;
        private Object customProperties;
        private List<Job> jobs;
        private Object report;
        private Date nextRun;
        private Object extraArguments;
    }

    @Data
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Job {
        private String id;
        private String policyId;
        private String status;
        private Date startTime;
        private Object endTime;
        private String trackingInfo;
        private String message;
        private long totalSteps;
        /**
         * A primitive long, so it stays 0 when the field is absent, as does totalSteps.
         */
        private long completedSteps;
    }
}
