/*
 * Binds a service-component JSON response down to its host_components list, where each entry keeps
 * its href and its "HostRoles" data as a HostRole; all other keys at either level are dropped.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIncludeProperties({"href", "host_components"})
public class ServiceComponentInfoResponse extends BaseResponse {
    // Filled from host_components through the snake-case strategy; stays null when that key is
    // absent.
    private List<HostComponent> hostComponents;

    @Data
    @JsonIncludeProperties({"href", "HostRoles"})
    public static class HostComponent {
        private String href;

        @JsonProperty("HostRoles")
        private HostRole hostRole;

        @JsonProperty("HostRoles")
        public void setHostRole(HostRole hostRole) {
            this.hostRole = hostRole;
        }
    }
}
