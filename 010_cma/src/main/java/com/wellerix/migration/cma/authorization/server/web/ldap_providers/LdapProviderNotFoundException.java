/*
 * Unchecked exception whose @ResponseStatus makes the generic exception handler answer 404 with
 * the fixed message below.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class LdapProviderNotFoundException extends RuntimeException {
    public LdapProviderNotFoundException() {
        super("No any Ldap Provider exists");
    }
}
