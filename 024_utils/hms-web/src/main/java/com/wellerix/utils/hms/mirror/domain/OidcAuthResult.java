package com.wellerix.utils.hms.mirror.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A user signed in through the OIDC provider: subject, username, email, display name and groups.
 */
@Getter
@AllArgsConstructor
public class OidcAuthResult {
    private final String subject;
    private final String username;
    private final String email;
    private final String name;
    private final List<String> groups;

    public static OidcAuthResult success(String subject, String username, String email, String name, List<String> groups) {
        return new OidcAuthResult(subject, username, email, name, groups == null ? List.of() : List.copyOf(groups));
    }

    /**
     * Group names compare without regard to case.
     */
    public boolean isMemberOf(String group) {
        return group != null && groups.stream().anyMatch(group::equalsIgnoreCase);
    }
}
