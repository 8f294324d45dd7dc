/*
 * Spring Data JPA repository for command class entities keyed by String id, inheriting CRUD only.
 */
package com.wellerix.migration.cma.core.commands.classification;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandClass;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CommandClassRepository extends JpaRepository<ClusterCommandClass, String> {
}
