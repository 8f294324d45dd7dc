/*
 * Deserializes a JSON response through Jackson: a top-level items array whose entries each wrap
 * one ServiceInfo object holding a service's cluster, name, state fields, repository version id
 * and credential-store flags; Lombok @Data supplies the accessors.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;

import java.util.List;

@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIgnoreProperties("href")
@Data
public class ServiceInfosResponse {
    /**
     * The explicit name overrides the snake_case strategy, so the JSON key read is items.
     */
    @JsonProperty("items")
    private List<ServiceInfoItem> serviceInfoItems;

    @Data
    @JsonIgnoreProperties("href")
    public static class ServiceInfoItem {
        /**
         * This key is matched exactly as written, with capitals, rather than through snake_case
         * naming.
         */
        @JsonProperty("ServiceInfo")
        private ServiceInfo serviceInfo ;
    }

    /**
     * Only the eight listed snake_case keys are bound; any other key inside ServiceInfo is
     * dropped.
     */
    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIncludeProperties({"cluster_name", "credential_store_enabled", "credential_store_supported",
            "desired_repository_version_id", "maintenance_state", "repository_state", "service_name", "state"})
    public static class ServiceInfo {
        private String clusterName;
        private String serviceName;
        // Primitive fields, so an absent key leaves false here and 0 for the version id.
        private boolean credentialStoreEnabled;
        private boolean credentialStoreSupported;
        private int desiredRepositoryVersionId;
        private String state;
        private String repositoryState;
        private String maintenanceState;
    }
}
