package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;

import jakarta.persistence.LockModeType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Interface for database operations of HDFS Location.
 */
public interface HdfsLocationRepository extends JpaRepository<HdfsLocation, Long> {

  /**
   * Takes a pessimistic write lock on the matching row. A second caller asking for the same
   * cluster and path blocks until the transaction holding the lock ends. Returns null when no
   * location has that path.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  @Query("SELECT l FROM HdfsLocation l WHERE l.clusterId = :clusterId AND l.path = :path")
  HdfsLocation findByClusterIdAndPathWithLock(@Param("clusterId") ClusterPK clusterId,
      @Param("path") String path);

  /**
   * Retrieves all locations matching the given paths.
   *
   * @param clusterId target cluster (required)
   * @param paths batch of paths that should be included in the result
   */
  List<HdfsLocation> findByClusterIdAndPathIn(ClusterPK clusterId, Collection<String> paths);

  /**
   * Retrieves page of locations matching the given paths.
   *
   * @param clusterId target cluster (required)
   * @param paths batch of paths that should be included in the result
   * @param pageable Pagination information (optional)
   * @return Page containing the locations matching the given paths.
   */
  @EntityGraph(attributePaths = {"labelVersions", "mappedLocations", "mappedLocations.mappedLocation"})
  Page<HdfsLocation> findByClusterIdAndPathIn(ClusterPK clusterId, Set<String> paths, Pageable pageable);

  /**
   * Returns every direct child of the given parent entity in one unpaged list, so a directory with
   * many entries is loaded whole. No entity graph is applied here, unlike
   * findAllByClusterIdAndParentId, so label versions and mapped locations are not fetched together
   * with the children.
   */
  List<HdfsLocation> findByClusterIdAndParent(ClusterPK clusterId, HdfsLocation parent);

  /**
   * Retrieves all locations of a specific cluster.
   *
   * @param clusterId target cluster
   * @param pageable Pagination information
   * @return all locations of a cluster
   */
  Page<HdfsLocation> findAllByClusterId(ClusterPK clusterId, Pageable pageable);

  /**
   * Retrieves all locations by their IDs.
   *
   * @return all locations of given {@code ids}
   */
  List<HdfsLocation> findAllByIdIsIn(Collection<Long> ids);

  /**
   * Retrieves all locations which has the given {@code parentId}.
   *
   * @param clusterId ID of the cluster to scan locations of
   * @param parentId ID of the parent
   * @param pageable Pagination information
   * @return all direct children of the given {@code parentId}
   */
  @EntityGraph(attributePaths = {"labelVersions", "mappedLocations", "mappedLocations.mappedLocation"})
  Page<HdfsLocation> findAllByClusterIdAndParentId(ClusterPK clusterId, Long parentId, Pageable pageable);

  /**
   * Retrieves the list of the HDFS locations for the given cluster that have the given label.
   *
   * @param clusterId the ID of the cluster to get the locations of.
   * @param keyword the keyword to filter locations path.
   * @param labels the list of labels whose locations should be retrieved.
   * @param pageable pagination information.
   *
   * @return the page of HDFS locations
   */
  @Query("SELECT DISTINCT h FROM HdfsLocation h\n"
      + "left join fetch h.mappedLocations ml\n"
      + "left join fetch ml.mappedLocation\n"
      + "inner join h.labelVersions lv\n"
      + "inner join lv.label l\n"
      + "WHERE h.clusterId = :clusterId\n"
      + "AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))\n"
      + "AND l.id in :labels\n")
  Page<HdfsLocation> search(@Param("clusterId") ClusterPK clusterId, @Param("keyword") String keyword,
      @Param("labels") List<Integer> labels, Pageable pageable);

  /**
   * Uses the same keyword rule as the label search. A null keyword matches every location of the
   * cluster. Otherwise the match is a case-insensitive substring test on the path; for example,
   * keyword "Ware" matches "/data/warehouse". There is no label join, so no DISTINCT is needed and
   * each location appears at most once. There are no fetch joins, so mapped locations and labels
   * are not loaded with the page.
   */
  @Query("SELECT h FROM HdfsLocation h WHERE h.clusterId = :clusterId AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))")
  Page<HdfsLocation> searchOnlyKeyword(@Param("clusterId") ClusterPK clusterId, @Param("keyword") String keyword, Pageable pageable);

  /**
   * Finds all HDFS locations that start with the specified path.
   *
   * @param clusterId the ID of the cluster
   * @param pathPrefix the prefix path to match
   * @return list of matching HDFS locations
   */
  List<HdfsLocation> findAllSubByClusterIdAndPathStartingWith(ClusterPK clusterId, String pathPrefix);

  /**
   * Finds IDs of all sub-locations recursively for the given parent location ID.
   *
   * @param id the ID of the parent HDFS location
   * @return the IDs of every descendant location.
   */
  @Query("SELECT sub.id FROM HdfsLocation h\n" +
      "    join HdfsLocation sub on h.clusterId = sub.clusterId and sub.path like concat(h.path, '/%')\n" +
      "WHERE h.id=:id\n")
  Set<Long> findAllSubIds(@Param("id") Long id);

  /**
   * Retrieves a HDFS location with the given path.
   *
   * @param clusterId target cluster
   * @param path the path of the HDFS location
   * @return HDFS location under clusterId with the given path
   */
  HdfsLocation findByClusterIdAndPath(ClusterPK clusterId, String path);

  /**
   * Retrieves a HDFS location id with the given path.
   *
   * @param clusterId target cluster
   * @param path the path of the HDFS location
   * @return the id of the HDFS location, or {@code null} if it was not found
   */
  @Query("SELECT h.id FROM HdfsLocation h WHERE h.clusterId = :clusterId AND h.path = :path")
  Long findIdByClusterIdAndPath(@Param("clusterId") ClusterPK clusterId, @Param("path") String path);

  /**
   * Retrieves all HDFS location paths with the given paths and their POSIX ACLs.
   *
   * @param clusterId target cluster
   * @param paths the paths of the HDFS locations
   * @return set of HdfsLocationPath, containing the location paths and their POSIX ACLs
   */
  @Query("SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath(h) FROM HdfsLocation h\n"
      + "WHERE h.clusterId = :clusterId AND h.path in :paths\n")
  Set<HdfsLocationPath> findAllHdfsLocationPathWithAclBy(@Param("clusterId") ClusterPK clusterId, @Param("paths") Collection<String> paths);

  /**
   * Retrieves a HDFS location path with the given path and its POSIX ACLs.
   *
   * @param clusterId target cluster
   * @param path the path of the HDFS location
   * @return HdfsLocationPath, containing the location path and its POSIX ACL
   */
  @Query("SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath(h) FROM HdfsLocation h\n"
      + "WHERE h.clusterId = :clusterId AND h.path = :path\n")
  HdfsLocationPath findHdfsLocationPathWithAclBy(@Param("clusterId") ClusterPK clusterId, @Param("path") String path);

  /**
   * Retrieves a HDFS location path with the given ID and its POSIX ACLs.
   *
   * @param id the ID of the HDFS location
   * @return HdfsLocationPath, containing the location path and its POSIX ACL
   */
  @Query("SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath(h) FROM HdfsLocation h WHERE h.id = :id\n")
  HdfsLocationPath findHdfsLocationPathWithAclBy(@Param("id") Long id);

  /**
   * Retrieves the list of the HDFS locations for the given cluster that have the given label.
   *
   * @param transitionId the ID of the transition that has these locations.
   * @param keyword the keyword to filter locations path.
   * @param labels the list of labels whose locations should be retrieved.
   * @param pageable pagination information.
   *
   * @return the page of HDFS locations
   */
  @Query(value = "SELECT DISTINCT LOCATION.* FROM fs_location AS LOCATION "
      + "INNER JOIN transition_hdfs_location AS T ON T.hdfs_location_id = LOCATION.id "
      + "INNER JOIN hdfs_location_labels AS L  ON L.hdfs_location_id = LOCATION.id AND label_type = 'CLUSTER_LABEL' "
      + "INNER JOIN ( "
      + "SELECT * FROM label AS MTL "
      + "INNER JOIN transition_label AS LL ON LL.label_id = MTL.id "
      + "WHERE LL.transition_id = :transitionId "
      + ") AS ML ON ML.id = L.label_id "
      + "WHERE T.transition_id = :transitionId "
      + "AND (:keyword is null OR lower(LOCATION.path) like lower(concat('%', :keyword,'%'))) "
      + "AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))",
      countQuery = "SELECT COUNT(DISTINCT LOCATION.id) FROM fs_location AS LOCATION "
          + "INNER JOIN transition_hdfs_location AS T ON T.hdfs_location_id = LOCATION.id "
          + "INNER JOIN hdfs_location_labels AS L  ON L.hdfs_location_id = LOCATION.id AND label_type = 'CLUSTER_LABEL' "
          + "INNER JOIN ( "
          + "SELECT * FROM label  AS MTL "
          + "INNER JOIN transition_label AS LL ON LL.label_id = MTL.id "
          + "WHERE LL.transition_id = :transitionId "
          + ") AS ML ON ML.id = L.label_id "
          + "WHERE T.transition_id = :transitionId "
          + "AND (:keyword is null OR lower(LOCATION.path) like lower(concat('%', :keyword,'%'))) "
          + "AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))",
      nativeQuery = true)
  Page<HdfsLocation> search(@Param("transitionId") Long transitionId, @Param("keyword") String keyword,
      @Param("labels") List<Integer> labels, Pageable pageable);

  /**
   * Clear snapshottable flag on all HDFS locations in the cluster.
   * Sets snapshottable = null and snapshottable_parent_id = null for all locations.
   *
   * @param clusterId target cluster
   */
  @Modifying
  @Query("UPDATE HdfsLocation h SET h.snapshottable = null, h.snapshottableParentId = null WHERE h.clusterId = :clusterId AND (h.snapshottable IS NOT NULL OR h.snapshottableParentId IS NOT NULL)")
  void updateSnapshotFlagsToNull(@Param("clusterId") ClusterPK clusterId);

  /**
   * Update a parent location and all its descendants in bulk to set the snapshottableParentId.
   * This uses a LIKE search on the path plus a slash to find all descendants.
   *
   * @param clusterId target cluster
   * @param snapshottableParentId the ID to set on descendants
   * @param snapshottableParentPath the path of the parent location (descendants will have path starting with this)
   */
  @Modifying
  @Query("UPDATE HdfsLocation h SET h.snapshottableParentId = :snapshottableParentId WHERE h.clusterId = :clusterId AND (h.path = :snapshottableParentPath OR h.path like concat(:snapshottableParentPath, '/%'))")
  void updateSnapshottableParentIdByPath(@Param("clusterId") ClusterPK clusterId, @Param("snapshottableParentId") Long snapshottableParentId,
      @Param("snapshottableParentPath") String snapshottableParentPath);

  /**
   * Check if a HDFS location has children.
   *
   * @param parentId the ID of the potential parent location
   * @return true if the location has at least one child, false otherwise
   */
  @Query("SELECT COUNT(h) > 0 FROM HdfsLocation h WHERE h.parentId = :parentId")
  boolean hasChildren(@Param("parentId") Long parentId);

  /**
   * Retrieves IDs of all children of an HDFS location by its path.
   *
   * @param clusterId target cluster
   * @param parentPath path of the parent location
   * @return list of HDFS location IDs that have the given parent path
   */
  @Query("SELECT l.id FROM HdfsLocation l\n"
      + "WHERE l.clusterId = :clusterId AND l.parent.path = :parentPath\n")
  List<Long> findHdfsLocationIdsByParentPath(@Param("clusterId") ClusterPK clusterId, @Param("parentPath") String parentPath);

  /**
   * Finds distinct immediate child paths from filtered locations using database-level filtering.
   *
   * <p>Optimized version that:
   * <ul>
   *   <li>Joins with LabelVersion to filter by labels directly in SQL</li>
   *   <li>Uses LOCATE + SUBSTRING for path extraction</li>
   *   <li>Returns full immediate child paths (e.g., /data/warehouse)</li>
   * </ul>
   *
   * @param clusterId target cluster
   * @param labels label IDs to filter by (must be non-empty)
   * @param filterPath non-empty filter path that all children must start with
   * @return set of distinct immediate child paths
   */
  @Query("SELECT DISTINCT\n"
      + "  CASE\n"
      + "    WHEN LOCATE('/', SUBSTRING(h.path, LENGTH(:filterPath) + 2)) > 0\n"
      + "    THEN CONCAT(:filterPath, '/', SUBSTRING(h.path, LENGTH(:filterPath) + 2, LOCATE('/', SUBSTRING(h.path, LENGTH(:filterPath) + 2)) - 1))\n"
      + "    ELSE h.path\n"
      + "  END\n"
      + "FROM HdfsLocation h\n"
      + "INNER JOIN h.labelVersions lv\n"
      + "WHERE h.clusterId = :clusterId\n"
      + "  AND lv.labelId IN (:labels)\n"
      + "  AND h.path LIKE CONCAT(:filterPath, '/%')\n")
  Set<String> findDistinctImmediateChildPathsByLabels(
      @Param("clusterId") ClusterPK clusterId,
      @Param("labels") List<Integer> labels,
      @Param("filterPath") String filterPath);

  /**
   * Finds distinct immediate child paths from locations filtered by related services.
   * Optimized to avoid loading full entities into memory.
   *
   * <p>This method:
   * <ul>
   *   <li>Returns only immediate child paths (one level down)</li>
   *   <li>Filters by related services (Hive tables and/or databases)</li>
   *   <li>Uses EXISTS subqueries for efficient database-level filtering</li>
   * </ul>
   *
   * @param clusterId target cluster
   * @param filterPath non-empty filter path that all children must start with
   * @param includeHiveTable whether to include locations related to Hive tables (computed outside)
   * @param includeHiveDatabase whether to include locations related to Hive databases (computed outside)
   * @return set of distinct immediate child paths that have the requested related services
   */
  @Query("SELECT DISTINCT\n"
      + "  CASE\n"
      + "    WHEN LOCATE('/', SUBSTRING(h.path, LENGTH(:filterPath) + 2)) > 0\n"
      + "    THEN CONCAT(:filterPath, '/', SUBSTRING(h.path, LENGTH(:filterPath) + 2, LOCATE('/', SUBSTRING(h.path, LENGTH(:filterPath) + 2)) - 1))\n"
      + "    ELSE h.path\n"
      + "  END\n"
      + "FROM HdfsLocation h\n"
      + "WHERE h.clusterId = :clusterId\n"
      + "  AND h.path LIKE CONCAT(:filterPath, '/%')\n"
      + "  AND (\n"
      + "    (:includeHiveTable = true AND EXISTS (\n"
      + "      SELECT 1 FROM HiveTable ht WHERE ht.locationPath = h.path AND ht.clusterId = :clusterId))\n"
      + "    OR (:includeHiveDatabase = true AND EXISTS (\n"
      + "      SELECT 1 FROM HiveDatabase hd WHERE hd.locationPath = h.path AND hd.clusterId = :clusterId))\n"
      + "  )\n")
  Set<String> findDistinctImmediateChildPathsByRelatedServices(
      @Param("clusterId") ClusterPK clusterId,
      @Param("filterPath") String filterPath,
      @Param("includeHiveTable") boolean includeHiveTable,
      @Param("includeHiveDatabase") boolean includeHiveDatabase);
}
