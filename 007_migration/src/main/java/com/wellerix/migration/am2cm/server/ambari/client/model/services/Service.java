/*
 * Plain holder for a service name and its cluster name, readable from JSON with snake_case keys or
 * built in code.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.services;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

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
