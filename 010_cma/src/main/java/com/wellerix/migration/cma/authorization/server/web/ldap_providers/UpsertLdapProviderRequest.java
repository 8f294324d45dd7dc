/*
 * Body shared by create and update. Update copies every field onto the stored row, so a field left
 * out becomes null or false rather than keeping its old value.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import com.wellerix.migration.cma.authorization.server.web.ldap_providers.validation.UserLookupConstraint;

import jakarta.validation.constraints.NotBlank;

import lombok.Builder;

/**
 * A blank or missing bindPassword clears the stored vault reference instead of keeping the old
 * one; url must be non-blank, and the class-level constraint checks the fields together.
 */
@Builder
@UserLookupConstraint
public record UpsertLdapProviderRequest(@NotBlank(message = "Ldap URL is mandatory") String url,
                                        String baseDn,
                                        String bindDn,
                                        String bindPassword,
                                        boolean anonymousReadOnly,
                                        String userDn,
                                        String userSearchDn,
                                        String userFilterDn,
                                        String groupSearchDn,
                                        String groupFilterDn,
                                        boolean groupSearchSubtree,
                                        boolean enabled) {

}
