/*
 * Unchecked exception mapped to HTTP 400 that reports an unexpected count of deleted clients; a
 * count of 0 gives "Invalid number of deleted clients: 0".
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ClientDeleteException extends RuntimeException {
    public ClientDeleteException(int numOfDeletedClients) {
        super("Invalid number of deleted clients: " + numOfDeletedClients);
    }
}
