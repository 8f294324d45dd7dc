package com.wellerix.migration.cma.commons.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.Instant;
import java.util.List;

/**
 * Body of a REST answer: the payload on success, or the message, the single errors and the status
 * on failure, together with the request path and the time it was answered (ISO-8601, so no date module is needed to write it).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiResponse<T> {

    private final boolean success;
    private final int status;
    private final String message;
    private final List<String> errors;
    private final T data;
    private final String path;
    private final String timestamp;

    public ApiResponse(boolean success, int status, String message, List<String> errors, T data, String path) {
        this.success = success;
        this.status = status;
        this.message = message;
        this.errors = errors;
        this.data = data;
        this.path = path;
        this.timestamp = Instant.now().toString();
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getErrors() {
        return errors;
    }

    public T getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
