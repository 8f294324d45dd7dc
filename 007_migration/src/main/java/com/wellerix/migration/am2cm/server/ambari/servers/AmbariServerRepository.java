/*
 * Spring Data repository keyed by Long id; getTopByOrderByIdDesc yields the highest-id server, if
 * any.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AmbariServerRepository extends JpaRepository<AmbariServer, Long> {

    Optional<AmbariServer> getTopByOrderByIdDesc();
}
