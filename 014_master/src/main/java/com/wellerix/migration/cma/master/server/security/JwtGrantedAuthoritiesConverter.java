/*
 * Adapts JwtUtils.extractCmaRoles to Spring's Converter interface, so JwtAuthenticationConverter
 * derives each token's authorities from its cma_authorities claim and maps each entry with the
 * injected ObjectMapper.
 */
package com.wellerix.migration.cma.master.server.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;

/**
 * JWT extract authorities converter
 */
public class JwtGrantedAuthoritiesConverter implements Converter<Jwt, Collection<GrantedAuthority>> {

  private final ObjectMapper objectMapper;

  public JwtGrantedAuthoritiesConverter(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  @Override
  public Collection<GrantedAuthority> convert(Jwt jwt) {
    return JwtUtils.extractCmaRoles(jwt, objectMapper);
  }
}
