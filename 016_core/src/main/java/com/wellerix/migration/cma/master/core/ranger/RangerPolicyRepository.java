/*
 * Spring Data JPA queries that read, count and delete Ranger policies scoped to one source
 * cluster. Most queries take the cluster key, and some add a service name, service type, policy
 * type or label ID filter. Entity graphs choose which associations come back in the same query:
 * policy items with their grants and resources for export-style reads, plus label versions and
 * labels for the paged Explorer views. The label-filtered queries count a label assignment only
 * when its version equals the label's latest version. The delete methods let a caller clear a
 * cluster fully or keep a given set of IDs.
 */
package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerServiceType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface RangerPolicyRepository extends JpaRepository<RangerPolicy, Long> {

    /**
     * No entity graph is set here, so associations load according to the entity's own fetch
     * settings.
     */
    List<RangerPolicy> findAllBySourceClusterId(ClusterPK sourceClusterId);

    /**
     * The explicit query with DISTINCT returns each policy once even though fetching the items,
     * grants and resources collections multiplies the joined rows.
     */
    @EntityGraph(attributePaths = {"policyItems", "policyItems.grants", "resources"})
    @Query("SELECT DISTINCT p FROM RangerPolicy p WHERE p.sourceClusterId = :sourceClusterId")
    List<RangerPolicy> findAllBySourceClusterIdEager(@Param("sourceClusterId") ClusterPK sourceClusterId);

    /**
     * Paged Explorer view that eagerly loads label versions and their labels.
     */
    @EntityGraph(attributePaths = {"policyItems", "policyItems.grants", "resources", "labelVersions", "labelVersions.label"})
    Page<RangerPolicy> findAllBySourceClusterId(ClusterPK sourceClusterId, Pageable pageable);

    /**
     * Paged by-service Explorer view (no label filter) that eagerly loads
     * label versions and their labels.
     */
    @EntityGraph(attributePaths = {"policyItems", "policyItems.grants", "resources", "labelVersions", "labelVersions.label"})
    Page<RangerPolicy> findAllBySourceClusterIdAndServiceName(ClusterPK sourceClusterId, String serviceName, Pageable pageable);

    /**
     * This overload is told apart from the paged one only by the missing Pageable. It returns
     * every policy of the service, with items, grants and resources but without labels.
     */
    @EntityGraph(attributePaths = {"policyItems", "policyItems.grants", "resources"})
    List<RangerPolicy> findAllBySourceClusterIdAndServiceName(ClusterPK sourceClusterId, String serviceName);

    /**
     * Plain derived finder that matches both the cluster and the service type exactly.
     */
    List<RangerPolicy> findAllBySourceClusterIdAndServiceType(ClusterPK sourceClusterId, RangerServiceType serviceType);

    List<RangerPolicy> findAllBySourceClusterIdAndPolicyType(ClusterPK sourceClusterId, RangerPolicyType policyType);

    /**
     * Both filters must match, so this returns the intersection of the two single-filter finders.
     */
    List<RangerPolicy> findAllBySourceClusterIdAndServiceTypeAndPolicyType(
            ClusterPK sourceClusterId, RangerServiceType serviceType, RangerPolicyType policyType);

    /**
     * Filtering on the cluster as well as the ID means an ID that belongs to another cluster
     * yields an empty Optional.
     */
    Optional<RangerPolicy> findByIdAndSourceClusterId(Long id, ClusterPK sourceClusterId);

    /**
     * Each service name appears once, however many policies the cluster holds for it.
     */
    @Query("SELECT DISTINCT p.serviceName FROM RangerPolicy p WHERE p.sourceClusterId = :sourceClusterId")
    List<String> findDistinctServiceNamesBySourceClusterId(@Param("sourceClusterId") ClusterPK sourceClusterId);

    @Query("SELECT DISTINCT p.serviceType FROM RangerPolicy p WHERE p.sourceClusterId = :sourceClusterId")
    List<RangerServiceType> findDistinctServiceTypesBySourceClusterId(@Param("sourceClusterId") ClusterPK sourceClusterId);

    /**
     * Fetch RangerPolicy entities by their IDs
     */
    List<RangerPolicy> findAllByIdIn(List<Long> ids);

    /**
     * Same ID filter as findAllByIdIn, but items, grants and resources are fetched in the same
     * query.
     */
    @EntityGraph(attributePaths = {"policyItems", "policyItems.grants", "resources"})
    @Query("SELECT p FROM RangerPolicy p WHERE p.id IN :ids")
    List<RangerPolicy> findAllByIdInEager(@Param("ids") List<Long> ids);

    /**
     * The join on Label keeps an assignment only when its labelVersionNo equals the label's
     * latestVersionNo. DISTINCT stops a policy that matches two labels from appearing twice.
     */
    @EntityGraph(attributePaths = {"policyItems", "policyItems.grants", "resources", "labelVersions", "labelVersions.label"})
    @Query("""
            SELECT DISTINCT p FROM RangerPolicy p
            JOIN RangerPolicyLabels rpl ON rpl.rangerPolicyId = p.id
            JOIN Label l ON l.id = rpl.labelId AND l.latestVersionNo = rpl.labelVersionNo
            WHERE p.sourceClusterId = :sourceClusterId
              AND p.serviceName = :serviceName
              AND rpl.labelId IN (:labelIds)
            """)
    Page<RangerPolicy> findAllBySourceClusterIdAndServiceNameAndLabels(
            @Param("sourceClusterId") ClusterPK sourceClusterId,
            @Param("serviceName") String serviceName,
            @Param("labelIds") List<Integer> labelIds,
            Pageable pageable);

    /**
     * Discovered services that have policies assigned to at least one of the given label IDs.
     */
    @Query("""
            SELECT DISTINCT p.serviceName FROM RangerPolicy p
            JOIN RangerPolicyLabels rpl ON rpl.rangerPolicyId = p.id
            JOIN Label l ON l.id = rpl.labelId AND l.latestVersionNo = rpl.labelVersionNo
            WHERE p.sourceClusterId = :sourceClusterId
              AND rpl.labelId IN (:labelIds)
            """)
    List<String> findDistinctServiceNamesBySourceClusterIdAndLabels(
            @Param("sourceClusterId") ClusterPK sourceClusterId,
            @Param("labelIds") List<Integer> labelIds);

    /**
     * Each service name and type pair becomes one row whose count is its number of policies, so
     * three hive policies give a count of 3. Plain COUNT is enough because no join multiplies the
     * rows, unlike the labelled variant that needs COUNT(DISTINCT p).
     */
    @Query("""
            SELECT new com.wellerix.migration.cma.master.core.ranger.RangerServiceInfo(
              p.serviceName, p.serviceType, COUNT(p))
            FROM RangerPolicy p
            WHERE p.sourceClusterId = :sourceClusterId
            GROUP BY p.serviceName, p.serviceType
            """)
    List<RangerServiceInfo> findServiceInfoBySourceClusterId(@Param("sourceClusterId") ClusterPK sourceClusterId);

    /**
     * Discovered Ranger services with policy counts, restricted to policies
     * assigned to one of the given label IDs.
     */
    @Query("""
            SELECT new com.wellerix.migration.cma.master.core.ranger.RangerServiceInfo(
              p.serviceName, p.serviceType, COUNT(DISTINCT p))
            FROM RangerPolicy p
            JOIN RangerPolicyLabels rpl ON rpl.rangerPolicyId = p.id
            JOIN Label l ON l.id = rpl.labelId AND l.latestVersionNo = rpl.labelVersionNo
            WHERE p.sourceClusterId = :sourceClusterId
              AND rpl.labelId IN (:labelIds)
            GROUP BY p.serviceName, p.serviceType
            """)
    List<RangerServiceInfo> findServiceInfoBySourceClusterIdAndLabels(
            @Param("sourceClusterId") ClusterPK sourceClusterId,
            @Param("labelIds") List<Integer> labelIds);

    /**
     * A derived delete needs an active transaction, which this annotation supplies when the caller
     * has none.
     */
    @Transactional
    void deleteAllBySourceClusterId(ClusterPK sourceClusterId);

    /**
     * Delete Ranger policies for a cluster that are NOT in the provided keep list.
     */
    @Transactional
    void deleteAllBySourceClusterIdAndIdNotIn(ClusterPK sourceClusterId, List<Long> keepIds);
}
