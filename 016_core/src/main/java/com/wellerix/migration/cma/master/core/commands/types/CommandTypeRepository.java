/*
 * Spring Data JPA repository giving CRUD and query access to ClusterCommandType entities keyed by
 * their string id.
 */
package com.wellerix.migration.cma.master.core.commands.types;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CommandTypeRepository extends JpaRepository<ClusterCommandType, String> {
}
