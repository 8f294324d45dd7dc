/*
 * Unchecked exception that wraps whatever failed while building an LDAP socket factory, keeping it
 * as the cause.
 */
package com.wellerix.migration.cma.authorization.server.config.ldap;

public class LdapSocketFactoryCreationException extends RuntimeException {
    public LdapSocketFactoryCreationException(final Throwable cause) {
        super("Exception occurred during ldap socket factory creation", cause);
    }
}
