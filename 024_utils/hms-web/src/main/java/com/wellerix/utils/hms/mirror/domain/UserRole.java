package com.wellerix.utils.hms.mirror.domain;

/**
 * Roles a user can hold; stored by name in {@link User#getRoles()}.
 */
public enum UserRole {
    ADMIN,
    USER,
    DATA_BROWSER
}
