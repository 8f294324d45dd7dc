/*
 * Converts JAX-RS responses and client calls into typed results, or into exceptions of a
 * RuntimeException type the caller picks. handleResponse returns the entity only for status 200.
 * Any other status reads the body as text and throws. executeWithErrorHandling runs a supplier and
 * maps ProcessingException and IllegalStateException to the chosen type. Exceptions are built by
 * reflection: a (String, Throwable) constructor is tried first, then (String), and a plain
 * RuntimeException is the fallback. The class is a stateless static utility.
 */
package com.wellerix.migration.cma.master.commons.rest;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.core.Response;

import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestResponseHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestResponseHandler.class);

    /**
     * Blocks instantiation, since every member is static.
     */
    private RestResponseHandler() {}

    public static <T> T handleResponse(Response response, Class<T> entityClass, String operationName) {
        // Overload that defaults the thrown type to ApiException.
        return handleResponse(response, entityClass, operationName, ApiException.class);
    }

    public static <T, E extends RuntimeException> T handleResponse(Response response,
                                                                   Class<T> entityClass,
                                                                   String operationName,
                                                                   Class<E> exceptionClass) {
        // Only an exact 200 counts as success. Other 2xx codes such as 201 or 204 go to the error
        // path.
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return response.readEntity(entityClass);
        }

        // The error body is consumed as text so it can be embedded in the message. For
        // operationName "login" and a 404 the message reads "Invalid login response! Status: 404
        // (Not Found), Body: ...".
        String errorContent = response.readEntity(String.class);
        // No cause is passed here, so only a (String) constructor of the target type is used.
        throw createException(exceptionClass,
                "Invalid %s response! Status: %d (%s), Body: %s".formatted(
                    operationName,
                    response.getStatus(),
                    response.getStatusInfo().getReasonPhrase(),
                    errorContent));
    }

    public static <T> T executeWithErrorHandling(Supplier<T> operation, String operationName, String apiUrl) {
        // Overload that defaults the thrown type to ApiException.
        return executeWithErrorHandling(operation, operationName, apiUrl, ApiException.class);
    }

    public static <T, E extends RuntimeException> T executeWithErrorHandling(Supplier<T> operation,
                                                                  String operationName,
                                                                  String apiUrl,
                                                                  Class<E> exceptionClass) {
        try {
            return operation.get();
        } catch (ProcessingException e) {
            // A ProcessingException is the client's transport-level failure, so the message names
            // the URL. Other runtime exceptions from the supplier pass through unchanged.
            throw createException(exceptionClass,
                    "Connection error during %s: %s".formatted(operationName, apiUrl),
                    e);
        } catch (IllegalStateException e) {
            // This message omits apiUrl, unlike the connection case.
            throw createException(exceptionClass,
                    "Invalid state during %s call".formatted(operationName),
                    e);
        }
    }

    /**
     * Creates an exception instance of the specified type with given message and cause.
     * Supports standard exception constructors in order of preference:
     * 1. (String message, Throwable cause)
     * 2. (String message)
     * 3. RuntimeException as fallback
     */
    private static <E extends RuntimeException> E createException(Class<E> exceptionClass,
                                                                  String message) {
        // Delegates with a null cause, which skips the (String, Throwable) lookup.
        return createException(exceptionClass, message, null);
    }

    private static <E extends RuntimeException> E createException(Class<E> exceptionClass,
                                                                  String message,
                                                                  Throwable cause) {
        // Handle generic RuntimeException case separately
        if (exceptionClass == RuntimeException.class) {
            // A plain RuntimeException is built directly, without reflection. The cast is
            // unchecked but holds because E is RuntimeException here.
            return (E) createRuntimeException(message, cause);
        }

        E exception = tryCreateCustomException(exceptionClass, message, cause);
        // A null result means no usable constructor was found or construction threw. The caller
        // then gets a RuntimeException carrying the same message and cause.
        return exception != null ? exception : (E) createRuntimeException(message, cause);
    }

    private static RuntimeException createRuntimeException(String message, Throwable cause) {
        return cause != null ?
                new RuntimeException(message, cause) :
                new RuntimeException(message);
    }

    private static <E extends RuntimeException> E tryCreateCustomException(Class<E> exceptionClass,
                                                                           String message,
                                                                           Throwable cause) {
        try {
            // When a cause exists, (String, Throwable) is preferred. If that constructor is
            // absent, the message-only constructor is used and the cause is not attached.
            if (cause != null) {
                Constructor<E> constructor = findConstructor(exceptionClass, String.class, Throwable.class);
                if (constructor != null) {
                    return constructor.newInstance(message, cause);
                }
            }

            // getDeclaredConstructor can return a non-public constructor. newInstance on it may
            // then throw IllegalAccessException, which lands in the catch below.
            Constructor<E> messageConstructor = findConstructor(exceptionClass, String.class);
            return messageConstructor != null ?
                    messageConstructor.newInstance(message) :
                    null;

        } catch (Exception e) {
            // Only the reflection error's message is logged, not its stack. Returning null
            // triggers the RuntimeException fallback.
            LOGGER.error("Failed to create custom exception: {}", e.getMessage());
            return null;
        }
    }

    private static <E> Constructor<E> findConstructor(Class<E> clazz, Class<?>... paramTypes) {
        try {
            // The match is on exact parameter types. A (String, Exception) constructor does not
            // match a (String, Throwable) lookup.
            return clazz.getDeclaredConstructor(paramTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

}
