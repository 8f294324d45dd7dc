package com.wellerix.migration.cma.commons.rest;

import java.util.List;

/**
 * Builds {@link ApiResponse} error bodies.
 */
public final class ResponseUtil {

    private ResponseUtil() {
    }

    /** One error whose text is also the message. */
    public static <T> ApiResponse<T> error(String message, int status, String path) {
        return error(List.of(message == null ? "" : message), message, status, path);
    }

    /** One error with its own text under a general message. */
    public static <T> ApiResponse<T> error(String error, String message, int status, String path) {
        return error(List.of(error == null ? "" : error), message, status, path);
    }

    /** Several errors (e.g. one per invalid field) under a general message. */
    public static <T> ApiResponse<T> error(List<String> errors, String message, int status, String path) {
        return new ApiResponse<>(false, status, message, errors, null, path);
    }
}
