/*
 * Maps NotFoundException from JAX-RS resources to a 404 JSON error body built by the base class.
 */
package com.wellerix.migration.cma.agent.server.rest;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Produces(MediaType.APPLICATION_JSON)
public class NotFoundExceptionHandler extends BaseExceptionHandler<NotFoundException> {

	private static final Logger LOGGER = LoggerFactory.getLogger(NotFoundExceptionHandler.class);

	@Override
	public Response toResponse(NotFoundException exception) {
		// Only the message is logged at warn level and the stack trace goes to trace, so routine
		// missing-resource errors stay short in normal logs.
		LOGGER.warn(exception.getMessage());
		LOGGER.trace("A resource not found error occurred!", exception);
		return toResponse(exception.getMessage(), Response.Status.NOT_FOUND);
	}
}
