package com.wellerix.migration.cma.commons.clients.ambari.model.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JsonProperty maps the service_name and cluster_name JSON keys onto these fields; the other keys
 * of Ambari's ServiceInfo (state, maintenance_state, ...) are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Service {
    @JsonProperty("service_name")
    private String serviceName;
    @JsonProperty("cluster_name")
    private String clusterName;
}
