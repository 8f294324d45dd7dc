/*
 * Spring Data JPA repository for Target entities, keyed by the composite TargetPK of server and
 * cluster id.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TargetRepository extends JpaRepository<Target, TargetPK> {

}
