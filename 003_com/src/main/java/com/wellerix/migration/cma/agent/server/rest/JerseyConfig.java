package com.wellerix.migration.cma.agent.server.rest;

import com.wellerix.migration.cma.agent.server.swagger.CmaOpenApiResource;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.ext.Provider;

import java.util.Objects;
import java.util.stream.Collectors;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * The agent's JAX-RS application under /api: every {@code @Path} resource and {@code @Provider} of
 * the agent's own packages, the JSON provider, multipart support and the OpenAPI document of the
 * agent's resources.
 */
@Component
@ApplicationPath("/api")
public class JerseyConfig extends ResourceConfig {

    public JerseyConfig() {
        scan("com.wellerix.migration.cma.agent");

        register(JacksonJsonProvider.class);
        register(CmaOpenApiResource.class);
        register(MultiPartFeature.class);

        property("jersey.config.beanValidation.enableOutputValidationErrorEntity.server", true);
    }

    /**
     * Only classes annotated with {@code @Provider} or {@code @Path} are picked up, each once.
     */
    private void scan(String basePackage) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        registerClasses(scanner.findCandidateComponents(basePackage).stream()
                .map(beanDefinition -> ClassUtils.resolveClassName(
                        Objects.requireNonNull(beanDefinition.getBeanClassName()),
                        getClassLoader()))
                .collect(Collectors.toSet()));
    }
}
