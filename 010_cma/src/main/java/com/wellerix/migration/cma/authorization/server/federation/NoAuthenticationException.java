/*
 * Error for a missing authentication; if it escapes a Spring MVC handler, @ResponseStatus turns it
 * into HTTP 500.
 */
package com.wellerix.migration.cma.authorization.server.federation;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
public class NoAuthenticationException extends RuntimeException {

    public NoAuthenticationException() {
        super("No authentication found");
    }

}
