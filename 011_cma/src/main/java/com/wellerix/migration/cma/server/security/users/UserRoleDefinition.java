/*
 * Declares an empty interface with no methods or constants.
 */
package com.wellerix.migration.cma.server.security.users;

public interface UserRoleDefinition {
}
