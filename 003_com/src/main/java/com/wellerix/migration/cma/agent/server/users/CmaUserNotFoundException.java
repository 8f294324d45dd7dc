/*
 * Signals that no user exists for a requested name; thrown by CmaUserService.
 */
package com.wellerix.migration.cma.agent.server.users;

import com.wellerix.migration.cma.agent.server.exceptions.NotFoundException;

public class CmaUserNotFoundException extends NotFoundException {

    public CmaUserNotFoundException(String message) {
        super(message);
    }
}
