/*
 * Adds one refresh(entity) operation for repositories of entity type T.
 */
package com.wellerix.migration.cma.commons.core.repositories;

public interface ExtendedJpaRepository<T> {

    void refresh(T entity);
}
