/*
 * Gives JAX-RS the Spring-injected ObjectMapper, so entity serialization uses that configured
 * mapper.
 */
package com.wellerix.migration.am2cm.server.core;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

/**
 * Context resolver that supplies the injected ObjectMapper to JAX-RS.
 */
@Component
@Provider
public class JacksonConfigurator implements ContextResolver<ObjectMapper> {

    private final ObjectMapper objectMapper;

    public JacksonConfigurator(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return objectMapper;
    }
}
