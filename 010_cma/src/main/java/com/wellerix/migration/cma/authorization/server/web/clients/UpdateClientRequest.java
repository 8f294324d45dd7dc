/*
 * Request body for updating a registered client, checked by Jakarta Bean Validation: field
 * constraints check each collection and element, and the class-level constraint requires at least
 * one redirect URI whenever the authorization code grant is present. Grant types and
 * authentication methods are turned into Spring objects by element deserializers.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.wellerix.migration.cma.authorization.server.web.clients.validation.AuthorizationCodeGrantTypeConstraint;
import com.wellerix.migration.cma.authorization.server.web.clients.validation.AuthorizationGrantTypeConstraint;
import com.wellerix.migration.cma.authorization.server.web.clients.validation.ClientAuthenticationMethodConstraint;
import com.wellerix.migration.cma.authorization.server.web.clients.validation.ScopesConstraint;
import com.wellerix.migration.cma.authorization.server.web.clients.validation.UrisConstraint;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

/**
 * Passes when grant types are null; fails for a null request.
 */
@EqualsAndHashCode
@SuperBuilder
@AuthorizationCodeGrantTypeConstraint
@NoArgsConstructor
@Data
@ToString
public class UpdateClientRequest {
    @NotBlank(message = "Client id is mandatory")
    private String clientId;

    /**
     * Each element must be one of six allowed grant values, and a null element fails.
     */
    @JsonDeserialize(contentUsing = AuthorizationGrantTypeDeserializer.class)
    @NotEmpty(message = "Authorization grant types cannot be empty")
    private Set<@AuthorizationGrantTypeConstraint AuthorizationGrantType> authorizationGrantTypes;

    /**
     * Null or empty passes; otherwise each scope must be a standard OIDC scope or the agent scope.
     */
    @ScopesConstraint
    private Set<String> scopes;

    /**
     * Null or empty passes here; each element must be one of seven allowed methods.
     */
    @JsonDeserialize(contentUsing = ClientAuthenticationMethodDeserializer.class)
    private Set<@ClientAuthenticationMethodConstraint ClientAuthenticationMethod> clientAuthenticationMethods;

    @UrisConstraint
    private Set<String> redirectUris;

    /**
     * Uses the same URI rule, but the authorization code check does not require it.
     */
    @UrisConstraint
    private Set<String> postLogoutRedirectUris;
}
