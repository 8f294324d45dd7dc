/*
 * Spring Data repository for OzoneLocation rows, which are mostly looked up by a bucket namespace
 * id plus a path string. It combines derived finders, JPQL and native SQL to search by path,
 * parent, path prefix, labels and transition. Some queries return only ids or OzoneLocationPath
 * projections rather than whole entities. Entity graphs load label versions, mapped locations,
 * namespaces or change events in the same query, so callers can read them outside the loading
 * session. The locking finder only holds its write lock while the calling transaction is active.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath;

import jakarta.persistence.LockModeType;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OzoneLocationRepository extends JpaRepository<OzoneLocation, Long>,
    ExtendedJpaRepository<OzoneLocation> {

  /**
   * Takes a pessimistic write lock on the matched row, so concurrent transactions asking for the
   * same bucket and path wait until the holder commits; this needs an active transaction, and the
   * method returns null when no row matches.
   */
  @Lock(value = LockModeType.PESSIMISTIC_WRITE)
  @Query("SELECT l FROM OzoneLocation l WHERE l.bucketNamespaceId = :bucketNamespaceId AND l.path = :path")
  OzoneLocation findByBucketNamespaceIdAndPathWithLock(@Param("bucketNamespaceId") Long bucketNamespaceId, @Param("path") String path);

  /**
   * The entity graph fetches label versions and mapped locations with their targets in the same
   * query, so the returned page can be read without further lazy loads.
   */
  @EntityGraph(attributePaths = {"labelVersions", "mappedLocations", "mappedLocations.mappedLocation"})
  Page<OzoneLocation> findByBucketNamespaceIdAndPathIn(Long bucketNamespaceId, Set<String> paths, Pageable pageable);

  List<OzoneLocation> findByBucketNamespaceIdAndParent(Long bucketNamespaceId, OzoneLocation parent);

  /**
   * Root folders of a bucket: rows with no parent whose permission string starts with 'd', the
   * directory marker of Unix-style strings such as 'drwxr-xr-x'.
   */
  @Query("SELECT l FROM OzoneLocation l WHERE l.bucketNamespaceId = :bucketNamespaceId AND l.parentId is NULL AND l.permission LIKE 'd%'")
  List<OzoneLocation> findFolderByBucketNamespaceAndParentIdIsNull(@Param("bucketNamespaceId") Long bucketNamespaceId);

  /**
   * Same folder filter applied one level down: passing the ids returned for one level yields the
   * folders of the next level, so a tree can be walked breadth-first.
   */
  @Query("SELECT l FROM OzoneLocation l WHERE l.bucketNamespaceId = :bucketNamespaceId AND l.parentId IN :parentIds AND l.permission LIKE 'd%'")
  List<OzoneLocation> findFolderByBucketNamespaceIdAndParentIdIn(@Param("bucketNamespaceId") Long bucketNamespaceId, @Param("parentIds") Collection<Long> parentIds);

  Page<OzoneLocation> findAllByBucketNamespaceId(Long bucketNamespaceId, Pageable pageable);

  @EntityGraph(attributePaths = {"labelVersions", "mappedLocations", "mappedLocations.mappedLocation"})
  Page<OzoneLocation> findAllByBucketNamespaceIdAndParentId(Long bucketNamespaceId, Long parentId, Pageable pageable);

  /**
   * The constructor expression builds each OzoneLocationPath from the whole entity inside the
   * query, and the results come back as a Set.
   */
  @Query("""
      SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath(l) FROM OzoneLocation l
      WHERE l.bucketNamespaceId = :bucketId AND l.path in :paths
      """)
  Set<OzoneLocationPath> findAllOzoneLocationPathsWithAclBy(
      @Param("bucketId") Long bucketId,
      @Param("paths") Collection<String> paths
  );

  /**
   * Single-path variant: it returns null when nothing matches and fails if the bucket holds more
   * than one row with that path.
   */
  @Query("""
      SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath(l) FROM OzoneLocation l
      WHERE l.bucketNamespaceId = :bucketId AND l.path = :path
      """)
  OzoneLocationPath findOzoneLocationPathWithAclBy(
      @Param("bucketId") Long bucketId,
      @Param("path") String path
  );

  /**
   * Same projection, selected by primary key instead of bucket and path.
   */
  @Query("""
      SELECT new com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath(l) FROM OzoneLocation l
      WHERE l.id = :id
      """)
  OzoneLocationPath findOzoneLocationPathWithAclBy(
      @Param("id") Long id
  );

  @Query("SELECT l.id FROM OzoneLocation l WHERE l.bucketNamespaceId = :bucketId AND l.path = :path")
  Long findIdByBucketIdAndPath(@Param("bucketId") Long bucketId, @Param("path") String path);

  /**
   * The inner joins to label versions and labels keep only locations that carry at least one of
   * the given label ids. DISTINCT removes the duplicates that those joins and the fetch joins
   * create. A null keyword skips the path filter; otherwise the match is a case-insensitive
   * substring, so "Raw" matches "/data/raw/part".
   */
  @Query("""
       SELECT DISTINCT h FROM OzoneLocation h
       left join fetch h.mappedLocations ml
       left join fetch ml.mappedLocation
       inner join h.labelVersions lv
       inner join lv.label l
       WHERE h.bucketNamespaceId = :bucketNamespaceId
       AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))
       AND l.id in :labels
      """)
  Page<OzoneLocation> searchByBucketNamespaceId(
      @Param("bucketNamespaceId") Long bucketNamespaceId,
      @Param("keyword") String keyword, @Param("labels") List<Integer> labels, Pageable pageable);


  /**
   * Same keyword filter with no label join, so locations without labels are also returned.
   */
  @Query("SELECT h FROM OzoneLocation h WHERE h.bucketNamespaceId = :bucketNamespaceId " +
      "AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))")
  Page<OzoneLocation> searchOnlyKeyword(
      @Param("bucketNamespaceId") Long bucketNamespaceId,
      @Param("keyword") String keyword, Pageable pageable);

  /**
   * Spring Data ignores the "AllSub" text between find and By, so this is a plain string-prefix
   * match: "/data" also returns "/data" itself and "/database".
   */
  List<OzoneLocation> findAllSubByBucketNamespaceIdAndPathStartingWith(Long bucketNamespaceId, String path);

  Optional<OzoneLocation> findByBucketNamespaceIdAndPath(Long bucketNamespaceId, String path);

  List<OzoneLocation> findByBucketNamespaceIdAndPathIn(Long bucketNamespaceId, Collection<String> paths);


  /**
   * Native query over the transition link tables: a location qualifies only if it is linked to the
   * transition and carries a label that is also linked to that transition. Even when the COALESCE
   * test lets every label through, those inner joins still exclude unlabeled locations. The
   * countQuery repeats the same joins and filters with COUNT(DISTINCT id), so page totals stay
   * consistent only while the two strings are changed together.
   */
  @Query(
      value =
          "SELECT DISTINCT LOCATION.* \n" +
          "FROM ozone_location AS LOCATION \n" +
          "INNER JOIN transition_ozone_location AS T ON T.ozone_location_id = LOCATION.id \n" +
          "INNER JOIN ozone_location_labels AS L  ON L.ozone_location_id = LOCATION.id \n" +
          "INNER JOIN ( SELECT * FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId ) AS ML ON ML.id = L.label_id \n" +
          "WHERE T.transition_id = :transitionId \n" +
          "AND (:keyword is null OR lower(LOCATION.path) like lower(concat('%', :keyword,'%'))) \n " +
          "AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))",

      countQuery =
          "SELECT COUNT(DISTINCT LOCATION.id) " +
          "FROM ozone_location AS LOCATION \n" +
          "INNER JOIN transition_ozone_location AS T ON T.ozone_location_id = LOCATION.id \n" +
          "INNER JOIN ozone_location_labels AS L  ON L.ozone_location_id = LOCATION.id \n" +
          "INNER JOIN ( SELECT * FROM label  AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId ) AS ML ON ML.id = L.label_id \n" +
          "WHERE T.transition_id = :transitionId \n" +
          "AND (:keyword is null OR lower(LOCATION.path) like lower(concat('%', :keyword,'%'))) \n " +
          "AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))",

      nativeQuery = true
  )
  Page<OzoneLocation> searchByTransitionId(
      @Param("transitionId") Long transitionId,
      @Param("keyword") String keyword,
      @Param("labels") List<Integer> labels, Pageable pageable);


  /**
   * Finds an ozone location id by cluster pk, volume name, bucket name, and path using JPQL joins.
   * This avoids loading full BucketNamespace/VolumeNamespace entities.
   */
  @Query("""
     SELECT ol.id FROM OzoneLocation ol
     inner join BucketNamespace bn on bn.id = ol.bucketNamespaceId and bn.name = :bucketName
     inner join VolumeNamespace vn on vn.id = bn.volumeNamespaceId and vn.name = :volumeName
     WHERE bn.clusterId = :clusterId AND ol.path = :path
    """)
  Optional<Long> findByClusterPKAndVolumeNameAndBucketNameAndPath(@Param("clusterId") ClusterPK clusterId,
                                                              @Param("volumeName") String volumeName,
                                                                   @Param("bucketName") String bucketName,
                                                                   @Param("path") String path);

  /**
   * COUNT(o) > 0 turns the child count into a boolean, so callers never load any child rows.
   */
  @Query("SELECT COUNT(o) > 0 FROM OzoneLocation o WHERE o.parentId = :parentId")
  boolean hasChildren(@Param("parentId") Long parentId);


  /**
   * A self-join finds every descendant by path in the same bucket as the given location. For a
   * parent path "/a", it matches "/a/b" and "/a/b/c" but not "/a" itself or "/ab".
   */
  @Query("""
      SELECT o.id FROM OzoneLocation o, OzoneLocation p
      WHERE p.id = :id
      AND o.bucketNamespaceId = p.bucketNamespaceId
      AND o.path like concat(p.path, '/%')
      """)
  Set<Long> findAllSubIds(@Param("id") Long id);

  /**
   * Navigating l.parent adds an inner join, so root rows with no parent never appear in the
   * result.
   */
  @Query("""
      SELECT l.id FROM OzoneLocation l
      WHERE l.bucketNamespaceId = :bucketNamespaceId AND l.parent.path = :parentPath
      """)
  List<Long> findOzoneLocationIdsByParentPath(
      @Param("bucketNamespaceId") Long bucketNamespaceId,
      @Param("parentPath") String parentPath);

  /**
   * DISTINCT is needed because a location with several incomplete change events would otherwise
   * appear once per event.
   */
  @Query("""
      SELECT DISTINCT l.id FROM OzoneLocation l
      JOIN l.ozoneLocationChangeEvents e
      WHERE l.clusterId = :clusterId AND e.completedAt IS NULL
      """)
  List<Long> findIdsWithPendingChangeEvents(@Param("clusterId") ClusterPK clusterId);

  /**
   * Same pending check as the cluster-scoped query, but reached through the transition link table
   * and the fs_change_event table in native SQL.
   */
  @Query(value = """
      SELECT DISTINCT l.id FROM ozone_location l
      INNER JOIN transition_ozone_location t ON t.ozone_location_id = l.id
      INNER JOIN fs_change_event e ON e.location_id = l.id
      WHERE t.transition_id = :transitionId AND e.completed_at IS NULL
      """, nativeQuery = true)
  List<Long> findIdsWithPendingChangeEventsByTransitionId(@Param("transitionId") Long transitionId);

  @Query("SELECT DISTINCT l.bucketNamespaceId FROM OzoneLocation l WHERE l.id IN :locationIds")
  List<Long> findDistinctBucketNamespaceIdsByLocationIds(@Param("locationIds") Collection<Long> locationIds);

  /**
   * The entity graph loads each location's change events with it.
   */
  @EntityGraph(attributePaths = "ozoneLocationChangeEvents")
  List<OzoneLocation> findAllByIdIn(Collection<Long> ids);

  /**
   * Besides the change events, this fetches the bucket namespace and its volume namespace, so
   * callers can read volume and bucket names without extra queries.
   */
  @EntityGraph(attributePaths = {"bucketNamespace", "bucketNamespace.volumeNamespace", "ozoneLocationChangeEvents"})
  @Query("SELECT l FROM OzoneLocation l WHERE l.id IN :ids")
  List<OzoneLocation> findAllByIdWithNamespacesAndEvents(@Param("ids") Collection<Long> ids);

  /**
   * The CASE cuts each matching path down to the first segment after filterPath. With filterPath
   * "/a" and path "/a/b/c", SUBSTRING from position 4 gives "b/c", the slash is found at position
   * 2, and the result is "/a/b"; a path "/a/b" has no further slash and is returned as is. Only
   * paths that are also the location of a Hive table or Hive database in the same cluster count,
   * and when both flags are false the result is empty.
   */
  @Query("""
      SELECT DISTINCT
        CASE
          WHEN LOCATE('/', SUBSTRING(o.path, LENGTH(:filterPath) + 2)) > 0
          THEN CONCAT(:filterPath, '/', SUBSTRING(o.path, LENGTH(:filterPath) + 2, LOCATE('/', SUBSTRING(o.path, LENGTH(:filterPath) + 2)) - 1))
          ELSE o.path
        END
      FROM OzoneLocation o
      WHERE o.bucketNamespaceId = :bucketNamespaceId
        AND o.path LIKE CONCAT(:filterPath, '/%')
        AND (
          (:includeHiveTable = true AND EXISTS (
            SELECT 1 FROM HiveTable ht WHERE ht.locationPath = o.path AND ht.clusterId = o.clusterId))
          OR (:includeHiveDatabase = true AND EXISTS (
            SELECT 1 FROM HiveDatabase hd WHERE hd.locationPath = o.path AND hd.clusterId = o.clusterId))
        )
      """)
  Set<String> findDistinctImmediateChildPathsByRelatedServices(
      @Param("bucketNamespaceId") Long bucketNamespaceId,
      @Param("filterPath") String filterPath,
      @Param("includeHiveTable") boolean includeHiveTable,
      @Param("includeHiveDatabase") boolean includeHiveDatabase);

}
