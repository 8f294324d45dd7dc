/*
 * Read model returned by the admin LDAP provider endpoints. It has no password field, only the
 * hasBindPassword flag, so the bind password or its credential store reference never appears in a
 * response.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;

/**
 * NON_NULL drops only null String fields from the JSON; the primitive booleans are always written,
 * including false.
 */
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public record LdapProviderView(String url,
                               String baseDn,
                               String bindDn,
                               boolean hasBindPassword,
                               boolean anonymousReadOnly,
                               String userDn,
                               String userSearchDn,
                               String userFilterDn,
                               String groupSearchDn,
                               String groupFilterDn,
                               boolean groupSearchSubtree,
                               boolean enabled) {

}
