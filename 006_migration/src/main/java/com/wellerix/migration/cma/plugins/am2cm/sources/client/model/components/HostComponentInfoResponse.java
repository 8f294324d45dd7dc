/*
 * Binds a host-component JSON object, keeping only its "HostRoles" and "metrics" keys and storing
 * the role data as a HostRole; subclasses add typed metrics.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonIncludeProperties({"HostRoles", "metrics"})
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class HostComponentInfoResponse extends BaseResponse {
    // The explicit name beats the snake-case strategy, which would otherwise look for host_role
    // instead of "HostRoles".
    @JsonProperty("HostRoles")
    private HostRole hostRole;

    @JsonProperty("HostRoles")
    public void setHostRole(HostRole hostRole) {
        this.hostRole = hostRole;
    }
}
