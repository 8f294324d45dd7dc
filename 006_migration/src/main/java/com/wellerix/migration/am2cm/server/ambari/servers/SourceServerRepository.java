/*
 * Spring Data repository for source servers keyed by a Long id, with two single-result queries
 * derived from method names.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceServerRepository extends JpaRepository<SourceServer, Long> {

  /**
   * Returns the server with the highest id, or empty when the table has no rows.
   */
  Optional<SourceServer> getTopByOrderByIdDesc();

  /**
   * Returns the first server whose URL matches exactly, or empty if none does.
   */
  public Optional<SourceServer> findFirstByServerUrl(String serverUrl);
}
