package com.wellerix.migration.cma.commons.clients.ambari.model.components;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Response model for the Ambari service components listing.
 *
 * <p>The response contains a list of components; each item carries its <code>href</code> and a
 * <code>ServiceComponentInfo</code> block with the component name and the service name.</p>
 *
 * <p>Example response structure:
 * <pre>{@code
 * {
 *   "href": "...",
 *   "items": [
 *     {
 *       "href": "...",
 *       "ServiceComponentInfo": {
 *         "component_name": "DATANODE",
 *         "service_name": "HDFS"
 *       }
 *     }
 *   ]
 * }
 * }</pre>
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIncludeProperties({"href", "items"})
public class ServiceComponentsResponse extends BaseResponse {
    // The JSON key "items" binds here. Top-level keys other than "href" and "items" are dropped on
    // read.
    @JsonProperty("items")
    private List<ServiceComponent> serviceComponents;

    @Data
    @JsonIncludeProperties({"href", "ServiceComponentInfo"})
    public static class ServiceComponent {
        private String href;
        // This class has no snake-case naming and the key is capitalised. Without this, Jackson
        // would look for "serviceComponentInfo" and leave the field null.
        @JsonProperty("ServiceComponentInfo")
        private ServiceComponentInfo serviceComponentInfo;
    }

    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIncludeProperties({"component_name", "service_name"})
    public static class ServiceComponentInfo {
        // Snake-case naming reads this from "component_name". The include list above must hold
        // these JSON names, not field names.
        private String componentName;
        private String serviceName;
    }
}
