/*
 * Serves GET /info as JSON, copying the name, short name and version from the injected InfoService
 * into a new InfoView on each request. The version was fixed when InfoService initialised, so it
 * is the same on every call.
 */
package com.wellerix.migration.am2cm.server.info;

import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Tag(name = "AM2CM") // for Swagger
@Path("/info")
@RestResource
public class InfoResource {
  private final InfoService infoService;


  public InfoResource(InfoService infoService) {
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
