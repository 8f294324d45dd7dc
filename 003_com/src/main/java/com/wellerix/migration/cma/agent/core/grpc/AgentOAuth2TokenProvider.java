/*
 * Fetches an OAuth2 access token for the agent from the Master's identity provider with a
 * client-credentials request and keeps it in memory until shortly before it expires. getToken
 * checks the cache without taking a lock and enters the synchronized refreshToken only when there
 * is no token or the token is inside the refresh window. refreshToken checks again under the lock,
 * so several threads that arrive together cause a single fetch. The client id and secret come from
 * the auth properties, the endpoint base comes from the master properties, and the HTTP call goes
 * through the injected RestTemplate.
 */
package com.wellerix.migration.cma.agent.core.grpc;

import java.time.Instant;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Agent-side OAuth2 token provider. Calls the Master's IdentityProvider token endpoint
 * via client_credentials grant and caches the resulting token until it is near expiry.
 *
 * <p>Enabled when {@code cma.grpc.auth.enabled=true} (the default). Uses
 * {@link RestTemplate} for the token endpoint call.
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "cma.grpc.auth.enabled", matchIfMissing = true, havingValue = "true")
public class AgentOAuth2TokenProvider {

    /**
     * Margin taken off the expiry. For example, a token with expires_in 3600 fetched at time T is
     * replaced by the first call made after T+3570.
     */
    private static final int REFRESH_BEFORE_EXPIRY_SECONDS = 30;

    private final AgentAuthProperties authProperties;
    private final AgentMasterProperties masterProperties;
    private final RestTemplate restTemplate;

    /**
     * Both fields are volatile so that a token and expiry written inside the lock are seen by
     * other threads' unlocked reads in getToken. EPOCH means the first check already treats the
     * token as expired.
     */
    private volatile String cachedToken;
    private volatile Instant tokenExpiry = Instant.EPOCH;

    public AgentOAuth2TokenProvider(AgentAuthProperties authProperties,
                                    AgentMasterProperties masterProperties,
                                    RestTemplate restTemplate) {
        this.authProperties = authProperties;
        this.masterProperties = masterProperties;
        this.restTemplate = restTemplate;
    }

    /**
     * Returns a cached access token, refreshing it if it has expired or will expire
     * within {@value REFRESH_BEFORE_EXPIRY_SECONDS} seconds.
     */
    public String getToken() {
        // Either condition sends the caller into refreshToken: a missing token or a current time
        // past expiry minus the margin. Threads that lose the race for the lock return the token
        // the winner stored.
        if (cachedToken == null || Instant.now().isAfter(tokenExpiry.minusSeconds(REFRESH_BEFORE_EXPIRY_SECONDS))) {
            refreshToken();
        }
        return cachedToken;
    }

    private synchronized void refreshToken() {
        // Double-check after acquiring lock
        if (cachedToken != null && Instant.now().isBefore(tokenExpiry.minusSeconds(REFRESH_BEFORE_EXPIRY_SECONDS))) {
            return;
        }

        log.debug("Fetching new OAuth2 token from {}", masterProperties.getIdpUri());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The client credentials go in an HTTP Basic Authorization header; the form body carries
        // only the grant type and scope.
        headers.setBasicAuth(authProperties.getClientId(), authProperties.getClientSecret());

        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("grant_type", "client_credentials");
        body.add("scope", "cma.agent");

        // The JSON reply is read into a raw Map, which is why the unchecked suppression is needed.
        @SuppressWarnings("unchecked")
        Map<String, Object> response = restTemplate.postForObject(
            masterProperties.getIdpUri() + "/oauth2/token",
            new HttpEntity<>(body, headers),
            Map.class
        );

        // Each of these checks throws before the fields are assigned, so a bad reply leaves the
        // earlier cache as it was and the next getToken call tries the fetch again.
        if (response == null) {
            throw new IllegalStateException("OAuth2 token endpoint returned null response");
        }
        String token = (String) response.get("access_token");
        if (token == null) {
            throw new IllegalStateException("OAuth2 token endpoint response missing 'access_token' field");
        }
        Object expiresInRaw = response.get("expires_in");
        if (expiresInRaw == null) {
            throw new IllegalStateException("OAuth2 token endpoint response missing 'expires_in' field");
        }
        // expires_in is read through Number so that whichever numeric type the JSON mapping
        // produces is accepted.
        int expiresIn = ((Number) expiresInRaw).intValue();

        this.cachedToken = token;
        // The expiry is measured from when the reply is handled, not from when the request was
        // sent.
        this.tokenExpiry = Instant.now().plusSeconds(expiresIn);
        log.debug("OAuth2 token acquired, expires in {}s", expiresIn);
    }
}
