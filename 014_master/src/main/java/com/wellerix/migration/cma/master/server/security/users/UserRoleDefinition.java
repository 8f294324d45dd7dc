/*
 * Declares an interface with no methods, constants or supertypes.
 */
package com.wellerix.migration.cma.master.server.security.users;

public interface UserRoleDefinition {
}
