package com.wellerix.migration.cma.master.server.configurations;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;

import jakarta.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Base class of every repository of the master (see {@link JpaConfig}). Besides the usual JPA
 * operations it implements {@link ExtendedJpaRepository#refresh}: the entity's state is reloaded
 * from the database into the current persistence context.
 */
public class ExtendedJpaRepositoryBase<T, ID> extends SimpleJpaRepository<T, ID> implements ExtendedJpaRepository<T> {

    private final EntityManager entityManager;

    public ExtendedJpaRepositoryBase(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityManager = entityManager;
    }

    @Override
    public void refresh(T entity) {
        entityManager.refresh(entity);
    }
}
