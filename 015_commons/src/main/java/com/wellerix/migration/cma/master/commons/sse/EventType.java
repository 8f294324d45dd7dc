/*
 * Enumerates the kinds of server-sent events the application publishes, grouped into common
 * transition and command events, cluster events and plan events. Each constant carries a fixed
 * hyphenated string in value, readable directly or through the Lombok getter.
 */
package com.wellerix.migration.cma.master.commons.sse;

import lombok.Getter;

public enum EventType {
    //Common events types
    EMPTY_EVENT("empty-event"),
    TRANSITION_CREATION_EVENT("transition-creation-event"),
    TRANSITION_NAME_CHANGED_EVENT("transition-name-changed-event"),
    TRANSITION_CONFIG_GENERATION_EVENT("transition-config-generation"),
    /**
     * The string is not derived from the constant name; here it is just state-event. Look
     * constants up by value, not by transforming name().
     */
    TRANSITION_STATE_EVENT("state-event"),
    SOURCE_COMMAND_EXECUTION_STATE_EVENT("source-command-execution-state-event"),
    SOURCE_COMMAND_SETTING_EVALUATION_ERROR("source-command-setting-evaluation-error"),
    TARGET_COMMAND_EXECUTION_STATE_EVENT("target-command-execution-state-event"),

    //Cluster event types
    CLUSTER_SERVICE_VERSION_UPDATED("cluster-services-version-updated"),
    CLUSTER_SERVICE_VERSION_ERROR("cluster-services-version-error"),
    CLUSTER_REFRESHED("cluster-refreshed"),
    CLUSTER_DATA_REFRESHED("cluster-data-refreshed"),

    //Plan event types
    PLAN_LABEL_CREATED("plan-label-created"),
    STRUCTURE_MAPPING_UPDATED("structure-mapping-updated"),
    PLAN_SETTINGS_REFRESHED("plan-settings-refreshed"),
    PLAN_CONFIGURATIONS_REFRESHED("plan-configurations-refreshed"),
    PLAN_WORKLOADS_REFRESHED("plan-workloads-refreshed"),
    SPARK_WORKLOADS_UPDATED("spark-workloads-updated"),
    PLAN_METADATA_UPDATED("plan-metadata-updated"),
    METADATA_MAPPING_UPDATED("metadata-mapping-updated"),
    MISSING_MAPPINGS_UPDATED("missing-mappings-updated");

    @Getter
    public final String value;

    EventType(String value) {
        this.value = value;
    }

}
