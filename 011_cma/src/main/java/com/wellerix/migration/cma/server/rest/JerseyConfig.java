package com.wellerix.migration.cma.server.rest;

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
 * The Jersey application of the server under /api: every resource (@Path) and provider
 * (@Provider) of the server's packages, the Jackson JSON provider and multipart support.
 */
@Component
@ApplicationPath("/api")
public class JerseyConfig extends ResourceConfig {

    private static final String BASE_PACKAGE = "com.wellerix.migration.cma";

    public JerseyConfig() {
        scan(BASE_PACKAGE);

        register(JacksonJsonProvider.class);
        register(MultiPartFeature.class);

        // Makes bean validation failures on the server side include the error entity in the
        // response.
        property("jersey.config.beanValidation.enableOutputValidationErrorEntity.server", true);
    }

    private void scan(String basePackage) {
        // Only classes annotated with @Provider or @Path are picked up; sub-resources without a
        // class-level @Path are reached through their parent resource.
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
