/*
 * Adds a refresh operation for an entity to repositories that implement it.
 */
package com.wellerix.migration.am2cm.server.core.repositories;

public interface ExtendedJpaRepository<T> {
  void refresh(T t);
}
