/*
 * OpenAPI resource whose spec is built only from resource classes in the agent package; the
 * configuration is created in the constructor and assigned to the inherited field, so it is in
 * place before any request is served.
 */
package com.wellerix.migration.cma.agent.server.swagger;

import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;
import io.swagger.v3.oas.integration.SwaggerConfiguration;

import java.util.Set;

public class CmaOpenApiResource extends OpenApiResource {

	/**
	 * Restricts the generated OpenAPI spec to resources under the com.wellerix.migration.cma.agent
	 * package.
	 */
	public CmaOpenApiResource() {
		SwaggerConfiguration configuration = new SwaggerConfiguration();
		configuration.resourcePackages(Set.of("com.wellerix.migration.cma.agent"));
		this.openApiConfiguration = configuration;
	}
}
