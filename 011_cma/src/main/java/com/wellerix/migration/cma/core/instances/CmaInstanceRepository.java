/*
 * Spring Data JPA repository for CmaInstance rows keyed by a string id; the finders get their
 * queries from their method names and return an empty Optional when no row matches.
 */
package com.wellerix.migration.cma.core.instances;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstance;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CmaInstanceRepository extends JpaRepository<CmaInstance, String> {

    Optional<CmaInstance> findByInstanceType(CmaInstanceType cmaInstanceType);

    Optional<CmaInstance> findByManagedServerUrl(String managedServerUrl);
}
