/*
 * Picks the HTTP status from the exception's subclass, then logs at a level that depends on that
 * status, then answers with the message as plain text. The JAX-RS runtime calls it for any
 * ApiException that a resource lets escape.
 */
package com.wellerix.migration.cma.master.server.rest.exceptions;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the master's own uncaught errors into a response that carries their message: a missing
 * entity answers 404, a broken rule 400 and any other ApiException 500.
 */
@Provider
public class ApiExceptionHandler implements ExceptionMapper<ApiException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiExceptionHandler.class);

    @Override
    public Response toResponse(ApiException ex) {
        Response.Status status;
        if (ex instanceof NotFoundException) {
            status = Response.Status.NOT_FOUND;
        } else if (ex instanceof ValidationException) {
            status = Response.Status.BAD_REQUEST;
        } else {
            status = Response.Status.INTERNAL_SERVER_ERROR;
        }
        // Only the 500 case is logged at error level. 404 and 400 go to debug, still with the
        // exception as the last argument, so SLF4J prints its stack trace there too.
        if (status == Response.Status.INTERNAL_SERVER_ERROR) {
            LOGGER.error("Request failed", ex);
        } else {
            LOGGER.debug("Request failed with {}", status, ex);
        }
        // String.valueOf turns a null message into the text "null" instead of leaving the body
        // empty.
        return Response.status(status)
                .type(MediaType.TEXT_PLAIN_TYPE)
                .entity(String.valueOf(ex.getMessage()))
                .build();
    }
}
