/*
 * Converts a stored LdapProvider into the LdapProviderView that is sent out, copying the settings
 * but not the bind password.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

public class LdapProviderMapper {

    private LdapProviderMapper() {
    }

    /**
     * Returns null for null input. The view gets only a hasBindPassword flag, which is true
     * whenever a password is stored, even an empty one. Provider name and version are not set
     * here.
     */
    public static LdapProviderView toLdapProviderView(LdapProvider ldapProvider) {
        if (ldapProvider == null) {
            return null;
        }
        return LdapProviderView.builder()
                .url(ldapProvider.getUrl())
                .baseDn(ldapProvider.getBaseDn())
                .bindDn(ldapProvider.getBindDn())
                .hasBindPassword(ldapProvider.getBindPassword() != null)
                .anonymousReadOnly(ldapProvider.isAnonymousReadOnly())
                .userDn(ldapProvider.getUserDn())
                .userSearchDn(ldapProvider.getUserSearchDn())
                .userFilterDn(ldapProvider.getUserFilterDn())
                .groupSearchDn(ldapProvider.getGroupSearchDn())
                .groupFilterDn(ldapProvider.getGroupFilterDn())
                .groupSearchSubtree(ldapProvider.isGroupSearchSubtree())
                .enabled(ldapProvider.isEnabled())
                .build();
    }
}
