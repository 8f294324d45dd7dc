/*
 * Manages the external OIDC login providers. It creates, updates and deletes their rows, fetches a
 * provider's discovery document to prefill a new one, and rebuilds the in-memory registrations
 * that the login reads. Every write goes through applySettings, which copies a request onto the
 * entity and stores the client secret in the VaultProvider, leaving only a path:key reference on
 * the row. readClientSecret resolves that reference again when toClientRegistration turns a row
 * into a Spring ClientRegistration. The registrations object shared with the login changes only
 * inside saveOAuth2ClientConfigurations.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.AuthenticationMethod;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClient;

/**
 * External OIDC providers that users can log in with (federation). They are stored in the
 * oauth2_client table, their client secrets in the {@link VaultProvider} (the row keeps a
 * {@code <path>:<key>} reference). The login uses the registrations that
 * {@link #saveOAuth2ClientConfigurations()} loads at startup, so changes apply after a restart.
 */
@Service
public class OAuth2ClientService {

  private static final Logger LOGGER = LoggerFactory.getLogger(OAuth2ClientService.class);

  /**
   * Filled with the registration id: "partner" gives oauth2-clients/partner/secret.
   * storeClientSecret and deleteOAuth2Client both build the path from this template, so both
   * always address the same entry.
   */
  static final String CLIENT_SECRET_VAULT_PATH_TEMPLATE = "oauth2-clients/%s/secret";
  static final String CLIENT_SECRET_KEY = "clientSecret";
  static final String OIDC_DISCOVERY_PATH = "/.well-known/openid-configuration";
  /**
   * Spring Security expands {baseUrl} and {registrationId} when it sends the user to the provider,
   * so one literal serves every provider.
   */
  static final String DEFAULT_REDIRECT_URI = "{baseUrl}/login/oauth2/code/{registrationId}";
  /**
   * sub is the OIDC subject claim, which every ID token carries.
   */
  static final String DEFAULT_USER_NAME_ATTRIBUTE = "sub";

  private final OAuth2ClientRepository oauth2ClientRepository;
  private final VaultProvider vaultProvider;
  private final ObjectMapper objectMapper;
  private final RestClient restClient;
  private final OAuth2ClientRegistrations registrations;

  public OAuth2ClientService(OAuth2ClientRepository oauth2ClientRepository, VaultProvider vaultProvider,
                             OAuth2ClientRegistrations registrations, ObjectMapper objectMapper,
                             RestClient.Builder restClientBuilder) {
    this.oauth2ClientRepository = oauth2ClientRepository;
    this.vaultProvider = vaultProvider;
    this.registrations = registrations;
    this.objectMapper = objectMapper;
    this.restClient = restClientBuilder.build();
  }

  public List<OAuth2Client> getOAuth2Clients() {
    return oauth2ClientRepository.findAll();
  }

  @Transactional
  public OAuth2Client createOAuth2Client(CreateOAuth2ClientRequest request) {
    // Refuses an existing id so that a create never replaces a stored provider.
    if (oauth2ClientRepository.existsById(request.registrationId())) {
      throw new OAuth2ClientAlreadyExistsException(request.registrationId());
    }
    // Only the id is set here; applySettings fills every other column and stores the secret.
    OAuth2Client oauth2Client = OAuth2Client.builder().registrationId(request.registrationId()).build();
    return oauth2ClientRepository.save(applySettings(oauth2Client, request.settings()));
  }

  @Transactional
  public OAuth2Client updateOAuth2Client(String registrationId, UpdateOAuth2ClientRequest request) {
    // getOAuth2Client throws OAuth2ClientNotFoundException for an unknown id, so an update never
    // creates a row.
    return oauth2ClientRepository.save(applySettings(getOAuth2Client(registrationId), request));
  }

  @Transactional
  public void deleteOAuth2Client(String registrationId) {
    // Called only for its check: an unknown id fails with 404 before anything is deleted.
    getOAuth2Client(registrationId);
    oauth2ClientRepository.deleteById(registrationId);
    // The secret lives outside the row, so removing the row alone would leave it in the store.
    vaultProvider.deleteSecret(CLIENT_SECRET_VAULT_PATH_TEMPLATE.formatted(registrationId));
  }

  /**
   * Reads the provider's discovery document and returns an unsaved client prefilled from it; the
   * whole document is kept as configuration metadata.
   */
  public OAuth2Client loadOAuth2ServerConfiguration(LoadOAuth2ServerConfigurationRequest request) {
    // Only one trailing slash is dropped, so an issuer of x/ and one of x both give
    // x/.well-known/openid-configuration.
    String discoveryUri = StringUtils.removeEnd(request.issuerUri(), "/") + OIDC_DISCOVERY_PATH;
    Map<String, Object> metadata = restClient.get()
        .uri(discoveryUri)
        .retrieve()
        .body(new ParameterizedTypeReference<Map<String, Object>>() {});
    // A successful response with an empty body deserializes to null; error statuses have already
    // thrown from retrieve().body().
    if (metadata == null) {
      throw new IllegalStateException("Empty OIDC configuration at " + discoveryUri);
    }
    // client_secret_basic is chosen when it is listed or when nothing is listed; otherwise the
    // first listed method is used. For example, [private_key_jwt, client_secret_post] gives
    // private_key_jwt.
    List<String> authMethods = OAuth2ClientHelper.stringList(metadata.get("token_endpoint_auth_methods_supported"));
    try {
      // The registration id doubles as the client name, and no client id or secret is set, since
      // discovery doesn't provide them. Supported scopes are joined with commas into the stored
      // scope format, and the endpoint values come straight from the document.
      return OAuth2Client.builder()
          .registrationId(request.registrationId())
          .clientName(request.registrationId())
          .clientAuthenticationMethod(authMethods.isEmpty()
              || authMethods.contains(ClientAuthenticationMethod.CLIENT_SECRET_BASIC.getValue())
              ? ClientAuthenticationMethod.CLIENT_SECRET_BASIC.getValue()
              : authMethods.get(0))
          .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE.getValue())
          .redirectUri(DEFAULT_REDIRECT_URI)
          .scopes(String.join(",", OAuth2ClientHelper.stringList(metadata.get("scopes_supported"))))
          .authorizationUri((String) metadata.get("authorization_endpoint"))
          .tokenUri((String) metadata.get("token_endpoint"))
          .jwkSetUri((String) metadata.get("jwks_uri"))
          .issuerUri((String) metadata.get("issuer"))
          .userInfoUri((String) metadata.get("userinfo_endpoint"))
          .userInfoAuthenticationMethod(AuthenticationMethod.HEADER.getValue())
          .userNameAttributeName(DEFAULT_USER_NAME_ATTRIBUTE)
          .configurationMetadata(objectMapper.writeValueAsString(metadata))
          .build();
    } catch (JsonProcessingException e) {
      // writeValueAsString is the only call in the builder chain that declares this checked
      // exception.
      throw new IllegalStateException("Cannot keep the OIDC configuration of " + discoveryUri, e);
    }
  }

  public String getUserNameAttributeName(String registrationId) {
    return getOAuth2Client(registrationId).getUserNameAttributeName();
  }

  /**
   * Loads every stored provider as a client registration for the login. A provider that cannot be
   * turned into one is logged and left out, so one bad row does not stop the server.
   */
  public void saveOAuth2ClientConfigurations() {
    // The registrations are collected first and swapped in with one replaceAll, so the old set is
    // cleared only after every row has been tried.
    List<ClientRegistration> clientRegistrations = new ArrayList<>();
    for (OAuth2Client oauth2Client : oauth2ClientRepository.findAll()) {
      try {
        clientRegistrations.add(toClientRegistration(oauth2Client));
      } catch (RuntimeException e) {
        // Only the message is logged, not the stack trace. Cases that end up here include metadata
        // that is not valid JSON and a field that ClientRegistration.build() requires being empty.
        LOGGER.error("Skipping OAuth2 client '{}': {}", oauth2Client.getRegistrationId(), e.getMessage());
      }
    }
    // An empty repository still clears the old registrations, so after the last provider is
    // deleted this call removes it from the login.
    registrations.replaceAll(clientRegistrations);
    LOGGER.info("Loaded {} OAuth2 client registration(s)", clientRegistrations.size());
  }

  private OAuth2Client getOAuth2Client(String registrationId) {
    // An unknown id becomes OAuth2ClientNotFoundException, which its @ResponseStatus maps to 404.
    return oauth2ClientRepository.findById(registrationId)
        .orElseThrow(() -> new OAuth2ClientNotFoundException(registrationId));
  }

  /**
   * Copies the request onto the row; the secret goes to the credential store and the row keeps the
   * reference.
   */
  private OAuth2Client applySettings(OAuth2Client oauth2Client, UpdateOAuth2ClientRequest request) {
    oauth2Client.setClientId(request.clientId());
    oauth2Client.setClientName(request.clientName());
    // Both types are stored as their string values; a null from the request stays null, and
    // defaults are applied only when toClientRegistration reads the row.
    oauth2Client.setClientAuthenticationMethod(valueOf(request.clientAuthenticationMethod()));
    oauth2Client.setAuthorizationGrantType(valueOf(request.authorizationGrantType()));
    oauth2Client.setScopes(request.scopes());
    oauth2Client.setRedirectUri(request.redirectUri());
    oauth2Client.setAuthorizationUri(request.authorizationUri());
    oauth2Client.setTokenUri(request.tokenUri());
    oauth2Client.setJwkSetUri(request.jwkSetUri());
    oauth2Client.setIssuerUri(request.issuerUri());
    oauth2Client.setUserInfoUri(request.userInfoUri());
    oauth2Client.setUserInfoAuthenticationMethod(request.userInfoAuthenticationMethod());
    oauth2Client.setUserNameAttributeName(request.userNameAttributeName());
    // Runs on every create and update, so the secret is rewritten in the store even when
    // unchanged, and the row keeps only the returned reference. A null secret makes Map.of throw
    // NullPointerException.
    oauth2Client.setClientSecret(storeClientSecret(oauth2Client.getRegistrationId(), request.clientSecret()));
    return oauth2Client;
  }

  private ClientRegistration toClientRegistration(OAuth2Client oauth2Client) {
    // A null authentication method or grant type falls back to client_secret_basic or
    // authorization_code, the same defaults loadOAuth2ServerConfiguration proposes. Every other
    // field is passed through as stored.
    ClientRegistration.Builder builder = ClientRegistration.withRegistrationId(oauth2Client.getRegistrationId())
        .clientId(oauth2Client.getClientId())
        .clientSecret(readClientSecret(oauth2Client.getClientSecret()))
        .clientName(oauth2Client.getClientName())
        .clientAuthenticationMethod(new ClientAuthenticationMethod(Optional.ofNullable(
            oauth2Client.getClientAuthenticationMethod()).orElse(ClientAuthenticationMethod.CLIENT_SECRET_BASIC.getValue())))
        .authorizationGrantType(new AuthorizationGrantType(Optional.ofNullable(
            oauth2Client.getAuthorizationGrantType()).orElse(AuthorizationGrantType.AUTHORIZATION_CODE.getValue())))
        .redirectUri(oauth2Client.getRedirectUri())
        .authorizationUri(oauth2Client.getAuthorizationUri())
        .tokenUri(oauth2Client.getTokenUri())
        .jwkSetUri(oauth2Client.getJwkSetUri())
        .issuerUri(oauth2Client.getIssuerUri())
        .userInfoUri(oauth2Client.getUserInfoUri())
        .userInfoAuthenticationMethod(new AuthenticationMethod(oauth2Client.getUserInfoAuthenticationMethod()))
        .userNameAttributeName(oauth2Client.getUserNameAttributeName())
        .providerConfigurationMetadata(OAuth2ClientHelper.readMetadata(oauth2Client.getConfigurationMetadata()));
    // Here the scopes are split on commas and trimmed, so "openid, profile" becomes [openid,
    // profile]; when the column is blank, the builder's scope is left unset.
    if (StringUtils.isNotBlank(oauth2Client.getScopes())) {
      builder.scope(Arrays.stream(oauth2Client.getScopes().split(",")).map(String::trim).toList());
    }
    return builder.build();
  }

  /**
   * Writes the secret to the credential store and returns the {@code <path>:<key>} reference kept
   * on the row.
   */
  private String storeClientSecret(String registrationId, String clientSecret) {
    // For registration id "partner" the path is oauth2-clients/partner/secret. An existing path is
    // patched and a new one written, and the returned path is what the reference records; if the
    // store returns that path, the row gets "oauth2-clients/partner/secret:clientSecret".
    String path = CLIENT_SECRET_VAULT_PATH_TEMPLATE.formatted(registrationId);
    String secretPath = vaultProvider.exists(path)
        ? vaultProvider.patchSecret(path, Map.of(CLIENT_SECRET_KEY, clientSecret))
        : vaultProvider.writeSecret(path, Map.of(CLIENT_SECRET_KEY, clientSecret));
    return secretPath + ":" + CLIENT_SECRET_KEY;
  }

  private String readClientSecret(String reference) {
    // Splits at the last colon so the path itself may contain colons: "a:b/c:clientSecret" reads
    // key clientSecret at path "a:b/c". A value with no colon, or with one only at index 0, is
    // returned as it is, and so is null.
    int separator = reference == null ? -1 : reference.lastIndexOf(':');
    if (separator <= 0) {
      return reference;
    }
    // A missing path or a missing key yields null rather than an exception.
    Object secret = Optional.ofNullable(vaultProvider.readSecret(reference.substring(0, separator)))
        .orElse(Collections.emptyMap())
        .get(reference.substring(separator + 1));
    return secret == null ? null : secret.toString();
  }

  /**
   * Null passes through, so a request without a method leaves the column null.
   */
  private static String valueOf(ClientAuthenticationMethod method) {
    return method == null ? null : method.getValue();
  }

  private static String valueOf(AuthorizationGrantType grantType) {
    return grantType == null ? null : grantType.getValue();
  }
}
