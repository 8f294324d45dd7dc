/*
 * Queries Oozie job properties, always scoped by server id and cluster id. Rows with transitionId
 * 0 are read as a shared base set: several queries return them together with the rows of one given
 * transition, while the others read only those base rows.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.properties;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobProperty;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieJobPropertyRepository<T extends OozieJobProperty> extends JpaRepository<T, Long>, ExtendedJpaRepository<T> {

    /**
     * Derived query: every row of the server and cluster, whatever its transition.
     */
    List<T> findAllByServerIdAndClusterId(Long serverId, String clusterId);

    /**
     * Case-insensitive substring search over path, key and value; a null keyword drops the text
     * filter. Example: keyword "Queue" becomes the pattern "%queue%" and so matches key
     * "mapreduce.job.queuename". Base rows with transitionId 0 are returned next to those of the
     * given transition.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE ( p.transitionId = :transitionId OR p.transitionId = 0 )" +
            "AND p.clusterId = :clusterId AND p.serverId = :serverId " +
            "AND (:keyword is null " +
            "OR lower(cast(p.path as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(p.key as string)) like lower(concat('%', :keyword,'%'))" +
            "OR lower(cast(p.value as string)) like lower(concat('%', :keyword,'%')))")
    List<T> search(@Param("serverId") Long serverId,
                                              @Param("clusterId") String clusterId,
                                              @Param("transitionId") Long transitionId,
                                              @Param("keyword") String keyword);

    /**
     * Searches base rows only: passing 0 makes both sides of the transition condition the same.
     */
    default List<T> search(@Param("serverId") Long serverId,
                           @Param("clusterId") String clusterId,
                           @Param("keyword") String keyword) {
        return search(serverId, clusterId, 0L, keyword);
    }

    /**
     * Exact path match among base rows; the keyword is compared with '=', so no wildcards apply.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE " +
            "p.clusterId = :clusterId AND p.serverId = :serverId AND p.path = :keyword AND p.transitionId = 0")
    List<OozieJobProperty> findAllProcessedBySourceServerIdAndSourceClusterIdAndPath(@Param("serverId") Long serverId,
                                                                            @Param("clusterId") String clusterId,
                                                                            @Param("keyword") String keyword);

    /**
     * All base rows plus those of the given transition; a transition of 0 yields only the base
     * rows.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.clusterId = :clusterId AND p.serverId = :serverId AND " +
            "( p.transitionId = 0 OR p.transitionId =:transitionId ) ")
    List<T> findAllTransitionRelatedProperty(@Param("serverId") Long serverId,
                                                        @Param("clusterId") String clusterId,
                                                        @Param("transitionId") Long transitionId);

    /**
     * Same union as above, narrowed to one exact path.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.clusterId = :clusterId AND p.serverId = :serverId AND " +
            "p.path = :path AND " +
            "( p.transitionId = 0 OR p.transitionId =:transitionId ) ")
    List<T> findAllTransitionRelatedPropertyByPath(@Param("serverId") Long serverId,
                                                                    @Param("clusterId") String clusterId,
                                                                    @Param("transitionId") Long transitionId,
                                                                    @Param("path") String path);

    /**
     * The key is used as a LIKE pattern as given, with no '%' added, so callers supply the
     * wildcards; case is ignored. Example: "%.queuename" finds "mapreduce.job.queuename".
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.transitionId = 0 AND p.clusterId = :clusterId " +
            "AND p.serverId = :serverId AND lower(cast(p.key as string)) like lower(:key)")
    List<OozieJobProperty> searchByKey(@Param("serverId") Long serverId,
                                                   @Param("clusterId") String clusterId,
                                                   @Param("key") String keyword);

    /**
     * Returns a single entity: no match gives null, and more than one matching base row makes
     * Spring Data throw an exception.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.transitionId = 0 AND p.clusterId = :clusterId " +
            "AND p.serverId = :serverId AND p.path = :path AND lower(cast(p.key as string)) like lower(:key)")
    OozieJobProperty searchByPathAndKey(@Param("serverId") Long serverId,
                                                    @Param("clusterId") String clusterId,
                                                    @Param("path") String path,
                                                    @Param("key") String keyword);

}
