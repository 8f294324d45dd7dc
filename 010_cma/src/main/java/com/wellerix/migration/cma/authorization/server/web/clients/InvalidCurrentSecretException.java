/*
 * Thrown when the supplied current client secret does not match the stored hash; Spring MVC turns
 * it into an HTTP 400 response.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class InvalidCurrentSecretException extends RuntimeException {
    public InvalidCurrentSecretException() {
        super("The current client secret is invalid");
    }
}
