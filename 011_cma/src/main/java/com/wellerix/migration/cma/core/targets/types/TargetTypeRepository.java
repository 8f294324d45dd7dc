/*
 * Spring Data JPA repository for target types keyed by their id enum, with derived queries that
 * list every stored type sorted by name or only those whose type is in a given list.
 */
package com.wellerix.migration.cma.core.targets.types;

import com.wellerix.migration.cma.commons.domain.targets.TargetType;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TargetTypeRepository extends JpaRepository<TargetType, TargetTypeId> {

    List<TargetType> findAllByOrderByName();

    List<TargetType> findAllByTypeIsIn(final List<TargetTypeId> types);
}
