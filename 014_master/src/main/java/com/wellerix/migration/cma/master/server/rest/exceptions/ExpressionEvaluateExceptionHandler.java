/*
 * Maps an ExpressionEvaluateException that escapes a resource to a 400 Bad Request. The full error
 * is logged first, and the response body is a single message picked from the exception's cause
 * chain.
 */
package com.wellerix.migration.cma.master.server.rest.exceptions;

import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluateException;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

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
     * Uses the message of the first throwable in the chain whose class is exactly ApiException,
     * since indexOfThrowable ignores subclasses. For a chain ExpressionEvaluateException,
     * ApiException("x"), IOException("y") it returns "x". If there is no such entry, it returns
     * the root cause's message.
     */
    public static String getRootMessage(ExpressionEvaluateException ex){
        int index = ExceptionUtils.indexOfThrowable(ex, ApiException.class);
        if(index != -1){
            return ExceptionUtils.getThrowableList(ex).get(index).getMessage();
        } else {
            return ExceptionUtils.getRootCause(ex)
                    .getMessage();
        }
    }
}
