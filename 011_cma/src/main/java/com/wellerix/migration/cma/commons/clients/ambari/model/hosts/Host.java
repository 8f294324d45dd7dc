/*
 * Holds one host entry read by Jackson, binding the snake_case cluster_name and host_name keys to
 * fields, with Lombok-generated accessors, builder and constructors.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Host {
    @JsonProperty("cluster_name")
    private String clusterName;
    @JsonProperty("host_name")
    private String hostName;
}
