/*
 * Thrown when deleting a policy that a role still references; @ResponseStatus maps it to a 400 Bad
 * Request response.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class PolicyInUseException extends RuntimeException {

    public PolicyInUseException(String roleName) {
        super("Policy %s is used by role(s)".formatted(roleName));
    }
}
