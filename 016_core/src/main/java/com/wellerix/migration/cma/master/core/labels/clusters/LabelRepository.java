/*
 * Spring Data JPA repository for cluster labels. Most lookups are derived from method names and
 * scoped by managed cluster id, with paged and list variants. Two native queries select labels
 * through the transition_label link table for a given transition, and each has a count query so
 * Spring can build a Page with a total.
 */
package com.wellerix.migration.cma.master.core.labels.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LabelRepository extends JpaRepository<ClusterLabel, Long> {

    /**
     * The entity graph loads latestVersion together with each label, so mapping a page to views
     * does not fetch each version separately.
     */
    @EntityGraph(attributePaths = "latestVersion")
    Page<ClusterLabel> findAllByManagedClusterId(ManagedClusterPK managedClusterId, Pageable pageable);

    /**
     * This list overload, also loading latestVersion, is what createDefaultLabel uses to test
     * whether a cluster has any labels.
     */
    @EntityGraph(attributePaths = "latestVersion")
    List<ClusterLabel> findAllByManagedClusterId(ManagedClusterPK managedClusterId);

    List<ClusterLabel> findAllByManagedClusterIdAndIdIsIn(ManagedClusterPK managedClusterId, List<Long> labelIds);

    Optional<ClusterLabel> findByManagedClusterIdAndId(ManagedClusterPK managedClusterId, Long labelId);

    Optional<ClusterLabel> findByManagedClusterIdAndName(ManagedClusterPK managedClusterId, String labelName);

    List<ClusterLabel> findAllByManagedClusterIdAndNameIsIn(ManagedClusterPK managedClusterId, List<String> labelNames);

    /**
     * The name filter is a case-insensitive substring match within the cluster.
     */
    Page<ClusterLabel> findAllByManagedClusterIdAndNameContainingIgnoreCase(ManagedClusterPK managedClusterId, String keyword, Pageable pageable);

     /**
      * Joins label rows to this transition's transition_label rows by label id; the count query
      * repeats the same join so the page total matches the content.
      */
     @Query(value = "SELECT DISTINCT * FROM label AS MTL INNER JOIN " +
            "(SELECT * FROM transition_label WHERE transition_id = :transitionId) AS L " +
            "ON L.label_id = MTL.id",
            countQuery = "SELECT COUNT(MTL.id) FROM label AS MTL INNER JOIN " +
                "(SELECT * FROM transition_label WHERE transition_id = :transitionId) AS L " +
                "ON L.label_id = MTL.id", nativeQuery = true)
    Page<ClusterLabel> findAllByTransitionId(@Param("transitionId") Long transitionId, Pageable pageable);

    /**
     * Same transition join as above, plus a name filter: a null keyword disables the filter, and
     * otherwise the label name must contain the keyword, ignoring case. The count query applies
     * the identical filter so paging totals stay consistent.
     */
    @Query(value = "SELECT DISTINCT * FROM label AS MTL INNER JOIN " +
        "(SELECT * FROM transition_label WHERE transition_id = :transitionId) AS L " +
        "ON L.label_id = MTL.id " +
        "WHERE (:keyword is null OR lower(MTL.name) like lower(concat('%', :keyword,'%')))",
        countQuery = "SELECT COUNT(MTL.id) FROM label AS MTL INNER JOIN " +
            "(SELECT * FROM transition_label WHERE transition_id = :transitionId) AS L " +
            "ON L.label_id = MTL.id " +
            "WHERE (:keyword is null OR lower(MTL.name) like lower(concat('%', :keyword,'%')))",
        nativeQuery = true)
    Page<ClusterLabel> search(@Param("transitionId") Long transitionId, @Param("keyword") String keyword, Pageable pageable);

}
