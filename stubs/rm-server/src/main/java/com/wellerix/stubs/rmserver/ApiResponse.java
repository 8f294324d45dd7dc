// Part of the replication manager REST API stand-in (stubs/rm-server): status and body of an answer.
package com.wellerix.stubs.rmserver;

import java.util.Map;

/**
 * A body that is a byte[] goes out as is with the given content type, anything else as JSON.
 */
public record ApiResponse(int status, Object body, String contentType) {

    public static ApiResponse ok(Object body) {
        return new ApiResponse(200, body, null);
    }

    public static ApiResponse error(int status, String message) {
        return new ApiResponse(status, Map.of("message", message), null);
    }
}
