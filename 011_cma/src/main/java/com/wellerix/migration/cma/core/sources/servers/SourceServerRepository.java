/*
 * Spring Data JPA access to SourceServer rows keyed by a Long id.
 */
package com.wellerix.migration.cma.core.sources.servers;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceServerRepository extends JpaRepository<SourceServer, Long> {
    /**
     * Derived query that returns the row with the highest id, or empty when none exist.
     */
    Optional<SourceServer> getTopByOrderByIdDesc();

    Optional<SourceServer> findFirstByServerUrl(String url);
}
