// Part of the replication manager REST API stand-in (stubs/rm-server): what the replication manager
// keeps (its users, the registered clusters, cloud credentials and replication policies with their
// jobs), loaded from and written back to the optional state JSON file.
package com.wellerix.stubs.rmserver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RmState {

    /**
     * Users allowed in with basic credentials; with none, every caller is let in.
     */
    private List<User> users = new ArrayList<>();
    private List<RegisteredCluster> clusters = new ArrayList<>();
    private List<StoredCredential> credentials = new ArrayList<>();
    private List<Policy> policies = new ArrayList<>();
    /**
     * Last number handed out for policy and job ids.
     */
    private long lastId;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {
        private String name;
        private String password;
    }

    /**
     * A cluster of a cluster manager, registered with the credentials the replication manager uses
     * to reach that cluster manager (for the proxy, jobs and peers). Its id is its crn.
     */
    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RegisteredCluster {
        private String id;
        private String crn;
        /**
         * "&lt;data center&gt;$&lt;cluster name&gt;", the name policies give for their source and target.
         */
        private String name;
        private String clusterName;
        private String dataCenter;
        private String clusterManagerUrl;
        private String user;
        private String password;
    }

    /**
     * A cloud credential stored on clusters; secrets are not kept, only which keys were given.
     */
    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoredCredential {
        private String id;
        private String name;
        private String provider;
        private String credentialType;
        private Long version;
        private List<String> clusterIds = new ArrayList<>();
        private JsonNode accountCredentials;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Policy {
        private String policyId;
        private String name;
        /**
         * The registered cluster (target) the policy was submitted on.
         */
        private String clusterId;
        private String type;
        private String description;
        private String status;
        private String sourceCluster;
        private String targetCluster;
        private String sourceDataset;
        private String targetDataset;
        private String cloudCred;
        private String user;
        private long frequency;
        private Long creationTime;
        private Long startTime;
        private Long nextRun;
        private List<Job> jobs = new ArrayList<>();
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Job {
        private String id;
        private String policyId;
        private String status;
        private Long startTime;
        private Long endTime;
        private String trackingInfo;
        private String message;
        private long totalSteps;
        private long completedSteps;
    }
}
