/*
 * Holds the LDAP and OIDC settings in one record; authType picks which set applies, and it is
 * "local" by default in the builder. The derived checks are @JsonIgnore, so they are never written
 * to or read from the stored JSON.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * LDAP and OIDC sign-in settings as stored and edited in the program.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LdapPreferences {
    @Builder.Default
    private String authType = "local";
    private String url;
    private String bindDn;
    private String bindPassword;
    private String userSearchBase;
    private String userSearchFilter;
    private String usernameAttribute;
    private int connectTimeout;
    private int readTimeout;
    private boolean useSsl;
    private boolean useStartTls;
    private boolean skipSslVerify;
    private String userGroupDn;
    private String adminGroupDn;
    private boolean dynamicUserCreate;
    private String oidcIssuerUri;
    private String oidcClientId;
    private String oidcClientSecret;
    private String oidcScopes;
    private String oidcUserGroup;
    private String oidcAdminGroup;
    private boolean oidcDynamicUserCreate;

    @JsonIgnore
    public boolean isLdapEnabled() {
        // The comparison ignores case, so "LDAP" also matches; null or any other value is neither
        // LDAP nor OIDC.
        return "ldap".equalsIgnoreCase(authType);
    }

    @JsonIgnore
    public boolean isOidcEnabled() {
        return "oidc".equalsIgnoreCase(authType);
    }

    /**
     * LDAP needs a URL and a search base; OIDC an issuer and a client id.
     */
    @JsonIgnore
    public boolean isConfigured() {
        // Only OIDC has its own check; every other type, "local" included, is judged by the LDAP
        // fields, so "local" with url and userSearchBase set reports configured.
        if (isOidcEnabled()) {
            return oidcIssuerUri != null && !oidcIssuerUri.isBlank() && oidcClientId != null && !oidcClientId.isBlank();
        }
        return url != null && !url.isBlank() && userSearchBase != null && !userSearchBase.isBlank();
    }
}
