package com.wellerix.migration.cma.server.swagger;

import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import java.util.Map;

import org.springdoc.core.properties.SwaggerUiConfigParameters;
import org.springframework.beans.factory.annotation.Value;

/**
 * Provides the Swagger UI config attributes, including the API docs url.
 */
@Path("/swagger-config")
@RestResource
public class CMASwaggerConfigResource {

    /**
     * The API docs path, falling back to the springdoc default when not configured.
     */
    @Value("${springdoc.api-docs.path:#{T(org.springdoc.core.utils.Constants).DEFAULT_API_DOCS_URL}}")
    private String url;

    private final SwaggerUiConfigParameters swaggerUiConfigParameters;

    public CMASwaggerConfigResource(SwaggerUiConfigParameters swaggerUiConfigParameters) {
        this.swaggerUiConfigParameters = swaggerUiConfigParameters;
    }

    @GET
    @Produces(APPLICATION_JSON)
    public Map<String, Object> cmaSwaggerConfig() {
        // On every call, the url entry of the returned parameter map is set to the configured API
        // docs path. This is either the configured springdoc path or the springdoc default.
        final var configParameters = swaggerUiConfigParameters.getConfigParameters();
        configParameters.put("url", url);
        return configParameters;
    }
}
