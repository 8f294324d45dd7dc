/*
 * Spring Data JPA repository giving CRUD access to ClusterCommandType rows keyed by their String
 * id.
 */
package com.wellerix.migration.cma.core.commands.types;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandType;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CommandTypeRepository extends JpaRepository<ClusterCommandType, String> {

}
