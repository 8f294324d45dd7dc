/*
 * NotFoundException subtype signalling that a requested LDAP provider configuration does not
 * exist.
 */
package com.wellerix.migration.cma.server.security.ldap;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class LdapProviderNotFoundException extends NotFoundException {
    public LdapProviderNotFoundException(String message) {
        super(message);
    }
}
