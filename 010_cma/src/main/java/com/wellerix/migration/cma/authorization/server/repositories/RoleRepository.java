/*
 * Stores Role aggregates keyed by name and looks up the roles that reference a policy.
 */
package com.wellerix.migration.cma.authorization.server.repositories;

import com.wellerix.migration.cma.authorization.server.entities.Role;

import java.util.Set;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.ListCrudRepository;

/**
 * ListCrudRepository returns Lists rather than Iterables from its find-all methods.
 */
public interface RoleRepository extends ListCrudRepository<Role, String> {

    /**
     * Names of the roles that hold the policy.
     */
    @Query("SELECT ROLE_NAME FROM ROLE_POLICY WHERE POLICY_NAME = :policyName")
    Set<String> findRoleNameByPolicyName(String policyName);
}
