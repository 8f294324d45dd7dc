package com.wellerix.migration.cma.agent.server.exceptions;

/**
 * Base of the agent's own unchecked "no such item" failures.
 */
public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
