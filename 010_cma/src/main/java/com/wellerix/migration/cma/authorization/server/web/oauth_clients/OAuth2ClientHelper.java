/*
 * Maps stored OAuth2Client rows to two API shapes. One is a flat view of the stored settings; the
 * other adds the choices listed in the provider's discovery document. That document is kept on the
 * row as a JSON string. readMetadata parses it and stringList pulls string lists out of it, and
 * OAuth2ClientService also uses both when it builds login registrations and prefills providers
 * from discovery.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Static conversions of {@link OAuth2Client} entities to their API views.
 */
public class OAuth2ClientHelper {

  /**
   * Shared by every call; it is built with Jackson defaults and is not changed afterwards.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private OAuth2ClientHelper() {
  }

  public static List<OAuth2ClientView> toOAuth2Clients(List<OAuth2Client> oauth2Clients) {
    // Keeps the input order; Stream.toList makes the result unmodifiable.
    return oauth2Clients.stream().map(OAuth2ClientHelper::toOAuth2ClientView).toList();
  }

  public static OAuth2ClientView toOAuth2ClientView(OAuth2Client oauth2Client) {
    return OAuth2ClientView.builder()
        .registrationId(oauth2Client.getRegistrationId())
        .clientId(oauth2Client.getClientId())
        .clientName(oauth2Client.getClientName())
        .clientAuthenticationMethod(oauth2Client.getClientAuthenticationMethod())
        .authorizationGrantType(oauth2Client.getAuthorizationGrantType())
        .redirectUri(oauth2Client.getRedirectUri())
        .scopes(oauth2Client.getScopes())
        .authorizationUri(oauth2Client.getAuthorizationUri())
        .tokenUri(oauth2Client.getTokenUri())
        .jwkSetUri(oauth2Client.getJwkSetUri())
        .issuerUri(oauth2Client.getIssuerUri())
        .userInfoUri(oauth2Client.getUserInfoUri())
        .userInfoAuthenticationMethod(oauth2Client.getUserInfoAuthenticationMethod())
        .userNameAttributeName(oauth2Client.getUserNameAttributeName())
        .build();
  }

  /**
   * The choices a provider offers (authentication methods, grant types, claims usable as user name)
   * come from the discovery document kept in the configuration metadata.
   */
  public static OAuth2ServerConfigurationView toOAuth2ServerConfigurationView(OAuth2Client oauth2Client) {
    // A blank metadata column yields an empty map, so each list taken from it below becomes empty
    // instead of failing.
    Map<String, Object> metadata = readMetadata(oauth2Client.getConfigurationMetadata());
    // Scopes are stored comma-joined and split here without trimming, so "openid, profile" yields
    // "openid" and " profile"; a blank value yields an empty list.
    return OAuth2ServerConfigurationView.builder()
        .registrationId(oauth2Client.getRegistrationId())
        .clientAuthenticationMethods(stringList(metadata.get("token_endpoint_auth_methods_supported")))
        .authorizationGrantTypes(stringList(metadata.get("grant_types_supported")))
        .clientName(oauth2Client.getClientName())
        .redirectUri(oauth2Client.getRedirectUri())
        .scopes(StringUtils.isBlank(oauth2Client.getScopes())
            ? Collections.emptyList()
            : Arrays.asList(oauth2Client.getScopes().split(",")))
        .authorizationUri(oauth2Client.getAuthorizationUri())
        .tokenUri(oauth2Client.getTokenUri())
        .jwkSetUri(oauth2Client.getJwkSetUri())
        .issuerUri(oauth2Client.getIssuerUri())
        .userInfoUri(oauth2Client.getUserInfoUri())
        .userInfoAuthenticationMethod(oauth2Client.getUserInfoAuthenticationMethod())
        .userNameAttributeName(oauth2Client.getUserNameAttributeName())
        .userNameAttributeNames(stringList(metadata.get("claims_supported")))
        .build();
  }

  /**
   * Parses the stored JSON object into a map. Malformed JSON becomes an IllegalStateException;
   * during the registration load in OAuth2ClientService that exception is caught per row and the
   * row is skipped.
   */
  static Map<String, Object> readMetadata(String configurationMetadata) {
    if (StringUtils.isBlank(configurationMetadata)) {
      return Collections.emptyMap();
    }
    try {
      return OBJECT_MAPPER.readValue(configurationMetadata, new TypeReference<>() {});
    } catch (JsonProcessingException e) {
      throw new IllegalStateException("Invalid OAuth2 client configuration metadata", e);
    }
  }

  /**
   * Only a value parsed as a List is accepted. Each element is turned into text by String.valueOf,
   * so a null element becomes "null" and a number its decimal form. Any other value, including a
   * missing key, gives an empty list.
   */
  static List<String> stringList(Object value) {
    if (value instanceof List<?> list) {
      return list.stream().map(String::valueOf).toList();
    }
    return Collections.emptyList();
  }
}
