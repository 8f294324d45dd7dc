/*
 * Maps an Ambari service-component response to its host_components list. Each entry holds its href
 * and a HostRole naming the component and its host.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.components;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIncludeProperties({"href", "host_components"})
public class ServiceComponentInfoResponse extends BaseResponse {
    // Snake_case maps this field to host_components, and the list stays null when that key is
    // absent.
    private List<HostComponent> hostComponents;

    @Data
    @JsonIncludeProperties({"href", "HostRoles"})
    public static class HostComponent {
        private String href;
        // The explicit name is needed because snake_case would otherwise look for host_role.
        @JsonProperty("HostRoles")
        private HostRole hostRole;
    }
}
