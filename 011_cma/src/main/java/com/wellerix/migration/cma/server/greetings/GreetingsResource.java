/*
 * Liveness endpoint: a GET on /hello logs a debug line and returns a fixed greeting string, so a
 * caller can check that the server answers requests.
 */
package com.wellerix.migration.cma.server.greetings;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Tag(name = "CMA")
@Path("/hello")
@RestResource
public class GreetingsResource {

  private static final Logger LOGGER = LoggerFactory.getLogger(GreetingsResource.class);

  @GET
  public String hello() {
    LOGGER.debug("GreetingsResource.hello is invoked!");
    return "Hello World! The CMA server is alive!";
  }

}
