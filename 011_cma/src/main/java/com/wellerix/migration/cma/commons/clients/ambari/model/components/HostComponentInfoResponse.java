/*
 * Maps an Ambari host-component response. Only the HostRoles and metrics keys are read; every
 * other key is dropped, and HostRoles becomes a HostRole naming the component and its host.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.components;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The metrics key is listed here but has no field in this class; NameNodeInfoResponse declares it.
 */
@JsonIncludeProperties(value = {"HostRoles", "metrics"})
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
@EqualsAndHashCode(callSuper = true)
public class HostComponentInfoResponse extends BaseResponse {
    // The explicit name overrides snake_case, which would otherwise map this field to host_role.
    @JsonProperty(value = "HostRoles")
    private HostRole hostRole;
}
