/*
 * Every method reaches the same ConcurrentHashMap, kept in the WebSession attributes under one
 * fixed key and created on first use by getOrCreate, so even loading leaves an empty map in the
 * session. On save, the state that identifies an entry comes from the authorization request
 * itself, but on load and remove it comes from the current request's "state" query parameter. Load
 * only reads, while remove takes the entry out, so each state can be consumed once.
 */
package com.wellerix.migration.cma.gateway.server.openid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.oauth2.client.web.server.ServerAuthorizationRequestRepository;
import org.springframework.security.oauth2.core.endpoint.OAuth2AuthorizationRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Stores multiple OAuth2 authorization requests per session, keyed by the
 * {@code state} parameter. This allows login flows from multiple browser tabs
 * (or a SPA opening multiple popups) to complete independently.
 *
 * <p>On callback, the {@code state} query parameter is used to look up and
 * remove the matching authorization request, preserving the OAuth2
 * state/CSRF verification.</p>
 */
public class MultiStateAuthorizationRequestRepository
        implements ServerAuthorizationRequestRepository<OAuth2AuthorizationRequest> {

    private static final String SESSION_ATTRIBUTE =
            MultiStateAuthorizationRequestRepository.class.getName() + ".AUTHORIZATION_REQUESTS";

    @Override
    public Mono<OAuth2AuthorizationRequest> loadAuthorizationRequest(ServerWebExchange exchange) {
        // Without a state parameter, such as on a request that is not an authorization callback,
        // nothing is looked up and the session is not touched.
        final String state = exchange.getRequest().getQueryParams().getFirst("state");
        if (state == null) {
            return Mono.empty();
        }
        // An unknown or already removed state yields an empty Mono rather than an error.
        return getRequests(exchange)
                .mapNotNull(requests -> requests.get(state));
    }

    @Override
    public Mono<Void> saveAuthorizationRequest(OAuth2AuthorizationRequest authorizationRequest,
                                                ServerWebExchange exchange) {
        // A null request means clear, and that removes only the entry named by this request's
        // state parameter, not every stored request.
        if (authorizationRequest == null) {
            return removeAuthorizationRequest(exchange).then();
        }
        return exchange.getSession().flatMap(session -> {
            final Map<String, OAuth2AuthorizationRequest> requests = getOrCreate(session.getAttributes());
            // A second request with the same state replaces the first.
            requests.put(authorizationRequest.getState(), authorizationRequest);
            return Mono.empty();
        });
    }

    @Override
    public Mono<OAuth2AuthorizationRequest> removeAuthorizationRequest(ServerWebExchange exchange) {
        final String state = exchange.getRequest().getQueryParams().getFirst("state");
        if (state == null) {
            return Mono.empty();
        }
        return exchange.getSession().flatMap(session -> {
            final Map<String, OAuth2AuthorizationRequest> requests = getOrCreate(session.getAttributes());
            final OAuth2AuthorizationRequest removed = requests.remove(state);
            return Mono.justOrEmpty(removed);
        });
    }

    private Mono<Map<String, OAuth2AuthorizationRequest>> getRequests(ServerWebExchange exchange) {
        return exchange.getSession().map(session -> getOrCreate(session.getAttributes()));
    }

    @SuppressWarnings("unchecked")
    private Map<String, OAuth2AuthorizationRequest> getOrCreate(Map<String, Object> attributes) {
        return (Map<String, OAuth2AuthorizationRequest>) attributes.computeIfAbsent(
                SESSION_ATTRIBUTE, k -> new ConcurrentHashMap<String, OAuth2AuthorizationRequest>());
    }
}
