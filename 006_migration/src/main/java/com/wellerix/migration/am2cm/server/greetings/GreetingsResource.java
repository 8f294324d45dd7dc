/*
 * Exposes a GET endpoint at /hello that logs at debug level and returns a fixed text. A caller can
 * use it to check that the server answers requests.
 */
package com.wellerix.migration.am2cm.server.greetings;

import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Tag(name = "AM2CM")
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
