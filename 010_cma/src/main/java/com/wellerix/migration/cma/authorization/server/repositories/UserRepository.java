/*
 * Stores User aggregates keyed by name, together with their role rows.
 */
package com.wellerix.migration.cma.authorization.server.repositories;

import com.wellerix.migration.cma.authorization.server.entities.User;

import java.util.Set;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.ListCrudRepository;

public interface UserRepository extends ListCrudRepository<User, String> {

    /**
     * Reads the USER_ROLE join table directly. A role with no users yields an empty set.
     */
    @Query("SELECT USER_NAME FROM USER_ROLE WHERE ROLE_NAME = :roleName")
    Set<String> findUserNamesByRoleName(String roleName);
}
