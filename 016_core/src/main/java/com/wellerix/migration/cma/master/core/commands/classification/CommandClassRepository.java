/*
 * Spring Data JPA repository for ClusterCommandClass entities, keyed by their String ID, with no
 * custom queries.
 */
package com.wellerix.migration.cma.master.core.commands.classification;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CommandClassRepository extends JpaRepository<ClusterCommandClass, String> {
}
