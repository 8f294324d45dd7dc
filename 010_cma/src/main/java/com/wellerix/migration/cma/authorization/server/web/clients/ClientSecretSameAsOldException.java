/*
 * Unchecked exception mapped to HTTP 400, with a fixed message, for a secret change whose new
 * secret equals the previous one.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ClientSecretSameAsOldException extends RuntimeException {
    public ClientSecretSameAsOldException() {
        super("The new client secret must be different from the previous");
    }
}
