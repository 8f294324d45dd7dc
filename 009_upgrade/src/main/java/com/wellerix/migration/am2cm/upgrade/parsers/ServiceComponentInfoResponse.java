/*
 * Jackson binding of the components answer: a list of items, each wrapping one
 * ServiceComponentInfo. The inner record takes only a fixed set of snake_case keys. Lombok
 * generates the accessors that the parsers use.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;

import java.util.List;

/**
 * The cluster's components response: one ServiceComponentInfo per item.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIgnoreProperties("href")
@Data
public class ServiceComponentInfoResponse {
    /**
     * Named explicitly because the field name differs from the JSON key "items".
     */
    @JsonProperty("items")
    private List<ServiceComponentItem> serviceComponentItems;

    /**
     * Only the ServiceComponentInfo object of each item is kept; its href and host_components are
     * ignored.
     */
    @Data
    @JsonIgnoreProperties({"href", "host_components"})
    public static class ServiceComponentItem {
        // The key is capitalised, so it must be named explicitly.
        @JsonProperty("ServiceComponentInfo")
        private ServiceComponentInfo serviceComponentInfo;
    }

    /**
     * Only these snake_case keys are bound; any other key in the payload is dropped.
     */
    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIncludeProperties({"cluster_name", "component_name", "category", "service_name", "desired_stack",
            "display_name", "init_count", "install_failed_count", "recovery_enabled", "repository_state",
            "started_count", "state", "total_count", "unknown_count"})
    public static class ServiceComponentInfo {
        // With the snake_case strategy, clusterName binds to "cluster_name", and each field below
        // binds to its key in the same way.
        private String clusterName;
        private String componentName;
        private String category;
        private String serviceName;
        private String desiredStack;
        private String displayName;
        // Primitive counts stay 0 when the key is absent; only a JSON null or a non-number value
        // can fail the binding.
        private int initCount;
        private int installFailedCount;
        // False when "recovery_enabled" is absent.
        private boolean recoveryEnabled;
        private String repositoryState;
        private int startedCount;
        private String state;
        private int totalCount;
        private int unknownCount;
    }
}
