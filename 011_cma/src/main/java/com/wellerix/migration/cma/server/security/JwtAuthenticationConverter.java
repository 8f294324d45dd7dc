/*
 * Turns a decoded JWT into authorities by reading its client roles through JwtUtils. It is plugged
 * in as the granted-authorities step of Spring's JWT authentication converter.
 */
package com.wellerix.migration.cma.server.security;

import java.util.Collection;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;

public class JwtAuthenticationConverter implements Converter<Jwt, Collection<GrantedAuthority>> {

  @Override
  public Collection<GrantedAuthority> convert(Jwt jwt) {
    return JwtUtils.extractClientRoles(jwt);
  }
}
