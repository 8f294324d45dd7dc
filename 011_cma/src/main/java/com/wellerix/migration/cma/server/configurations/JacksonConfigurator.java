/*
 * JAX-RS asks this resolver for a mapper per type. Because the type argument is ignored, every
 * type gets the same injected mapper with its settings.
 */
package com.wellerix.migration.cma.server.configurations;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

// Hands the Spring-managed ObjectMapper to JAX-RS resources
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
