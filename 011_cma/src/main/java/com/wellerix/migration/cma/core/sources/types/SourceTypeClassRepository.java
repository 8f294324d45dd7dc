/*
 * Spring Data JPA repository for source type classes keyed by class ID; the derived finder returns
 * every row sorted ascending by name.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.domain.sources.SourceTypeClass;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceTypeClassRepository  extends JpaRepository<SourceTypeClass, SourceTypeClassId> {

  List<SourceTypeClass> findAllByOrderByName();
}
