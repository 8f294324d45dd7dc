/*
 * Maps the authorities from a login to application roles. An OIDC authority contributes the client
 * roles found in its user info. Any other authority is kept only if it matches one of the roles
 * from UserRole by isEqual. Results from all authorities are merged into one set, so duplicates
 * collapse.
 */
package com.wellerix.migration.cma.server.security;

import com.wellerix.migration.cma.commons.security.UserRole;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.core.oidc.user.OidcUserAuthority;

public class GrantedAuthoritiesMapperImpl implements GrantedAuthoritiesMapper, UserRole {

  @Override
  public Collection<? extends GrantedAuthority> mapAuthorities(Collection<? extends GrantedAuthority> authorities) {
    // A null or empty input yields an empty set.
    if (CollectionUtils.isEmpty(authorities)) {
      return Collections.emptySet();
    }

    return authorities.stream()
        .map(authority -> {
          Collection<GrantedAuthority> grantedAuthorities = new HashSet<>();

          if (authority instanceof OidcUserAuthority oidcUserAuthority) {
            OidcUserInfo userInfo = oidcUserAuthority.getUserInfo();
            grantedAuthorities.addAll(JwtUtils.extractClientRoles(userInfo));
          } else {
            // Only the first matching role is used, and the new authority carries the role's own
            // text, not the incoming string. An authority that matches no role is dropped.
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
