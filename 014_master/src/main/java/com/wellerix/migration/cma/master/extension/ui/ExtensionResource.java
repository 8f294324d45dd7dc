/*
 * Exposes read-only REST endpoints under /extensions that report the extensions held by the
 * injected registry, either as a full list or as one entry looked up by id. Both endpoints pass
 * each extension through the same private mapper, so they return the same metadata shape. The
 * class-level RolesAllowed restricts every endpoint to callers with ROLE_CMA_MIGRATOR.
 */
package com.wellerix.migration.cma.master.extension.ui;

import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;
import com.wellerix.migration.cma.extensions.spi.ExtensionInfo;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.extension.ExtensionRegistry;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.util.List;

import lombok.RequiredArgsConstructor;

@Tag(name = "Extensions", description = "Extension management and discovery")
@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Path("/extensions")
public class ExtensionResource {

  private final ExtensionRegistry registry;

  @GET
  @Operation(summary = "List installed extensions",
      description = "Returns metadata for all extensions currently loaded by CMA Master.")
  @ApiResponse(responseCode = "200", description = "List of extensions")
  public List<ExtensionInfo> listExtensions() {
    // The list keeps the registry's getAll order, and an empty registry yields an empty list
    // rather than an error.
    return registry.getAll().stream()
        .map(this::toExtensionInfo)
        .toList();
  }

  @GET
  @Path("/{id}")
  @Operation(summary = "Get extension details")
  @ApiResponses({
      @ApiResponse(responseCode = "200", description = "Extension found"),
      @ApiResponse(responseCode = "404", description = "Extension not found")
  })
  public ExtensionInfo getExtension(@PathParam("id") String id) {
    // An unknown id leaves the Optional empty and throws NotFoundException naming the id, which
    // the API docs declare as 404.
    return registry.get(id)
        .map(this::toExtensionInfo)
        .orElseThrow(() -> new NotFoundException("Extension not found: " + id));
  }

  /**
   * Copies only the exposed fields into a new ExtensionInfo, so callers never receive the
   * extension object itself.
   */
  private ExtensionInfo toExtensionInfo(CmaMasterExtension ext) {
    return ExtensionInfo.builder()
        .id(ext.getId())
        .displayName(ext.getDisplayName())
        .version(ext.getVersion())
        .description(ext.getDescription())
        .hasUi(ext.hasUi())
        .navEntries(ext.getNavEntries())
        .build();
  }
}
