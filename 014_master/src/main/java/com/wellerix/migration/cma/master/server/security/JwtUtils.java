/*
 * Turns identity-provider claims into Spring granted authorities along two paths.
 * extractClientRoles reads the roles list of the "cma-server" client under resource_access and
 * makes a ROLE_ authority from each role. extractCmaRoles reads the cma_authorities claim from a
 * JWT or from an OIDC user authority and converts each entry to a CmaRole with Jackson. A missing
 * claim yields an empty collection, as does one that is not a collection.
 */
package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.server.security.jwt.AuthBadAuthority;
import com.wellerix.migration.cma.master.server.security.jwt.CmaRole;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.core.oidc.user.OidcUserAuthority;
import org.springframework.security.oauth2.jwt.Jwt;

/**
 * Utility class for parsing JWT
 */
public class JwtUtils {

  private static final String CMA_AUTHORITIES = "cma_authorities";

  private JwtUtils() {
  }

  /**
   * Parse client roles from the user info 'resource_access' claim
   */
  public static Collection<GrantedAuthority> extractClientRoles(OidcUserInfo userInfo) {
    // The outer map is copied into a HashMap before delegating; a null claim passes through as
    // null and yields an empty list.
    Map<String, Map<String, List<String>>> resourceAccess = userInfo.getClaim("resource_access");
    return extractClientRoles(resourceAccess == null ? null : new HashMap<>(resourceAccess));
  }

  public static Collection<GrantedAuthority> extractClientRoles(Map<String, Map<String, List<String>>> resourceAccess) {
    if (resourceAccess == null) {
      return Collections.emptyList();
    }
    // Only the "cma-server" client entry is consulted; roles granted to other clients are ignored.
    Map<String, List<String>> clientAccess = resourceAccess.get("cma-server");
    if (clientAccess != null) { // cma-server client exists, use cma client roles
      List<String> roles = clientAccess.get("roles");
      // Dashes become underscores and the text is uppercased with Locale.ROOT, so "cma-admin"
      // becomes "ROLE_CMA_ADMIN" whatever the default locale; a missing roles list gives an empty
      // list.
      return Optional.ofNullable(roles).orElse(Collections.emptyList())
          .stream()
          .map(role -> new SimpleGrantedAuthority("ROLE_" + role.replace("-", "_").toUpperCase(Locale.ROOT)))
          .collect(Collectors.toList());
    }
    // the cma-server client is not found, no client roles
    return Collections.emptySet();
  }

  /**
   * Extract Cma roles from {@link Jwt#getClaims()} .
   */
  @SuppressWarnings("unchecked")
  public static Collection<GrantedAuthority> extractCmaRoles(Jwt jwt, ObjectMapper objectMapper) {
    var attr = jwt.getClaim(CMA_AUTHORITIES);
    // Claims of any other shape, such as a single string or a map, are not converted and give an
    // empty list.
    if (attr instanceof Collection<?> cmaAuthorities) {
      return extractCmaGrantedAuthorities(cmaAuthorities, objectMapper);
    }
    return Collections.emptyList();
  }

  /**
   * Extract Cma roles from {@link OidcUserAuthority#getIdToken()} and {@link OidcUserAuthority#getUserInfo()}.
   */
  @SuppressWarnings("unchecked")
  public static Collection<GrantedAuthority> extractCmaRoles(OidcUserAuthority oidcUserAuthority, ObjectMapper objectMapper) {
    var attr = oidcUserAuthority.getAttributes().get(CMA_AUTHORITIES);
    if (attr instanceof Collection<?> cmaAuthorities) {
      return extractCmaGrantedAuthorities(cmaAuthorities, objectMapper);
    }
    return Collections.emptyList();
  }

  private static Collection<GrantedAuthority> extractCmaGrantedAuthorities(Collection<?> cmaAuthorities, ObjectMapper objectMapper) {
    if (null == cmaAuthorities) {
      throw new IllegalArgumentException("cmaAuthorities cannot be null");
    }

    // Null entries are dropped before mapping, and collecting into a set merges entries whose
    // CmaRole values are equal.
    return cmaAuthorities.stream()
        // filter out nulls
        .filter(Objects::nonNull)
        // map object to the CmaRole instance
        .map(cmaAuthority -> {
          // convertValue signals mapping failure with IllegalArgumentException; rethrowing as
          // AuthBadAuthority makes one malformed entry fail the whole conversion instead of being
          // skipped.
          try {
            return objectMapper.convertValue(cmaAuthority, CmaRole.class);
          } catch (IllegalArgumentException e) {
            // reject authorities that cannot be parsed
            throw new AuthBadAuthority("Authority token cannot be parsed: "+ cmaAuthority);
          }
        })
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
  }

}
