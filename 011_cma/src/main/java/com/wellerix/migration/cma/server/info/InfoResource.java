/*
 * Serves GET /info as JSON by reading the name, short name and version from the injected info
 * service on every call and packing them into an InfoView that is built fresh for each request.
 */
package com.wellerix.migration.cma.server.info;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

@Tag(name = "CMA")
@Path("/info")
@RestResource
public class InfoResource {

  private final InfoServiceImpl infoService;

  public InfoResource(InfoServiceImpl infoService) {
    this.infoService = infoService;
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public InfoView info() {
    return InfoView.builder()
            .appName(infoService.getAppName())
            .appShortName(infoService.getAppShortName())
            .appVersion(infoService.getAppVersion())
            .build();
  }
}
