package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyResource;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Each query JOIN FETCHes the owning policy, so callers can read policy fields without extra
 * queries. The cluster filter goes through that policy.
 */
public interface RangerPolicyResourceRepository extends JpaRepository<RangerPolicyResource, Long> {

    /**
     * Find all resource rows matching exact values for a given cluster and resource type.
     */
    @Query("SELECT r FROM RangerPolicyResource r JOIN FETCH r.policy p " +
           "WHERE p.sourceClusterId = :clusterId " +
           "AND r.resourceType = :resourceType " +
           "AND r.resourceValue IN :values")
    List<RangerPolicyResource> findByClusterAndTypeAndValues(
            @Param("clusterId") ClusterPK clusterId,
            @Param("resourceType") String resourceType,
            @Param("values") Collection<String> values);

    /**
     * Find all resource rows with is_recursive=true for a given cluster and resource type.
     */
    @Query("SELECT r FROM RangerPolicyResource r JOIN FETCH r.policy p " +
           "WHERE p.sourceClusterId = :clusterId " +
           "AND r.resourceType = :resourceType " +
           "AND r.isRecursive = true")
    List<RangerPolicyResource> findRecursiveByClusterAndType(
            @Param("clusterId") ClusterPK clusterId,
            @Param("resourceType") String resourceType);

    /**
     * Find all resource rows with wildcard patterns (* or ?) for a given cluster and resource type.
     */
    @Query("SELECT r FROM RangerPolicyResource r JOIN FETCH r.policy p " +
           "WHERE p.sourceClusterId = :clusterId " +
           "AND r.resourceType = :resourceType " +
           "AND (r.resourceValue LIKE '%*%' OR r.resourceValue LIKE '%?%')")
    List<RangerPolicyResource> findWildcardByClusterAndType(
            @Param("clusterId") ClusterPK clusterId,
            @Param("resourceType") String resourceType);
}
