package com.wellerix.migration.cma.commons.security;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Names a user by login name.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserId {
    private String username;
}
