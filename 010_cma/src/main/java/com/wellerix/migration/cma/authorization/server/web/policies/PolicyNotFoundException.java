/*
 * Thrown when no stored policy has the given name; @ResponseStatus maps it to a 404 Not Found
 * response with this message.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class PolicyNotFoundException extends RuntimeException {

    public PolicyNotFoundException(String policyName) {
        super("Policy with ID %s does not exist".formatted(policyName));
    }
}
