/*
 * Spring Data repository for CmaUser entities keyed by Long; findByUsername returns empty when no
 * row matches.
 */
package com.wellerix.migration.cma.agent.server.users;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CmaUserRepository extends JpaRepository<CmaUser, Long> {

	Optional<CmaUser> findByUsername(String username);
}
