/*
 * Turns an ExpressionEvaluateException that escapes a JAX-RS resource into a 400 Bad Request. The
 * stack trace is logged first, and the response body is a single message picked from the
 * exception's cause chain.
 */
package com.wellerix.migration.cma.server.rest.exceptions;

import com.wellerix.migration.cma.commons.el.ExpressionEvaluateException;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ExpressionEvaluateExceptionHandler implements ExceptionMapper<ExpressionEvaluateException> {
  private static final Logger LOGGER = LoggerFactory.getLogger(ExpressionEvaluateExceptionHandler.class);

  @Override
  public Response toResponse(ExpressionEvaluateException ex) {
    LOGGER.error("Expression evaluate error occurred!", ex);

    return Response.status(Response.Status.BAD_REQUEST)
        .entity(getRootMessage(ex))
        .build();
  }

  /**
   * Uses the message of the first ApiException in the cause chain, counting ex itself, so a
   * deliberate API error wins over any wrapper around it. If the chain has no ApiException, it
   * falls back to the deepest cause's message.
   */
  public static String getRootMessage(ExpressionEvaluateException ex) {
    int i = ExceptionUtils.indexOfThrowable(ex, ApiException.class);

    if (i != -1) {
      return ExceptionUtils.getThrowableList(ex).get(i).getMessage();
    }

    return ExceptionUtils.getRootCause(ex).getMessage();
  }
}
