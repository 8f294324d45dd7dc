/*
 * Spring Data JPA repository for Spark app executions, which can be looked up in three ways. One
 * lookup uses a source server and cluster by execution ID. Another searches them with an optional
 * label and keyword filter. The third goes through a transition's labels. Each JPQL search uses
 * DISTINCT, so a row joined through several matching labels is returned only once.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionPK;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SparkAppExecutionRepository extends JpaRepository<SparkAppExecution, SparkAppExecutionPK>,
        ExtendedJpaRepository<SparkAppExecution> {

    /**
     * Derived query that matches a server ID and a cluster ID exactly and keeps only the execution
     * IDs found in the given list.
     */
    List<SparkAppExecution> findAllBySourceServerIdAndSourceClusterIdAndExecutionIdIsIn(Long sourceServerId,
                                                                                        String sourceClusterId, List<String> executionIds);

    /**
     * A null or empty keyword turns off the text filter. Otherwise the match is a case-insensitive
     * substring test on executionCommand or appNames. For example, keyword "etl" matches a command
     * containing "run ETL job". Executions are not joined to labels here, so unlabelled ones are
     * included.
     */
    @Query("SELECT DISTINCT sf " +
            "FROM SparkAppExecution sf " +
            "WHERE sf.sourceClusterId = :sourceClusterId " +
            "AND sf.sourceServerId = :sourceServerId " +
            "AND (COALESCE(:keyword, '') = '' " +
            "OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            " " +
            "   OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            " " +
            "   OR lower(cast(sf.appNames as string)) like lower(concat('%', :keyword,'%')) " +
            ") "
    )
    Page<SparkAppExecution> search(@Param("sourceServerId") Long sourceServerId,
                                   @Param("sourceClusterId") String sourceClusterId,
                                   @Param("keyword") String keyword, Pageable pageable);

    /**
     * The inner join on labels drops any execution without labels, even when the labels parameter
     * is null. When labels are given, an execution matches if any one of its labels is in the
     * list. The keyword rule is the same as in the unlabelled search.
     */
    @Query("SELECT DISTINCT sf " +
            "FROM SparkAppExecution sf " +
            "  INNER JOIN sf.labels l " +
            "WHERE sf.sourceClusterId = :sourceClusterId " +
            "AND sf.sourceServerId = :sourceServerId " +
            "AND (COALESCE(cast(:labels as string), '') = '' " +
            "OR l.name in (:labels)) " +
            "AND (COALESCE(:keyword, '') = '' " +
            "OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            "   OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            "   OR lower(cast(sf.appNames as string)) like lower(concat('%', :keyword,'%')) " +
            ") "
    )
    Page<SparkAppExecution> search(@Param("sourceServerId") Long sourceServerId,
                                   @Param("sourceClusterId") String sourceClusterId,
                                   @Param("labels") List<String> labels,
                                   @Param("keyword") String keyword, Pageable pageable);

    /**
     * Reaches executions only through the labels of one TransitionLabelData, with no source server
     * or cluster condition. A null labels list keeps all of that transition's labels.
     */
    @Query("SELECT DISTINCT sae FROM TransitionLabelData AS tl "
            + " INNER JOIN tl.labels AS l "
            + " INNER JOIN l.sparkAppExecutions AS sae "
            + "WHERE tl.id = :transitionId  "
            + "  AND (COALESCE(cast(:labels as string), '') = '' OR l.name IN (:labels)) "
            + "  AND (COALESCE(:keyword, '') = '' "
            + "   OR lower(cast(sae.executionCommand as string)) like lower(concat('%', :keyword,'%')) "
            + "    OR lower(cast(sae.appNames as string)) like lower(concat('%', :keyword,'%')) ) ")
    Page<SparkAppExecution> search(@Param("labels") List<String> labels,
                                   @Param("keyword") String keyword,
                                   @Param("transitionId") Long transitionId, Pageable pageable);

    /**
     * Returns every execution that carries any label linked to the transition, with no paging or
     * filters.
     */
    @Query("SELECT DISTINCT sae FROM TransitionLabelData AS tl "
            + " INNER JOIN tl.labels AS l "
            + " INNER JOIN l.sparkAppExecutions AS sae "
            + "WHERE tl.id = :transitionId " )
    List<SparkAppExecution> searchLabeledForTransition(@Param("transitionId") Long transitionId);
}
