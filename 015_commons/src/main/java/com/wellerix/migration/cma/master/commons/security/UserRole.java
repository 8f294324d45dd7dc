/*
 * Defines the three CMA role names, each built as ROLE_ plus a suffix, with default helpers to
 * list them and to compare a role against a name.
 */
package com.wellerix.migration.cma.master.commons.security;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public interface UserRole {

    String ROLE_PREFIX = "ROLE_";
    String CMA_ADMIN = ROLE_PREFIX + "CMA_ADMIN";
    String CMA_OPERATOR = ROLE_PREFIX + "CMA_OPERATOR";
    String CMA_MIGRATOR = ROLE_PREFIX + "CMA_MIGRATOR";

    default List<String> userRoles() {
        return List.of(CMA_ADMIN, CMA_OPERATOR, CMA_MIGRATOR);
    }

    /**
     * The match is one-way: userRole ROLE_CMA_ADMIN matches roleName ROLE_CMA_ADMIN or
     * ROLE_CMA_ADMINS, but userRole ROLE_CMA_ADMINS does not match ROLE_CMA_ADMIN.
     */
    default boolean isEqual(String userRole, String roleName) {
        // The role name is also accepted with an S suffix
        return StringUtils.equals(userRole, roleName) || StringUtils.equals(userRole + "S", roleName);
    }
}
