/*
 * Spring Data JPA repository for Server rows whose query methods are derived from their names: the
 * highest-id server, or the first match by URL or host.
 */
package com.wellerix.migration.cma.master.core.servers;

import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ServerRepository extends JpaRepository<Server, Long> {

    Optional<Server> getTopByOrderByIdDesc();

    Optional<Server> findFirstByServerUrl(String serverUrl);

    Optional<Server> findFirstByHost(String host);
}
