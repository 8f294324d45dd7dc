/*
 * Jackson deserializer that reads the JSON value as a string and wraps it unchanged in a Spring
 * Security ClientAuthenticationMethod, with no check against the predefined methods.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

public class ClientAuthenticationMethodDeserializer extends JsonDeserializer<ClientAuthenticationMethod> {
    @Override
    public ClientAuthenticationMethod deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return new ClientAuthenticationMethod(p.readValueAs(String.class));
    }
}
