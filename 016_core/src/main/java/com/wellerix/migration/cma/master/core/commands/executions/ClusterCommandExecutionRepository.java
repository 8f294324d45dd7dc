/*
 * Spring Data JPA repository for cluster command executions keyed by a Long id, combining derived
 * queries with JPQL searches. Callers can fetch one execution under a row lock, page through
 * executions for one managed cluster or across all clusters, count executions, and delete a
 * cluster's executions. To filter by cluster view id, the queries left-join ManagedCluster on the
 * server and cluster parts of the composite key and test its viewId. In searchByFilters each list
 * parameter has a ':param IS NULL OR ...' guard, so passing null drops that filter: states S with
 * null command types and null view ids returns every execution in S. The count query and
 * findByStatesAndCommandClassIds guard only the view ids this way. Queries that fetch-join the
 * user settings use DISTINCT so the join cannot return the same execution twice.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;

import jakarta.persistence.LockModeType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Data access to managed cluster command executions.
 */
public interface ClusterCommandExecutionRepository extends JpaRepository<ClusterCommandExecution, Long>, ExtendedJpaRepository<ClusterCommandExecution> {

  /**
   * Selects the row under a pessimistic write lock, which JPA allows only inside an active
   * transaction. Another transaction asking for the same lock waits until this one ends, so
   * read-modify-write on one execution is serialized. An unknown id yields an empty Optional.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  @Query("SELECT c FROM ClusterCommandExecution c WHERE c.id = :commandExecutionId")
  Optional<ClusterCommandExecution> findByIdWithLock(@Param("commandExecutionId") Long commandExecutionId);

  /**
   * Derived query on the managedClusterId property. The entity graph loads
   * clusterCommandUserSettings in the same query as the page, so reading them afterwards needs no
   * extra query per execution.
   */
  @EntityGraph(attributePaths = {"clusterCommandUserSettings"})
  Page<ClusterCommandExecution> findAllByManagedClusterId(ManagedClusterPK id, Pageable pageable);

  /**
   * Gets the commands executed on the managed cluster filtered by the given command types.
   */
  @Query("SELECT DISTINCT e FROM ClusterCommandExecution e\n" +
          "WHERE e.managedClusterId = :managedClusterId\n" +
          "AND e.commandType in :commandTypesFilter\n"
  )
  Page<ClusterCommandExecution> searchByCommandTypes(
          @Param("managedClusterId") ManagedClusterPK id,
          @Param("commandTypesFilter") List<String> commandTypesFilter,
          Pageable pageable);

  /**
   * Gets all the commands executed, newest first.
   */
  @EntityGraph(attributePaths = {"clusterCommandUserSettings"})
  Page<ClusterCommandExecution> findAllByOrderByIdDesc(Pageable pageable);

  /**
   * Gets the commands executed filtered by the given states, command types and cluster view identifiers.
   */
  @Query("SELECT DISTINCT e FROM ClusterCommandExecution e\n" +
          "LEFT JOIN FETCH e.clusterCommandUserSettings\n" +
          "LEFT JOIN ManagedCluster mc ON mc.serverId = e.managedClusterId.serverId AND mc.clusterId = e.managedClusterId.clusterId\n" +
          "WHERE (:states IS NULL OR e.state IN :states)\n" +
          "AND (:commandTypes IS NULL OR e.commandType IN :commandTypes)\n" +
          "AND (:clusterViewIds IS NULL OR mc.viewId IN :clusterViewIds)\n"
  )
  Page<ClusterCommandExecution> searchByFilters(
          @Param("states") List<ClusterCommandExecutionState> states,
          @Param("commandTypes") List<String> commandTypes,
          @Param("clusterViewIds") List<String> clusterViewIds,
          Pageable pageable);

  /**
   * Counts the commands executed filtered by the given states and cluster view identifiers
   */
  @Query("SELECT COUNT(e) FROM ClusterCommandExecution e\n" +
          "LEFT JOIN ManagedCluster mc ON mc.serverId = e.managedClusterId.serverId AND mc.clusterId = e.managedClusterId.clusterId\n" +
          "WHERE e.state IN :states\n" +
          "AND (:clusterViewIds IS NULL OR mc.viewId IN :clusterViewIds)\n"
  )
  long countByStatesAndClusterViewIds(
          @Param("states") List<ClusterCommandExecutionState> states,
          @Param("clusterViewIds") List<String> clusterViewIds);

  /**
   * Gets the commands executed filtered by the given command class identifiers (types) and state and cluster view identifiers
   */
  @Query("SELECT DISTINCT e FROM ClusterCommandExecution e\n" +
          "LEFT JOIN FETCH e.clusterCommandUserSettings\n" +
          "JOIN ClusterCommandType ct ON ct.id = e.commandType\n" +
          "LEFT JOIN ManagedCluster mc ON mc.serverId = e.managedClusterId.serverId AND mc.clusterId = e.managedClusterId.clusterId\n" +
          "WHERE e.state IN :states\n" +
          "AND ct.commandClassId IN :commandClassIds\n" +
          "AND (:clusterViewIds IS NULL OR mc.viewId IN :clusterViewIds)\n" +
          "ORDER BY e.id DESC\n"
  )
  List<ClusterCommandExecution> findByStatesAndCommandClassIds(
          @Param("states") List<ClusterCommandExecutionState> states,
          @Param("commandClassIds") List<String> commandClassIds,
          @Param("clusterViewIds") List<String> clusterViewIds);

  /**
   * Derived delete: Spring Data first selects the executions of the given cluster and then removes
   * each one through the entity manager. It therefore needs a transaction and does entity-level
   * removal rather than one bulk statement.
   */
  void deleteByManagedClusterId(ManagedClusterPK id);
}
