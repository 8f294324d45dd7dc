// Part of the cluster-manager REST API stand-in (stubs/cm-server): status and body of an answer.
package com.wellerix.stubs.cmserver;

/**
 * A body that is a String goes out as text/plain, a byte[] as application/octet-stream, anything
 * else as JSON.
 */
public record ApiResponse(int status, Object body) {

    public static ApiResponse ok(Object body) {
        return new ApiResponse(200, body);
    }

    public static ApiResponse notFound(String message) {
        return new ApiResponse(404, new ApiError(message));
    }

    public static ApiResponse badRequest(String message) {
        return new ApiResponse(400, new ApiError(message));
    }

    public record ApiError(String message) {
    }
}
