/*
 * Registers a JAX-RS context resolver backed by the Spring-managed ObjectMapper.
 */
package com.wellerix.migration.cma.master.server.configurations;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

/**
 * Supplies the application's ObjectMapper to JAX-RS.
 */
@Provider
@Component
public class JacksonConfigurator implements ContextResolver<ObjectMapper> {

    private final ObjectMapper objectMapper;

    public JacksonConfigurator(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ObjectMapper getContext(Class<?> type) {
        // The type argument is ignored; every class gets this same mapper.
        return objectMapper;
    }
}
