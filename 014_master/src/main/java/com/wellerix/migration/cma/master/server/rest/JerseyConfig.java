/*
 * Configures the Jersey application served under /api. It registers every class in the master's
 * package tree that carries a JAX-RS @Path or @Provider annotation, and it adds JSON, OpenAPI and
 * multipart support. It then adds the REST resources contributed by loaded extensions. All of this
 * happens in the constructor, so the set of resources is fixed once this bean is created.
 */
package com.wellerix.migration.cma.master.server.rest;

import com.wellerix.migration.cma.extensions.loader.ExtensionRestResourceRegistrar;
import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;
import com.wellerix.migration.cma.master.extension.ExtensionRegistry;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.ext.Provider;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

@Component
@ApplicationPath("/api")
@Slf4j
public class JerseyConfig extends ResourceConfig {

    public JerseyConfig(ExtensionRegistry extensionRegistry) {
        // Scan only the master's own packages
        scan("com.wellerix.migration.cma.master");

        register(JacksonJsonProvider.class);
        register(OpenApiResource.class);
        register(MultiPartFeature.class);

        // Lets Jersey put bean validation errors into the response entity.
        property("jersey.config.beanValidation.enableOutputValidationErrorEntity.server", true);

        // Register resources from loaded extensions
        Collection<CmaMasterExtension> extensions = extensionRegistry.getAll();
        // Each callback supplies a class and a path, and building the resource with that path
        // mounts it there. Classes outside the scanned package are registered only through this
        // route or the explicit registrations above.
        ExtensionRestResourceRegistrar.registerAll(extensions, (cls, path) -> {
            registerResources(Resource.builder(cls).path(path).build());
            LOGGER.debug("Registered extension resource {} at {}",
                    cls.getSimpleName(), path);
        });
    }

    private void scan(String basePackage) {
        // Passing false turns off the default @Component filters, so only the two include filters
        // below select classes; that is how LoggingFilter, a @Provider in this tree, gets
        // registered.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        // Candidate names are resolved with the config's class loader, and collecting into a set
        // drops duplicates. A candidate without a class name makes construction fail through
        // requireNonNull.
        registerClasses(scanner.findCandidateComponents(basePackage).stream()
                .map(beanDefinition -> ClassUtils.resolveClassName(
                        Objects.requireNonNull(beanDefinition.getBeanClassName()),
                        getClassLoader()))
                .collect(Collectors.toSet()));
    }
}
