/*
 * Enumerates three grantee kinds: a single user, a group or a role.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

public enum RangerGranteeType {
    USER, GROUP, ROLE
}
