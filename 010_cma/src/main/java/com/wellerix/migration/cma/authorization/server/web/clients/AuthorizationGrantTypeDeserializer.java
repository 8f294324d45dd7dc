/*
 * Jackson deserializer that reads the JSON value as a string and wraps it in a Spring Security
 * AuthorizationGrantType, with no check against known grant types, so a value such as "custom" is
 * accepted as it stands.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.springframework.security.oauth2.core.AuthorizationGrantType;

public class AuthorizationGrantTypeDeserializer extends JsonDeserializer<AuthorizationGrantType> {
    @Override
    public AuthorizationGrantType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String grantTypeString = p.readValueAs(String.class);
        return new AuthorizationGrantType(grantTypeString);
    }
}
