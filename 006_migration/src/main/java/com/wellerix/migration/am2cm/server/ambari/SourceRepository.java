/*
 * Spring Data JPA repository for Source entities keyed by the composite SourcePK, adding no
 * queries of its own.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceRepository extends JpaRepository<Source, SourcePK> {

}
