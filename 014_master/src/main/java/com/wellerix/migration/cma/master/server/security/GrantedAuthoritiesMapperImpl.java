/*
 * Maps incoming authorities to the application's roles and returns them as one set without
 * duplicates. For an OpenID Connect authority, JwtUtils extracts the CMA roles. If none are found,
 * it reads client roles from the resource_access claim in the user info. Any other authority is
 * kept only if isEqual finds a match among the roles from the UserRole interface this class
 * implements.
 */
package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.commons.security.UserRole;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.core.oidc.user.OidcUserAuthority;

public class GrantedAuthoritiesMapperImpl implements GrantedAuthoritiesMapper, UserRole {

    private static final Logger LOGGER = LoggerFactory.getLogger(GrantedAuthoritiesMapperImpl.class);

    private final ObjectMapper objectMapper;


    public GrantedAuthoritiesMapperImpl(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public Collection<? extends GrantedAuthority> mapAuthorities(Collection<? extends GrantedAuthority> authorities) {


        // Null or empty input returns an empty set instead of failing.
        if (CollectionUtils.isEmpty(authorities)) {
            return Collections.emptySet();
        }

        return authorities
                .stream()
                .map(authority -> {
                    // Each authority gets its own set; the sets are flattened and merged below, so
                    // a role produced by several authorities appears only once.
                    Collection<GrantedAuthority> grantedAuthorities = new HashSet<>();
                    if (authority instanceof OidcUserAuthority) {
                        OidcUserAuthority oidcUserAuthority = (OidcUserAuthority) authority;
                        grantedAuthorities.addAll(JwtUtils.extractCmaRoles(oidcUserAuthority, objectMapper));
                        // The fallback runs only when no CMA role was found and the user info
                        // exists with a resource_access claim. Otherwise this OIDC authority adds
                        // nothing.
                        if (grantedAuthorities.isEmpty()) {
                            OidcUserInfo userInfo = oidcUserAuthority.getUserInfo();
                            if (userInfo != null && userInfo.getClaims() != null && userInfo.getClaims().containsKey("resource_access")) {
                                grantedAuthorities.addAll(JwtUtils.extractClientRoles(userInfo));
                            }
                        }
                    } else {
                        // An authority that matches no user role adds nothing and is dropped. If
                        // several roles match, only the first in userRoles() order is kept,
                        // wrapped as a SimpleGrantedAuthority.
                        userRoles()
                                .stream()
                                .filter(role -> isEqual(role, authority.getAuthority()))
                                .map(SimpleGrantedAuthority::new)
                                .findFirst()
                                .ifPresent(grantedAuthorities::add);
                    }

                    return grantedAuthorities;
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }
}
