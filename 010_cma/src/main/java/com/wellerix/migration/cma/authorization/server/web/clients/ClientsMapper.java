/*
 * Turns registered clients into ClientView objects for the API, one client at a time. Each client
 * is built field by field: grant types and authentication methods become their string values, URI
 * and scope collections are copied into sets, and both settings maps are serialized with the
 * caller's ObjectMapper.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;

/**
 * Maps registered clients to their API view. The secret is never copied; timestamps become ISO
 * strings and the client and token settings JSON strings.
 */
public class ClientsMapper {

    /**
     * Private constructor, because the class has only static helpers.
     */
    private ClientsMapper() {
    }

    /**
     * Keeps list order. One failing client aborts the whole list with the exception thrown by
     * toClientView.
     */
    public static List<ClientView> toClientsView(List<RegisteredClient> clients, ObjectMapper objectMapper) {
        return clients.stream().map(client -> toClientView(client, objectMapper)).toList();
    }

    /**
     * Grant types and authentication methods become their string values; for example, the
     * authorization code grant type becomes "authorization_code".
     */
    public static ClientView toClientView(RegisteredClient client, ObjectMapper objectMapper) {
        try {
            return ClientView.builder()
                    .id(client.getId())
                    .clientId(client.getClientId())
                    .clientIdIssuedAt(toText(client.getClientIdIssuedAt()))
                    .clientSecretExpiresAt(toText(client.getClientSecretExpiresAt()))
                    .clientName(client.getClientName())
                    .clientAuthenticationMethods(client.getClientAuthenticationMethods().stream()
                            .map(ClientAuthenticationMethod::getValue).collect(Collectors.toSet()))
                    .authorizationGrantTypes(client.getAuthorizationGrantTypes().stream()
                            .map(AuthorizationGrantType::getValue).collect(Collectors.toSet()))
                    .redirectUris(Set.copyOf(client.getRedirectUris()))
                    .postLogoutRedirectUris(Set.copyOf(client.getPostLogoutRedirectUris()))
                    .scopes(Set.copyOf(client.getScopes()))
                    .clientSettings(objectMapper.writeValueAsString(client.getClientSettings().getSettings()))
                    .tokenSettings(objectMapper.writeValueAsString(client.getTokenSettings().getSettings()))
                    .build();
        } catch (JsonProcessingException e) {
            // A settings map that cannot be serialized becomes an unchecked mapping exception.
            throw new ClientJsonMappingException(e);
        }
    }

    /**
     * Gives ISO-8601 text in UTC, ending in Z. Null stays null, because both timestamps are
     * optional on a registered client.
     */
    private static String toText(Instant instant) {
        return instant == null ? null : instant.toString();
    }
}
