/*
 * Names one host component, meaning which component runs on which host, taken from Ambari's
 * HostRoles object.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.components;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

@Data
@JsonIncludeProperties(value = {"component_name", "host_name"})
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
public class HostRole {
    // Snake_case maps componentName to component_name and hostName to host_name, which match the
    // include list.
    private String componentName;
    private String hostName;
}
