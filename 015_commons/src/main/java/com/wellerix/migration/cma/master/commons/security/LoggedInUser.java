package com.wellerix.migration.cma.master.commons.security;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The user of the current request: login name, the name to show and the roles (with their
 * policies) granted to it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoggedInUser {
    private String username;
    private String displayName;
    private List<CmaRoleView> roles;
}
