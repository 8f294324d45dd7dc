package com.wellerix.migration.cma.master.extension.ui;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.extension.ExtensionRegistry;

import jakarta.annotation.security.PermitAll;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URLConnection;
import java.nio.file.Files;

import lombok.RequiredArgsConstructor;

/**
 * Serves the UI files that ExtensionRegistry extracted from an extension's jar into
 * {cma.extensions-dir}/{id}/ui. Like the other extension assets, they need no login.
 */
@RestResource
@RequiredArgsConstructor
@PermitAll
@Path("/extensions/{id}/ui")
public class ExtensionUiFileResource {

  private final ExtensionRegistry registry;
  private final ApplicationProperties applicationProperties;

  @GET
  @Path("/{file: .+}")
  public Response getUiFile(@PathParam("id") String id, @PathParam("file") String file) {
    registry.get(id).orElseThrow(() -> new NotFoundException("Extension not found: " + id));
    java.nio.file.Path uiDir = java.nio.file.Path.of(applicationProperties.getExtensionsDir(), id, "ui").normalize();
    java.nio.file.Path path = uiDir.resolve(file).normalize();
    // a file outside the extension's ui folder (e.g. "../x") counts as missing
    if (!path.startsWith(uiDir) || !Files.isRegularFile(path)) {
      throw new NotFoundException("UI file not found: " + file);
    }
    String type = URLConnection.guessContentTypeFromName(path.getFileName().toString());
    return Response.ok(path.toFile(), type != null ? type : MediaType.APPLICATION_OCTET_STREAM).build();
  }
}
