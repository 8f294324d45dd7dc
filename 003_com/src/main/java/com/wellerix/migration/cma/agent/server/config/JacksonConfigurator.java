/*
 * Hands the Spring-managed ObjectMapper to the JAX-RS runtime, so REST resources serialize with
 * that same Jackson configuration.
 */
package com.wellerix.migration.cma.agent.server.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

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
