/*
 * Jackson model for a JSON response whose "items" array lists service components, each with an
 * href and a nested "ServiceComponentInfo" object naming the component and its service.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.components;

import com.wellerix.migration.am2cm.server.ambari.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * Only the "href" and "items" keys are bound; any other key in the response is skipped rather than
 * failing the read.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIncludeProperties({"href", "items"})
@Data
@EqualsAndHashCode(callSuper = true)
public class ServiceComponentsResponse extends BaseResponse {

	@JsonProperty("items")
	private List<ServiceComponent> serviceComponents;

	// This class has no snake-case strategy, so the capitalised "ServiceComponentInfo" key needs
	// the explicit name below.
	@JsonIncludeProperties({"href", "ServiceComponentInfo"})
	@Data
	public static class ServiceComponent {
		private String href;

		@JsonProperty("ServiceComponentInfo")
		private ServiceComponentInfo serviceComponentInfo;
	}

	// The snake-case strategy maps componentName to "component_name" and serviceName to
	// "service_name".
	@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
	@JsonIncludeProperties({"component_name", "service_name"})
	@Data
	public static class ServiceComponentInfo {
		private String componentName;
		private String serviceName;
	}
}
