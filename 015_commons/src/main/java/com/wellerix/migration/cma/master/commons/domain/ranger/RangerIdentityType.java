/*
 * Enumerates the identity kinds a RangerIdentity row can hold: user, group or role.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

public enum RangerIdentityType {
    USER, GROUP, ROLE
}
