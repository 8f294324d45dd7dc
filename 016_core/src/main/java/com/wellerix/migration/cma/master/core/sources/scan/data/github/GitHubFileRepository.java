/*
 * Spring Data JPA access to scanned GitHub file rows, each scoped by a cluster id and server id
 * pair. Derived finders and JPQL queries cover flat listing, tree navigation through parentId,
 * case-insensitive path search and lookups by exact path or path set. Two modifying queries
 * bulk-delete one scope's rows and bulk-set mapping status by id.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.github;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GitHubFileRepository extends JpaRepository<GitHubFile, Long> {

  Page<GitHubFile> findByClusterIdAndServerId(
      String clusterId, Long serverId, Pageable pageable);

  List<GitHubFile> findByClusterIdAndServerId(String clusterId, Long serverId);

  Page<GitHubFile> findByClusterIdAndServerIdAndParentId(
      String clusterId, Long serverId, Long parentId, Pageable pageable);

  /**
   * Root entries are rows with no parent, and the Pageable supplies offset, size and sort.
   */
  @Query(
      "SELECT g FROM GitHubFile g WHERE g.clusterId = :clusterId AND g.serverId = :serverId AND g.parentId IS NULL")
  Page<GitHubFile> findRootFiles(
      @Param("clusterId") String clusterId,
      @Param("serverId") Long serverId,
      Pageable pageable);

  /**
   * Same as findRootFiles, but it also drops rows whose mappingStatus has been set, so only roots
   * with no status are returned.
   */
  @Query(
      "SELECT g FROM GitHubFile g WHERE g.clusterId = :clusterId AND g.serverId = :serverId "
          + "AND g.parentId IS NULL AND g.mappingStatus IS NULL")
  Page<GitHubFile> findScannedRootFiles(
      @Param("clusterId") String clusterId,
      @Param("serverId") Long serverId,
      Pageable pageable);

  /**
   * A null keyword matches every row in the scope. Otherwise path and keyword are both lowercased
   * and matched anywhere in the path, so keyword "Src" matches "app/src/Main.java".
   */
  @Query(
      "SELECT g FROM GitHubFile g WHERE g.clusterId = :clusterId AND g.serverId = :serverId "
          + "AND (:keyword IS NULL OR LOWER(g.path) LIKE LOWER(CONCAT('%', :keyword, '%')))")
  Page<GitHubFile> search(
      @Param("clusterId") String clusterId,
      @Param("serverId") Long serverId,
      @Param("keyword") String keyword,
      Pageable pageable);

  Optional<GitHubFile> findByClusterIdAndServerIdAndPath(
      String clusterId, Long serverId, String path);

  List<GitHubFile> findByClusterIdAndServerIdAndPathIn(
      String clusterId, Long serverId, Set<String> paths);

  /**
   * Runs as a single bulk JPQL statement, which bypasses entity lifecycle callbacks and leaves
   * already-loaded entities untouched in the persistence context. It needs an active transaction.
   */
  @Modifying
  @Query(
      "DELETE FROM GitHubFile g WHERE g.clusterId = :clusterId AND g.serverId = :serverId")
  void deleteByClusterIdAndServerId(
      @Param("clusterId") String clusterId, @Param("serverId") Long serverId);

  /**
   * Filters on parentId alone, ignoring cluster and server, and returns true once at least one
   * child row exists.
   */
  @Query("SELECT COUNT(g) > 0 FROM GitHubFile g WHERE g.parentId = :parentId")
  boolean hasChildren(@Param("parentId") Long parentId);

  /**
   * Sets one status on every listed id in a single statement. Loaded entities are not refreshed,
   * and like the delete it needs an active transaction.
   */
  @Modifying
  @Query("UPDATE GitHubFile g SET g.mappingStatus = :status WHERE g.id IN :ids")
  void updateMappingStatus(
      @Param("ids") Collection<Long> ids, @Param("status") MappingStatus status);
}
