/*
 * Shared base for the JAX-RS exception mappers: each subclass picks a status and message, and the
 * helper here wraps them, together with the request path, into an ApiResponse error entity.
 */
package com.wellerix.migration.cma.agent.server.rest;

import com.wellerix.migration.cma.commons.rest.ApiResponse;
import com.wellerix.migration.cma.commons.rest.ResponseUtil;

import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.server.ExtendedUriInfo;

public abstract class BaseExceptionHandler<E extends Throwable> implements ExceptionMapper<E> {

    /**
     * Injected per request by Jersey; toResponse reads it, so the helper only works while a
     * request is being handled.
     */
    @Context
    ExtendedUriInfo extendedUriInfo;

    protected Response toResponse(String message, Response.Status status) {
        // Only the path part of the absolute URI goes into the body, so scheme, host and port are
        // dropped.
        ApiResponse<Object> response = ResponseUtil.error(message, status.getStatusCode(), extendedUriInfo.getAbsolutePath().getPath());
        return Response.status(status).entity(response).build();
    }
}
