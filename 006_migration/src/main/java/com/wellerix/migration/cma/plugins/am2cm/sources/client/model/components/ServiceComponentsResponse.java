/*
 * Binds a list response of service components: the "items" array becomes a list of
 * ServiceComponent, each holding its href and a ServiceComponentInfo with component_name and
 * service_name. Every level lists the keys it accepts, so extra fields in the JSON are ignored
 * rather than mapped.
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
@JsonIncludeProperties({"href", "items"})
public class ServiceComponentsResponse extends BaseResponse {
    // The list arrives under "items", a name the field does not follow, so it is set explicitly on
    // both field and setter.
    @JsonProperty("items")
    private List<ServiceComponent> serviceComponents;

    @JsonProperty("items")
    public void setServiceComponents(List<ServiceComponent> serviceComponents) {
        this.serviceComponents = serviceComponents;
    }

    @Data
    @JsonIncludeProperties({"href", "ServiceComponentInfo"})
    public static class ServiceComponent {
        private String href;

        @JsonProperty("ServiceComponentInfo")
        private ServiceComponentInfo serviceComponentInfo;

        @JsonProperty("ServiceComponentInfo")
        public void setServiceComponentInfo(ServiceComponentInfo serviceComponentInfo) {
            this.serviceComponentInfo = serviceComponentInfo;
        }
    }

    // Here the snake-case strategy alone maps component_name to componentName and service_name to
    // serviceName, with no explicit names.
    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIncludeProperties({"component_name", "service_name"})
    public static class ServiceComponentInfo {
        private String componentName;
        private String serviceName;
    }
}
