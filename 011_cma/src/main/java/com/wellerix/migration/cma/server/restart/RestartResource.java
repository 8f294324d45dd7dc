/*
 * Exposes POST /server/restart, which returns no body and hands the request straight to
 * RestartService. That service restarts the application, and first restarts the vault server when
 * it decides this is needed.
 */
package com.wellerix.migration.cma.server.restart;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Tag(name = "CMA")
@Path("/server/restart")
@RestResource
public class RestartResource {
  private static final Logger LOGGER = LoggerFactory.getLogger(RestartResource.class);
  private final RestartService restartService;

  public RestartResource(RestartService restartService) {
    this.restartService = restartService;
  }

  @POST
  public void restartServer() {
    restartService.restartServer();
  }
}
