package com.wellerix.migration.cma.agent.server.config;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers {@link JavaTimeModule} as a Jackson module bean so that {@code java.time}
 * types such as {@link java.time.Instant} can be serialized and deserialized.
 */
@Configuration
public class ObjectMapperConfig {

    /**
     * Spring Boot registers Module beans with its auto-configured ObjectMapper, which
     * JacksonConfigurator then exposes to JAX-RS.
     */
    @Bean
    public Module javaTimeModule() {
        return new JavaTimeModule();
    }
}
