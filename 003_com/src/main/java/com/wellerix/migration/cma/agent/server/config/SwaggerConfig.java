/*
 * Registers a SwaggerUiConfigParameters bean built from SpringDoc's bound Swagger UI properties,
 * so the UI parameters start from whatever the application configuration sets.
 */
package com.wellerix.migration.cma.agent.server.config;

import org.springdoc.core.properties.SwaggerUiConfigParameters;
import org.springdoc.core.properties.SwaggerUiConfigProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration for the SpringDoc Swagger UI.
 */
@Configuration
public class SwaggerConfig {

    /**
     * Spring supplies the SwaggerUiConfigProperties bean as the argument when it creates this
     * bean.
     */
    @Bean
    SwaggerUiConfigParameters swaggerUiConfigParameters(SwaggerUiConfigProperties swaggerUiConfigProperties) {
        return new SwaggerUiConfigParameters(swaggerUiConfigProperties);
    }
}
