/*
 * Answers GET /hello with a fixed line of text so a caller can see that the server responds; each
 * call writes one debug log line and reads or changes no state.
 */
package com.wellerix.migration.cma.master.server.greetings;

import com.wellerix.migration.cma.master.commons.core.RestResource;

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
