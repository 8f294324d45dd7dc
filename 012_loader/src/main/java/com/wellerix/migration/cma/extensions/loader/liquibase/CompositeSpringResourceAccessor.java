package com.wellerix.migration.cma.extensions.loader.liquibase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import liquibase.integration.spring.SpringResourceAccessor;
import liquibase.resource.Resource;
import liquibase.resource.ResourceAccessor;

import org.springframework.core.io.ResourceLoader;

/**
 * A composite SpringResourceAccessor that searches Spring's ResourceLoader first,
 * then the TCCL's ClassLoaderResourceAccessor as a fallback.
 *
 * This allows Liquibase to find changelog files in both Spring's standard locations
 * (classpath:, file:, etc.) and extension-provided changelogs via the TCCL.
 */
public class CompositeSpringResourceAccessor extends SpringResourceAccessor {

    private final ResourceAccessor springAccessor;
    private final ResourceAccessor tcclAccessor;

    public CompositeSpringResourceAccessor(ResourceLoader resourceLoader,
                                            ResourceAccessor springAccessor,
                                            ResourceAccessor tcclAccessor) {
        // The super constructor is required. Its own lookups are replaced by the overrides below,
        // but its close still runs.
        super(resourceLoader);
        this.springAccessor = springAccessor;
        this.tcclAccessor = tcclAccessor;
    }

    @Override
    public List<Resource> getAll(String path) throws IOException {
        // Try Spring's accessor first (handles classpath:*, file:, etc.)
        List<Resource> results = springAccessor.getAll(path);
        // The first accessor with any hit wins and results are not merged. A path found by both
        // returns only Spring's resources.
        if (results != null && !results.isEmpty()) {
            return results;
        }
        // Fall back to TCCL accessor (handles plain relative paths from extension JARs)
        results = tcclAccessor.getAll(path);
        if (results != null && !results.isEmpty()) {
            return results;
        }
        // Never returns null. A path neither accessor finds gives an empty list.
        return List.of();
    }

    @Override
    public List<Resource> search(String path, boolean recursive) throws IOException {
        // Try Spring's accessor first, then fall back to the TCCL accessor
        List<Resource> results = springAccessor.search(path, recursive);
        if (results != null && !results.isEmpty()) {
            return results;
        }
        results = tcclAccessor.search(path, recursive);
        if (results != null && !results.isEmpty()) {
            return results;
        }
        return List.of();
    }

    @Override
    public List<String> describeLocations() {
        List<String> locations = new ArrayList<>();
        // Spring's locations are listed first, matching lookup order.
        locations.addAll(springAccessor.describeLocations());
        locations.addAll(tcclAccessor.describeLocations());
        return locations;
    }

    @Override
    public void close() throws Exception {
        // Closed in lookup order. An exception here skips closing the TCCL accessor and super.
        springAccessor.close();
        tcclAccessor.close();
        super.close();
    }
}
