package com.wellerix.utils.hms.mirror.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Outcome of an LDAP bind: on success the user's DN, username, email and group DNs; on failure why.
 */
@Getter
@AllArgsConstructor
public class LdapAuthResult {
    private final boolean authenticated;
    private final String userDn;
    private final String username;
    private final String email;
    private final List<String> groups;
    private final String errorMessage;

    public static LdapAuthResult success(String userDn, String username, String email, List<String> groups) {
        return new LdapAuthResult(true, userDn, username, email, groups == null ? List.of() : List.copyOf(groups), null);
    }

    public static LdapAuthResult failure(String errorMessage) {
        return new LdapAuthResult(false, null, null, null, List.of(), errorMessage);
    }

    /**
     * Group DNs compare without regard to case.
     */
    public boolean isMemberOf(String groupDn) {
        return groupDn != null && groups.stream().anyMatch(groupDn::equalsIgnoreCase);
    }
}
