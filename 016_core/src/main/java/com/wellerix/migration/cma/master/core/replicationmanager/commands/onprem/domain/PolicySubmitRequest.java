/*
 * Models a policy-submission payload as a tree of Lombok data holders: the request carries one
 * PolicyDefinition, which nests the submitting user, schedule, limits, alert flags under
 * AdditionalParameters, and a SourceDataset whose HdfsArguments hold error-handling, preserve and
 * exclusion settings. Each level is filled through the setters Lombok generates. No code here
 * links or validates the levels, so any nested object may be null. The outer class is abstract, so
 * only a subclass can be instantiated.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public abstract class PolicySubmitRequest {
    private  PolicyDefinition policyDefinition;


    @Data
    public static class CmPolicySubmitUser {
        private String sourceUser;
        private String userName;
    }

    @Data
    public static class ErrorHandling {
        private boolean abortOnError;
        private boolean abortOnSnapshotDiffFailures;
        private boolean skipChecksumChecks;
        private boolean skipListingChecksumChecks;
    }

    @Data
    public static class Preserve {
        private boolean blockSize;
        private boolean extendedAttributes;
        private boolean permissions;
        private boolean replicationCount;
    }

    public enum DmxOzoneReplicationType {
        FULL_FILE_LISTING,
        INCREMENTAL_WITH_FALLBACK_TO_FULL_FILE_LISTING,
        INCREMENTAL_ONLY;
    }

    @Data
    public static class HdfsArguments {
        /**
         * This is a boxed Boolean, unlike the primitive flags elsewhere, so it stays null when
         * never set rather than defaulting to false.
         */
        private Boolean deleteLatestSourceSnapshotOnJobFailure;
        private String deletePolicy;
        private ErrorHandling errorHandling;
        private List<String> exclusionFilters;
        private String logPath;
        private String mapReduceService;
        private DmxOzoneReplicationType ozoneReplicationType;
        private String path;
        private PolicySubmitRequest.Preserve preserve;
        private String replicationStrategy;
    }

    @Data
    public static class SourceDataset {
        private HdfsArguments hdfsArguments;
    }

    @Data
    public static class Alert {
        private boolean onAbort;
        private boolean onFailure;
        private boolean onStart;
        private boolean onSuccess;
    }

    @Data
    public static class AdditionalParameters {
        private Alert alert;
    }

    @Data
    public static class PolicyDefinition {
        private AdditionalParameters additionalParameters;
        private String cloudCred;
        private CmPolicySubmitUser cmPolicySubmitUser;
        private String description;
        /**
         * Primitive longs default to 0 when unset, so a zero here cannot be told apart from an
         * omitted value.
         */
        private long distcpMapBandwidth;
        private long distcpMaxMaps;
        /**
         * As a boxed Boolean, null here means the setting was never given.
         */
        private Boolean enableSnapshotBasedReplication;
        private Date endTime;
        private long frequencyInSec;
        private String name;
        /**
         * Lombok's generated equals and hashCode compare this array by its contents, not by
         * reference.
         */
        private String[] plugins;
        private String queueName;
        private String sourceCluster;
        private SourceDataset sourceDataset;
        private Date startTime;
        private String targetCluster;
        private String targetDataset;
        private String type;
    }
}
