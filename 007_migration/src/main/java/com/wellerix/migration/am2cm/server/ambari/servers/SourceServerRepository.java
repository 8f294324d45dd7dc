/*
 * Spring Data JPA repository for SourceServer rows keyed by Long id; getTopByOrderByIdDesc returns
 * the row with the highest id, or empty when none exist.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceServerRepository extends JpaRepository<SourceServer, Long> {

    Optional<SourceServer> getTopByOrderByIdDesc();
}
