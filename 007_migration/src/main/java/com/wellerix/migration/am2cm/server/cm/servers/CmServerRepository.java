/*
 * Spring Data access to CmServer rows, plus a lookup of the first server linked to an Ambari
 * server id.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CmServerRepository extends JpaRepository<CmServer, Long> {

    Optional<CmServer> findFirstByAmbariServerId(Long ambariServerId);

}
