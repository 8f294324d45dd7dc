/*
 * Turns any ApiException that escapes a JAX-RS resource into a response whose body is the
 * exception message. The full stack trace is logged at error level first.
 */
package com.wellerix.migration.cma.server.rest.exceptions;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.core.transitions.TransitionAlreadyExistsException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic exception handler for ApiExceptions
 */
@Provider
public class ApiExceptionHandler implements ExceptionMapper<ApiException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiExceptionHandler.class);

    @Override
    public Response toResponse(ApiException ex) {
        LOGGER.error("An error occurred!", ex);
        // These three subtypes are treated as client errors with 400, NotFoundException included.
        // Every other ApiException, including the base type, gets 500.
        if (ex instanceof TransitionAlreadyExistsException
                || ex instanceof ValidationException
                || ex instanceof NotFoundException) {
            return Response.status(Response.Status.BAD_REQUEST).entity(ex.getMessage()).build();
        } else {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ex.getMessage()).build();
        }
    }
}
