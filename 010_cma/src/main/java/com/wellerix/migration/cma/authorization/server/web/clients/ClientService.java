/*
 * Manages OAuth2 registered clients for the authorization server. It seeds a gateway-facing
 * default client and an agent client from configuration, and it serves list, create, update,
 * secret-change and delete operations. Each client is saved through JdbcRegisteredClientRepository
 * with its secret hashed by the PasswordEncoder, and the plain secret is written to the
 * VaultProvider under a path built from the client id. Seeding compares the stored client with
 * configuration and rewrites it only on a mismatch, so createDefaultClients can run repeatedly.
 * Create and update refuse a second client carrying the agent scope, and agent seeding fails if
 * more than one already exists.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.wellerix.migration.cma.authorization.server.AgentClientProperties;
import com.wellerix.migration.cma.authorization.server.AuthorizationServerProperties;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.oauth2.core.oidc.OidcScopes;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.settings.TokenSettings;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClientService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientService.class);

    static final String DEFAULT_CMA_OAUTH2_URI = "%s/login/oauth2/code/cma-auth";
    static final String DEFAULT_CMA_AUTH_URI = "%s/authorized";
    static final String DEFAULT_CMA_LOGOUT_URI = "%s/oauth2/authorization/cma-auth";
    /**
     * Per-client vault path; a client id of portal maps to clients/portal/secret, where the secret
     * sits under CLIENT_SECRET_KEY.
     */
    static final String CLIENT_SECRET_VAULT_PATH_TEMPLATE = "clients/%s/secret";
    static final String CLIENT_SECRET_KEY = "clientSecret";

    private final JdbcRegisteredClientRepository registeredClientRepository;
    private final AuthorizationServerProperties authorizationServerProperties;
    private final AgentClientProperties agentClientProperties;
    private final PasswordEncoder passwordEncoder;
    private final VaultProvider vaultProvider;
    /**
     * When false, a missing agent secret makes agent seeding log and skip instead of throwing.
     */
    private final boolean grpcAuthEnabled;
    private final Duration accessTokenTimeout;
    private final Duration refreshTokenTimeout;

    /**
     * Spring converts the duration texts, such as 5m, into Duration values; the gRPC flag defaults
     * to true.
     */
    public ClientService(JdbcRegisteredClientRepository registeredClientRepository,
                         AuthorizationServerProperties authorizationServerProperties,
                         AgentClientProperties agentClientProperties,
                         PasswordEncoder passwordEncoder,
                         VaultProvider vaultProvider,
                         @Value("${cma.grpc.auth.enabled:true}") boolean grpcAuthEnabled,
                         @Value("${cma.auth.token.access-token-timeout:5m}") Duration accessTokenTimeout,
                         @Value("${cma.auth.token.refresh-token-timeout:60m}") Duration refreshTokenTimeout) {
        this.registeredClientRepository = registeredClientRepository;
        this.authorizationServerProperties = authorizationServerProperties;
        this.agentClientProperties = agentClientProperties;
        this.passwordEncoder = passwordEncoder;
        this.vaultProvider = vaultProvider;
        this.grpcAuthEnabled = grpcAuthEnabled;
        this.accessTokenTimeout = accessTokenTimeout;
        this.refreshTokenTimeout = refreshTokenTimeout;
    }

    /**
     * Both clients are seeded in one transaction, so a runtime exception from the agent step also
     * rolls back the default client's database changes.
     */
    @Transactional
    public void createDefaultClients() {
        Integer gatewayPort = authorizationServerProperties.getGateway().getPort();
        String gatewayProtocol = authorizationServerProperties.getGateway().getProtocol();
        String gatewayHost = authorizationServerProperties.getGateway().getHost();
        String gatewayUri = "%s://%s:%d".formatted(gatewayProtocol, gatewayHost, gatewayPort);

        upsertDefaultClient(
                authorizationServerProperties.getCmaClient().getId(),
                authorizationServerProperties.getCmaClient().getSecret(),
                gatewayUri);
        upsertAgentClient(agentClientProperties.getClientId(), agentClientProperties.getClientSecret());
    }

    /**
     * Keeps the default client's secret, redirect URIs, post-logout URI and token settings in line
     * with configuration; grant types, authentication methods and scopes are set only when the
     * client is first created.
     */
    private void upsertDefaultClient(String clientId, String clientSecret, String gatewayUri) {
        RegisteredClient existingClient = registeredClientRepository.findByClientId(clientId);
        String expectedOAuth2Uri = DEFAULT_CMA_OAUTH2_URI.formatted(gatewayUri);
        String expectedAuthUri = DEFAULT_CMA_AUTH_URI.formatted(gatewayUri);
        String expectedLogoutUri = DEFAULT_CMA_LOGOUT_URI.formatted(gatewayUri);

        // Any single mismatch triggers a rewrite. The secret is checked with matches because the
        // stored value is a hash, and the URIs are compared as sets, so their order does not
        // matter. A null client short-circuits the chain before any getter runs.
        boolean needsUpdate = existingClient == null ||
                !passwordEncoder.matches(clientSecret, existingClient.getClientSecret()) ||
                !existingClient.getRedirectUris().equals(Set.of(expectedOAuth2Uri, expectedAuthUri)) ||
                !existingClient.getPostLogoutRedirectUris().equals(Set.of(expectedLogoutUri)) ||
                !existingClient.getTokenSettings().isReuseRefreshTokens() ||
                !accessTokenTimeout.equals(existingClient.getTokenSettings().getAccessTokenTimeToLive()) ||
                !refreshTokenTimeout.equals(existingClient.getTokenSettings().getRefreshTokenTimeToLive());

        // When everything already matches, neither the database nor the vault is written.
        if (!needsUpdate) {
            return;
        }

        // Reusing the stored row id makes save replace the existing record instead of inserting a
        // second row; the secret is hashed again on every rewrite.
        RegisteredClient.Builder defaultClientBuilder = RegisteredClient
                .withId(existingClient == null ? UUID.randomUUID().toString() : existingClient.getId())
                .clientId(clientId)
                .clientSecret(passwordEncoder.encode(clientSecret))
                .redirectUri(DEFAULT_CMA_OAUTH2_URI.formatted(gatewayUri))
                .redirectUri(DEFAULT_CMA_AUTH_URI.formatted(gatewayUri))
                .postLogoutRedirectUri(DEFAULT_CMA_LOGOUT_URI.formatted(gatewayUri));

        // A new client gets the fixed set of methods, grants and scopes, while an existing one
        // keeps its own, so values changed through the API survive reseeding.
        if (existingClient == null) {
            defaultClientBuilder
                    .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                    .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_POST)
                    .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
                    .authorizationGrantType(AuthorizationGrantType.REFRESH_TOKEN)
                    .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                    .scope(OidcScopes.OPENID).scope(OidcScopes.PROFILE)
                    .tokenSettings(TokenSettings.builder()
                            .accessTokenTimeToLive(accessTokenTimeout)
                            .refreshTokenTimeToLive(refreshTokenTimeout)
                            .reuseRefreshTokens(true)
                            .build());
        } else {
            existingClient.getClientAuthenticationMethods().forEach(defaultClientBuilder::clientAuthenticationMethod);
            existingClient.getAuthorizationGrantTypes().forEach(defaultClientBuilder::authorizationGrantType);
            existingClient.getScopes().forEach(defaultClientBuilder::scope);
            defaultClientBuilder.clientIdIssuedAt(existingClient.getClientIdIssuedAt());
            defaultClientBuilder.clientSecretExpiresAt(existingClient.getClientSecretExpiresAt());
            // Starts from the stored token settings so that keys not managed here are kept, then
            // overrides the three managed values.
            defaultClientBuilder.tokenSettings(
                    TokenSettings.withSettings(existingClient.getTokenSettings().getSettings())
                            .accessTokenTimeToLive(accessTokenTimeout)
                            .refreshTokenTimeToLive(refreshTokenTimeout)
                            .reuseRefreshTokens(true)
                            .build());
            defaultClientBuilder.clientSettings(existingClient.getClientSettings());
        }
        // The plain secret is sent to the vault only after the hashed client has been saved.
        registeredClientRepository.save(defaultClientBuilder.build());
        storeClientSecret(clientId, clientSecret);
    }

    /**
     * Asserts that no agent OAuth2 client is already registered with the {@code cma.agent} scope,
     * excluding the client identified by {@code excludeId}.
     */
    private void assertNoAgentClientExists(String excludeId) {
        // Loads every client and filters in memory; a null excludeId excludes nothing, while an id
        // lets an update ignore the client being changed.
        List<RegisteredClient> agentClients = registeredClientRepository.findAll().stream()
                .filter(c -> c.getScopes().contains(CmaScopes.AGENT.scope))
                .filter(c -> excludeId == null || !c.getId().equals(excludeId))
                .toList();
        // Only the first conflicting client id is named in the message.
        if (!agentClients.isEmpty()) {
            throw new IllegalStateException("An OAuth2 client with scope '" + CmaScopes.AGENT.scope +
                    "' already exists: '" + agentClients.get(0).getClientId() + "'. Only one agent client is allowed.");
        }
    }

    /**
     * Finds the existing agent OAuth2 client (any client whose scopes contain {@code cma.agent}).
     * Returns {@code null} if no such client exists.
     */
    private RegisteredClient findAgentClient() {
        List<RegisteredClient> agentClients = registeredClientRepository.findAll().stream()
                .filter(c -> c.getScopes().contains(CmaScopes.AGENT.scope))
                .toList();
        // With two or more matches it throws and lists every matching client id instead of
        // choosing one.
        if (agentClients.size() > 1) {
            throw new IllegalStateException("Multiple OAuth2 clients with scope '" + CmaScopes.AGENT.scope +
                    "' found: " + agentClients.stream().map(RegisteredClient::getClientId).toList() +
                    ". Only one agent client is allowed.");
        }
        return agentClients.isEmpty() ? null : agentClients.get(0);
    }

    /**
     * The agent client is found by its scope, not by its client id, so changing the configured
     * client-id replaces the old registration instead of adding a second agent client.
     */
    private void upsertAgentClient(String clientId, String clientSecret) {
        // A null or blank secret is tolerated only when gRPC auth is disabled; otherwise seeding
        // throws.
        if (clientSecret == null || clientSecret.isBlank()) {
            if (!grpcAuthEnabled) {
                LOGGER.info("gRPC auth is disabled — skipping agent OAuth2 client registration (cma.agent.client-secret not set)");
                return;
            }
            throw new IllegalStateException(
                    "CMA Agent client secret must be set when gRPC auth is enabled (cma.agent.client-secret)");
        }

        RegisteredClient existingAgentClient = findAgentClient();

        // If the configured client-id changed, remove the old client so we can create the new one
        if (existingAgentClient != null && !existingAgentClient.getClientId().equals(clientId)) {
            LOGGER.info("Agent client-id changed from '{}' to '{}', replacing registration",
                    existingAgentClient.getClientId(), clientId);
            // Both the row and the old vault secret are removed, and the null reset makes the code
            // below create the client with a fresh id.
            registeredClientRepository.deleteById(existingAgentClient.getId());
            vaultProvider.deleteSecret(CLIENT_SECRET_VAULT_PATH_TEMPLATE.formatted(existingAgentClient.getClientId()));
            existingAgentClient = null;
        }

        // Only the secret is compared, so scopes, grants and methods on an existing agent client
        // do not trigger a rewrite.
        boolean needsUpdate = existingAgentClient == null ||
                !passwordEncoder.matches(clientSecret, existingAgentClient.getClientSecret());

        if (!needsUpdate) {
            return;
        }

        // A rewrite sets the agent client to basic authentication, the client-credentials grant
        // and the agent scope, and drops any other values it held.
        RegisteredClient.Builder agentClientBuilder = RegisteredClient
                .withId(existingAgentClient == null ? UUID.randomUUID().toString() : existingAgentClient.getId())
                .clientId(clientId)
                .clientSecret(passwordEncoder.encode(clientSecret))
                .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                .scope(CmaScopes.AGENT.scope);

        registeredClientRepository.save(agentClientBuilder.build());
        storeClientSecret(clientId, clientSecret);
    }

    @Transactional
    public List<RegisteredClient> getClients() {
        return registeredClientRepository.findAll();
    }

    @Transactional
    public RegisteredClient createClient(CreateClientRequest request) {
        // Client ids are unique, so a duplicate is rejected before any scope check or write.
        if (registeredClientRepository.findByClientId(request.getClientId()) != null) {
            throw new ClientAlreadyExistsException(request.getClientId());
        }
        // The agent-scope limit is checked only when the request asks for that scope; null scopes
        // skip the check.
        if (request.getScopes() != null && request.getScopes().contains(CmaScopes.AGENT.scope)) {
            assertNoAgentClientExists(null);
        }
        // The database receives the hash and the vault receives the plain secret.
        RegisteredClient created = upsertRegisteredClient(
                UUID.randomUUID().toString(), request, passwordEncoder.encode(request.getClientSecret()));
        storeClientSecret(request.getClientId(), request.getClientSecret());
        return created;
    }

    @Transactional
    public RegisteredClient updateClient(String id, UpdateClientRequest request) {
        RegisteredClient existingClient = registeredClientRepository.findById(id);
        if (existingClient == null) {
            throw new ClientNotFoundException(id);
        }
        // The request carries the client id, but it must equal the stored one; renaming is
        // refused.
        if (!existingClient.getClientId().equals(request.getClientId())) {
            throw new IllegalArgumentException("Client id cannot be changed. Expected '" +
                    existingClient.getClientId() + "'.");
        }
        String agentScope = CmaScopes.AGENT.scope;
        // The agent check runs only when the scope is being added, so a client that already holds
        // it keeps it without a lookup.
        if (request.getScopes() != null &&
                request.getScopes().contains(agentScope) &&
                !existingClient.getScopes().contains(agentScope)) {
            assertNoAgentClientExists(id);
        }
        // The stored hash is passed through unchanged, so the secret is kept and the vault is not
        // touched; the rebuilt client holds only what the request carries plus the builder's
        // defaults.
        return upsertRegisteredClient(id, request, existingClient.getClientSecret());
    }

    @Transactional
    public RegisteredClient changeSecretClient(String id, ChangeSecretClientRequest request) {
        RegisteredClient existingClient = registeredClientRepository.findById(id);
        if (existingClient == null) {
            throw new ClientNotFoundException(id);
        } else if (!passwordEncoder.matches(request.getOldClientSecret(), existingClient.getClientSecret())) {
            throw new InvalidCurrentSecretException();
        } else if (passwordEncoder.matches(request.getNewClientSecret(), existingClient.getClientSecret())) {
            throw new ClientSecretSameAsOldException();
        }
        // Every other stored attribute is copied, so only the secret hash differs after save.
        RegisteredClient.Builder clientToCreateBuilder = RegisteredClient
                .withId(id)
                .clientId(existingClient.getClientId())
                .clientSecret(passwordEncoder.encode(request.getNewClientSecret()))
                .clientSettings(existingClient.getClientSettings())
                .tokenSettings(existingClient.getTokenSettings());
        existingClient.getAuthorizationGrantTypes().forEach(clientToCreateBuilder::authorizationGrantType);
        existingClient.getClientAuthenticationMethods().forEach(clientToCreateBuilder::clientAuthenticationMethod);
        existingClient.getScopes().forEach(clientToCreateBuilder::scope);
        existingClient.getRedirectUris().forEach(clientToCreateBuilder::redirectUri);
        existingClient.getPostLogoutRedirectUris().forEach(clientToCreateBuilder::postLogoutRedirectUri);

        RegisteredClient clientToCreate = clientToCreateBuilder.build();
        registeredClientRepository.save(clientToCreate);
        storeClientSecret(existingClient.getClientId(), request.getNewClientSecret());
        // Reads the row back so the caller gets what the database now holds.
        return registeredClientRepository.findById(id);
    }

    /**
     * Create and update share this step: it builds a client from the request with the given id and
     * an already-hashed secret, saves it and reads it back. Optional collections are added only
     * when present.
     */
    private RegisteredClient upsertRegisteredClient(
            String id, UpdateClientRequest request, String encodedSecret) {
        RegisteredClient.Builder clientToCreateBuilder = RegisteredClient
                .withId(id)
                .clientId(request.getClientId())
                .clientSecret(encodedSecret);
        request.getAuthorizationGrantTypes().forEach(clientToCreateBuilder::authorizationGrantType);

        if (request.getClientAuthenticationMethods() != null) {
            request.getClientAuthenticationMethods().forEach(clientToCreateBuilder::clientAuthenticationMethod);
        }

        if (request.getScopes() != null) {
            request.getScopes().forEach(clientToCreateBuilder::scope);
        }

        if (request.getRedirectUris() != null) {
            request.getRedirectUris().forEach(clientToCreateBuilder::redirectUri);
        }

        if (request.getPostLogoutRedirectUris() != null) {
            request.getPostLogoutRedirectUris().forEach(clientToCreateBuilder::postLogoutRedirectUri);
        }

        RegisteredClient clientToCreate = clientToCreateBuilder.build();
        registeredClientRepository.save(clientToCreate);
        return registeredClientRepository.findById(id);
    }

    @Transactional
    public void deleteClient(String id) {
        // The lookup serves both the not-found case and the client id needed for the vault path.
        RegisteredClient client = registeredClientRepository.findById(id);
        if (client == null) {
            throw new ClientNotFoundException(id);
        }
        int numOfDeletedClients;
        // Anything other than exactly one deleted row is reported, and the vault secret is removed
        // only after the row delete succeeds.
        if ((numOfDeletedClients = registeredClientRepository.deleteById(id)) != 1) {
            throw new ClientDeleteException(numOfDeletedClients);
        }
        vaultProvider.deleteSecret(CLIENT_SECRET_VAULT_PATH_TEMPLATE.formatted(client.getClientId()));
    }

    /**
     * Patches the vault entry if it exists and writes a new one otherwise, storing the plain
     * secret under CLIENT_SECRET_KEY.
     */
    private void storeClientSecret(String clientId, String plainTextSecret) {
        String path = CLIENT_SECRET_VAULT_PATH_TEMPLATE.formatted(clientId);
        if (vaultProvider.exists(path)) {
            vaultProvider.patchSecret(path, Map.of(CLIENT_SECRET_KEY, plainTextSecret));
        } else {
            vaultProvider.writeSecret(path, Map.of(CLIENT_SECRET_KEY, plainTextSecret));
        }
    }
}
