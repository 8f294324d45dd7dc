/*
 * Spring Data JPA repository for source types keyed by SourceTypeId; the derived finders list all
 * rows ordered by name, or fetch the rows whose type is in a given list.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.domain.sources.SourceType;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceTypeRepository extends JpaRepository<SourceType, SourceTypeId> {

  List<SourceType> findAllByOrderByName();

  List<SourceType> findAllByTypeIsIn(List<SourceTypeId> types);
}
