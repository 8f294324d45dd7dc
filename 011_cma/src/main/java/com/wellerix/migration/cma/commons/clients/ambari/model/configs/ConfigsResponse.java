/*
 * Models a JSON configurations response for Jackson binding: a top-level items list where each
 * item names a cluster and service and holds typed configuration blocks whose properties are
 * string key-value maps. Lombok supplies accessors, builders and both constructors.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.configs;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIncludeProperties("items")
public class ConfigsResponse {
    private List<ConfigResponse> items;

    /**
     * Snake-case naming binds cluster_name and service_name to these fields, and any JSON property
     * outside the include list is ignored when reading.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIncludeProperties({"cluster_name", "service_name", "configurations"})
    public static class ConfigResponse {
        private String clusterName;
        private String serviceName;
        private List<AmbariConfiguration> configurations;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIncludeProperties({"type", "properties"})
    public static class AmbariConfiguration {
        private String type;
        // Each property value binds as a string, keyed by property name.
        private Map<String, String> properties;
    }

}
