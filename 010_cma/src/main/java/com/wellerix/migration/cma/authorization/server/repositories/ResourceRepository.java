/*
 * CRUD storage for Resource aggregates keyed by name, saved together with their scope rows.
 */
package com.wellerix.migration.cma.authorization.server.repositories;

import com.wellerix.migration.cma.authorization.server.entities.Resource;

import org.springframework.data.repository.ListCrudRepository;

public interface ResourceRepository extends ListCrudRepository<Resource, String> {
}
