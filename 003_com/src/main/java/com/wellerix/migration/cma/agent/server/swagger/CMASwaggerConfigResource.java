/*
 * Serves the Swagger UI configuration as JSON at /swagger-config. It takes springdoc's current UI
 * config parameters and sets their "url" entry to the API docs path, so the UI loads the spec from
 * that path.
 */
package com.wellerix.migration.cma.agent.server.swagger;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.Map;

import org.springdoc.core.properties.SwaggerUiConfigParameters;
import org.springframework.beans.factory.annotation.Value;

@Path("/swagger-config")
@RestResource
public class CMASwaggerConfigResource {

    /**
     * Uses the springdoc.api-docs.path property when it is set, otherwise springdoc's default API
     * docs URL constant.
     */
    @Value("${springdoc.api-docs.path:#{T(org.springdoc.core.utils.Constants).DEFAULT_API_DOCS_URL}}")
    private String url;
    private final SwaggerUiConfigParameters swaggerUiConfigParameters;

    public CMASwaggerConfigResource(SwaggerUiConfigParameters swaggerUiConfigParameters) {
        this.swaggerUiConfigParameters = swaggerUiConfigParameters;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> cmaSwaggerConfig() {
        Map<String, Object> configParameters = swaggerUiConfigParameters.getConfigParameters();
        // Any "url" entry already present in the parameters is overwritten.
        configParameters.put("url", url);
        return configParameters;
    }
}
