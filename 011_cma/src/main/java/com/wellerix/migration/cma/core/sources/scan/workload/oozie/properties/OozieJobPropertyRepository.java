/*
 * Spring Data JPA queries over stored Oozie job properties, each scoped to one source server and
 * cluster. Rows with transitionId 0 form a base set, and several queries return that set together
 * with the rows of one given transition. Keyword filters match case-insensitively as a substring
 * of path, key or value, and a null keyword turns them off.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.properties;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobProperty;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieJobPropertyRepository<T extends OozieJobProperty> extends JpaRepository<T, Long>, ExtendedJpaRepository<T> {

    /**
     * Derived query that returns every property of the source with no transitionId filter, so the
     * rows of all transitions come back together with the base rows.
     */
    List<T> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);

    /**
     * Returns the base rows plus those of the given transition. Both sides are lowercased and the
     * keyword is wrapped in %, so "Queue" matches a key mapreduce.job.queuename.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE ( p.transitionId = :transitionId OR p.transitionId = 0 )" +
            "AND p.sourceClusterId = :sourceClusterId AND p.sourceServerId = :sourceServerId " +
            "AND (:keyword is null " +
            "OR lower(cast(p.path as string)) like lower(concat('%', :keyword,'%')) " +
            "OR lower(cast(p.key as string)) like lower(concat('%', :keyword,'%'))" +
            "OR lower(cast(p.value as string)) like lower(concat('%', :keyword,'%')))")
    List<T> search(@Param("sourceServerId") Long sourceServerId,
                                              @Param("sourceClusterId") String sourceClusterId,
                                              @Param("transitionId") Long transitionId,
                                              @Param("keyword") String keyword);

    /**
     * Passes transitionId 0, so both branches of the transition condition select the same rows and
     * only base rows are searched.
     */
    default List<T> search(@Param("sourceServerId") Long sourceServerId,
                           @Param("sourceClusterId") String sourceClusterId,
                           @Param("keyword") String keyword) {
        return search(sourceServerId, sourceClusterId, 0L, keyword);
    }

    /**
     * Despite the parameter name this is an exact path match, and it returns only the base rows of
     * that path, or an empty list when there are none.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE " +
            "p.sourceClusterId = :sourceClusterId AND p.sourceServerId = :sourceServerId AND p.path = :keyword AND p.transitionId = 0")
    List<OozieJobProperty> findAllProcessedBySourceServerIdAndSourceClusterIdAndPath(@Param("sourceServerId") Long sourceServerId,
                                                                            @Param("sourceClusterId") String sourceClusterId,
                                                                            @Param("keyword") String keyword);

    /**
     * Gives the same union of base rows and one transition's rows as search, without any keyword
     * filter.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.sourceClusterId = :sourceClusterId AND p.sourceServerId = :sourceServerId AND " +
            "( p.transitionId = 0 OR p.transitionId =:transitionId ) ")
    List<T> findAllTransitionRelatedProperty(@Param("sourceServerId") Long sourceServerId,
                                                        @Param("sourceClusterId") String sourceClusterId,
                                                        @Param("transitionId") Long transitionId);

    /**
     * As above, narrowed to one exact path.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.sourceClusterId = :sourceClusterId AND p.sourceServerId = :sourceServerId AND " +
            "p.path = :path AND " +
            "( p.transitionId = 0 OR p.transitionId =:transitionId ) ")
    List<T> findAllTransitionRelatedPropertyByPath(@Param("sourceServerId") Long sourceServerId,
                                                                    @Param("sourceClusterId") String sourceClusterId,
                                                                    @Param("transitionId") Long transitionId,
                                                                    @Param("path") String path);

    /**
     * The key argument is used directly as a lowercased LIKE pattern, so callers add their own %
     * or _ wildcards, e.g. "%queue%"; without them it is a case-insensitive exact match. Only base
     * rows are searched.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.transitionId = 0 AND p.sourceClusterId = :sourceClusterId " +
            "AND p.sourceServerId = :sourceServerId AND lower(cast(p.key as string)) like lower(:key)")
    List<OozieJobProperty> searchByKey(@Param("sourceServerId") Long sourceServerId,
                                                   @Param("sourceClusterId") String sourceClusterId,
                                                   @Param("key") String keyword);

    /**
     * Applies the same key pattern to the base rows of one exact path and returns a single entity:
     * null when nothing matches, while Spring Data raises an error when more than one row does.
     */
    @Query("SELECT p FROM OozieJobProperty p WHERE p.transitionId = 0 AND p.sourceClusterId = :sourceClusterId " +
            "AND p.sourceServerId = :sourceServerId AND p.path = :path AND lower(cast(p.key as string)) like lower(:key)")
    OozieJobProperty searchByPathAndKey(@Param("sourceServerId") Long sourceServerId,
                                                    @Param("sourceClusterId") String sourceClusterId,
                                                    @Param("path") String path,
                                                    @Param("key") String keyword);

}
