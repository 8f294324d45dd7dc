package com.wellerix.migration.cma.authorization.server.repositories;

import com.wellerix.migration.cma.authorization.server.entities.Policy;

import java.util.Set;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.ListCrudRepository;

public interface PolicyRepository extends ListCrudRepository<Policy, String> {

    /**
     * Names of the policies on resources of the given type (auth, server or agent).
     */
    @Query("SELECT P.NAME FROM POLICY P JOIN RESOURCE R ON R.NAME = P.RESOURCE_NAME WHERE R.TYPE = :resourceType")
    Set<String> findPoliciesByResourceType(String resourceType);
}
