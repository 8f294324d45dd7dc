package com.wellerix.migration.cma.commons.security;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Central list of the user roles.
 */
public interface UserRole {

    String ROLE_PREFIX = "ROLE_";

    String CMA_ADMIN = "ROLE_CMA_ADMIN";

    String CMA_OPERATOR = "ROLE_CMA_OPERATOR";


    String CMA_MIGRATOR = "ROLE_CMA_MIGRATOR";

    /**
     * Every role carries ROLE_PREFIX. The returned list is immutable.
     */
    default List<String> userRoles() {
        return List.of(CMA_ADMIN, CMA_OPERATOR, CMA_MIGRATOR);
    }

    // Also matches the plural form of the role name
    default boolean isEqual(String userRole, String roleName) {
        // Two nulls count as equal here.
        return StringUtils.equals(userRole, roleName) || StringUtils.equals(userRole+"S", roleName);
    }
}
