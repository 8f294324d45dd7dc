package com.wellerix.migration.cma.commons.core.repositories;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Data fragment behind ExtendedJpaRepository: every repository that extends it gets this
 * refresh.
 */
public class ExtendedJpaRepositoryImpl<T> implements ExtendedJpaRepository<T> {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Re-reads the entity's state from the database, dropping unsaved changes.
     */
    @Override
    @Transactional
    public void refresh(T entity) {
        entityManager.refresh(entity);
    }
}
