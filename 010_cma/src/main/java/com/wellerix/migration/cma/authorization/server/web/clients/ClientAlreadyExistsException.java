/*
 * Unchecked exception raised when a client already exists; Spring answers it with HTTP 400, and
 * the message embeds the given name, e.g. "Client app1 already exists".
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ClientAlreadyExistsException extends RuntimeException {
    public ClientAlreadyExistsException(String userName) {
        super("Client %s already exists".formatted(userName));
    }
}
