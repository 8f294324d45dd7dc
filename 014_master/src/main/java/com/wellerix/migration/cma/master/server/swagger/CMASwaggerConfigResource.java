/*
 * Answers GET /swagger-config with springdoc's Swagger UI configuration map as JSON, after setting
 * its "url" entry to the API docs path. That path comes from springdoc.api-docs.path, or
 * springdoc's default constant when the property is unset.
 */
package com.wellerix.migration.cma.master.server.swagger;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import java.util.Map;

import org.springdoc.core.properties.SwaggerUiConfigParameters;
import org.springframework.beans.factory.annotation.Value;

/**
 * Serves the Swagger UI configuration parameters, with "url" set to the API docs path.
 *
 */
@Path("/swagger-config")
@RestResource
public class CMASwaggerConfigResource {

  /**
   * Spring resolves this at injection, so a later property change needs a restart.
   */
  @Value("${springdoc.api-docs.path:#{T(org.springdoc.core.utils.Constants).DEFAULT_API_DOCS_URL}}")
  private String url;
  private final SwaggerUiConfigParameters swaggerUiConfigParameters;

  public CMASwaggerConfigResource(SwaggerUiConfigParameters swaggerUiConfigParameters) {
    this.swaggerUiConfigParameters = swaggerUiConfigParameters;
  }

  @GET
  @jakarta.ws.rs.Produces({"application/json"})
  public Map<String, Object> cmaSwaggerConfig() {
    Map<String, Object> configParameters = swaggerUiConfigParameters.getConfigParameters();
    // point the UI at the configured springdoc.api-docs.path
    configParameters.put("url", url);
    // Any existing "url" entry has been overwritten by the put above.
    return configParameters;
  }

}
