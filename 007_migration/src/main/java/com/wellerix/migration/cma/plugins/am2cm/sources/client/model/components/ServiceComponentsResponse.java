/*
 * Maps an Ambari service components listing to an object, binding only href and the items array.
 * Each item keeps its href and a ServiceComponentInfo block holding the component and service
 * names, and every other property is ignored.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIncludeProperties({"href", "items"})
public class ServiceComponentsResponse extends BaseResponse {

    // Renames the JSON "items" array to serviceComponents, which snake-case naming alone would map
    // to "service_components".
    @JsonProperty("items")
    private List<ServiceComponent> serviceComponents;

    @Data
    @JsonIncludeProperties({"href", "ServiceComponentInfo"})
    public static class ServiceComponent {
        private String href;
        // The capitalised JSON key is set by hand because the naming strategy would turn the field
        // into "service_component_info".
        @JsonProperty("ServiceComponentInfo")
        private ServiceComponentInfo serviceComponentInfo;
    }


    // Snake-case naming binds componentName to "component_name" and serviceName to "service_name",
    // the only two properties kept.
    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIncludeProperties({"component_name", "service_name"})
    public static class ServiceComponentInfo {
        private String componentName;
        private String serviceName;
    }

}
