package com.wellerix.migration.cma.master.commons.core.repositories;

/**
 * Adds a refresh operation that repository interfaces can inherit alongside their JPA methods.
 */
public interface ExtendedJpaRepository<T> {

    /**
     * Refresh the given entity from the persistent store.
     */
    void refresh(T entity);
}
