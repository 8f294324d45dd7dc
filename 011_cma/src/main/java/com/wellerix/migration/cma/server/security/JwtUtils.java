/*
 * Extracts application roles from the resource_access claim of either an OIDC user-info response
 * or a JWT. Both entry points copy the claim into a new map and pass it to one shared method that
 * does the conversion.
 */
package com.wellerix.migration.cma.server.security;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.jwt.Jwt;

public class JwtUtils {

  public static Collection<GrantedAuthority> extractClientRoles(OidcUserInfo userInfo) {
    Map<String, Map<String, List<String>>> resourceAccess = userInfo.getClaim("resource_access");
    // A missing claim is passed on as null, which the map overload turns into an empty list.
    return extractClientRoles(resourceAccess == null ? null : new HashMap<>(resourceAccess));
  }

  public static Collection<GrantedAuthority> extractClientRoles(Jwt jwt) {
    Map<String, Map<String, List<String>>> resourceAccess = jwt.getClaim("resource_access");
    return extractClientRoles(resourceAccess == null ? null : new HashMap<>(resourceAccess));
  }

  /**
   * Reads resource_access → cma-server → roles. For example, role "cma-admin" becomes
   * "ROLE_CMA_ADMIN". Case conversion is independent of the default locale.
   */
  public static Collection<GrantedAuthority> extractClientRoles(Map<String, Map<String, List<String>>> resourceAccess) {
    // The empty results differ in type. A missing claim gives an empty list, a claim without the
    // cma-server entry gives an empty set, and an entry without roles gives an empty list. Callers
    // should rely only on Collection.
    if (resourceAccess == null) {
      return Collections.emptyList();
    }

    Map<String, List<String>> clientAccess = resourceAccess.get("cma-server");
    if (clientAccess != null) {
      List<String> roles = clientAccess.get("roles"); // Extract roles list

      return Optional.ofNullable(roles)
          .orElse(Collections.emptyList()).stream()
          .map(role -> new SimpleGrantedAuthority("ROLE_" + role.replace("-", "_").toUpperCase(Locale.ROOT)))
          .collect(Collectors.toList());
    }

    return Collections.emptySet();
  }
}
