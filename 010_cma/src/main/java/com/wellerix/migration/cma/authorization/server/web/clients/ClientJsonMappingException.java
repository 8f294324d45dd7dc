/*
 * Unchecked wrapper around a JSON mapping failure; Spring answers with HTTP 500, and the original
 * error stays reachable through getCause().
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class ClientJsonMappingException extends RuntimeException {
    public ClientJsonMappingException(Throwable cause) {
        super(cause);
    }
}
