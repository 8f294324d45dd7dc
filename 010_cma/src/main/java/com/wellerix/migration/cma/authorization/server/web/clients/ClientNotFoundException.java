/*
 * Unchecked exception mapped to HTTP 404 when no client has the given id; an id of 42 gives
 * "Client with id 42 doesn't exist".
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class ClientNotFoundException extends RuntimeException {
    public ClientNotFoundException(String id) {
        super("Client with id %s doesn't exist".formatted(id));
    }
}
