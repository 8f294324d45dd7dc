/*
 * Turns any ApiException thrown by a JAX-RS resource into a JSON error body with status 500. The
 * full stack trace is logged at error level before the base class builds the body from the
 * exception's message.
 */
package com.wellerix.migration.cma.agent.server.rest;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Produces(MediaType.APPLICATION_JSON)
public class ApiExceptionHandler extends BaseExceptionHandler<ApiException> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ApiExceptionHandler.class);

	@Override
	public Response toResponse(ApiException exception) {
		LOGGER.error("API error occurred!", exception);
		return toResponse(exception.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
	}
}
