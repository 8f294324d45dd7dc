/*
 * REST resource for reading, updating and describing an extension's settings under
 * /extensions/{id}/configuration. Each endpoint first looks the id up in ExtensionRegistry and
 * answers 404 through NotFoundException if it is not registered. Stored values are read and
 * written through ExtensionConfigurationService, while the schema comes from the registered
 * extension itself. The class needs ROLE_CMA_OPERATOR, but the method-level annotation on the PUT
 * replaces that with ROLE_CMA_ADMIN.
 */
package com.wellerix.migration.cma.master.extension.configuration;

import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;
import com.wellerix.migration.cma.extensions.spi.ExtensionSettingDefinition;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.extension.ExtensionRegistry;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RestResource
@Path("/extensions")
@RequiredArgsConstructor
@Tag(name = "Extension Configuration", description = "Manage extension settings")
@RolesAllowed("ROLE_CMA_OPERATOR")
public class ExtensionConfigurationResource {

  private final ExtensionConfigurationService configurationService;
  private final ExtensionRegistry registry;

  @GET
  @Path("/{id}/configuration")
  @Operation(summary = "Get current configuration values for an extension")
  @ApiResponses({
    @ApiResponse(responseCode = "200", description = "Configuration values"),
    @ApiResponse(responseCode = "404", description = "Extension not found")
  })
  public Map<String, String> getConfiguration(@PathParam("id") String id) {
    validateExtensionExists(id);
    // Collectors.toMap rejects null values, so a null stored value is mapped to "": a row with key
    // "timeout" and no value comes back as "timeout": "". Two rows with the same key would make
    // toMap throw.
    return configurationService.getAllValues(id).stream()
        .collect(Collectors.toMap(
            ExtensionConfiguration::getSettingKey,
            c -> c.getSettingValue() != null ? c.getSettingValue() : ""));
  }

  @PUT
  @Path("/{id}/configuration")
  @RolesAllowed("ROLE_CMA_ADMIN")
  @Operation(summary = "Update configuration values for an extension")
  @ApiResponses({
    @ApiResponse(responseCode = "200", description = "Configuration updated"),
    @ApiResponse(responseCode = "404", description = "Extension not found")
  })
  public Map<String, String> updateConfiguration(
      @PathParam("id") String id,
      Map<String, String> values) {
    validateExtensionExists(id);
    // Each entry is saved by its own saveValue call, with the key stored as given. Keys missing
    // from the body are left as they are, so this works as a partial update, not a replacement.
    values.forEach((key, value) -> configurationService.saveValue(id, key, value));
    // Reads everything back, so the response lists all stored keys for the extension, not just the
    // ones in this request.
    return getConfiguration(id);
  }

  @GET
  @Path("/{id}/configuration/schema")
  @Operation(summary = "Get configuration schema (setting definitions) for an extension")
  @ApiResponses({
    @ApiResponse(responseCode = "200", description = "Setting definitions"),
    @ApiResponse(responseCode = "404", description = "Extension not found")
  })
  public List<ExtensionSettingDefinition> getConfigurationSchema(@PathParam("id") String id) {
    // Uses the registry's Optional directly, so the existence check and the schema lookup are a
    // single lookup.
    return registry.get(id)
        .map(CmaMasterExtension::getConfigurationSchema)
        .orElseThrow(() -> new NotFoundException("Extension not found: " + id));
  }

  /**
   * The found extension is discarded; the call exists only to throw the 404.
   */
  private void validateExtensionExists(String id) {
    registry.get(id).orElseThrow(() -> new NotFoundException("Extension not found: " + id));
  }
}
