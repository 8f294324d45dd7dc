/*
 * Spring Data JPA repository for Spark application executions, keyed by the composite execution
 * key. Three search overloads back the paged listing: by server and cluster with an optional
 * keyword, the same with a label filter, and by transition, which reaches executions through the
 * plan version the transition belongs to. Each search treats a null keyword, and a null label
 * list, as no filter at all. A last query projects each execution onto its own application file,
 * found among its properties by matching paths, for a set of execution ids.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionPK;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SparkAppExecutionRepository extends JpaRepository<SparkAppExecution, SparkAppExecutionPK>,
        ExtendedJpaRepository<SparkAppExecution> {

    /**
     * Derived query that matches the server id and cluster id exactly and keeps executions whose
     * id is in the given set.
     */
    Set<SparkAppExecution> findAllByServerIdAndClusterIdAndExecutionIdIsIn(Long serverId, String clusterId, Set<String> executionIds);

    /**
     * With a null or empty keyword the COALESCE test is true and every execution of the cluster
     * matches; otherwise the keyword is matched case-insensitively as a substring of the command
     * or the application names.
     */
    @Query("SELECT DISTINCT sf FROM SparkAppExecution sf " +
            "WHERE sf.clusterId = :clusterId " +
            "AND sf.serverId = :serverId " +
            "AND (COALESCE(:keyword, '') = '' " +
            "OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            "   OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            "   OR lower(cast(sf.appNames as string)) like lower(concat('%', :keyword,'%')) ) "
    )
    Page<SparkAppExecution> search(@Param("serverId") Long serverId,
                                   @Param("clusterId") String clusterId,
                                   @Param("keyword") String keyword,
                                   Pageable pageable);


    /**
     * Because of the inner joins on label versions and labels, an execution with no label never
     * appears here, even when labels is null; DISTINCT folds the extra rows produced when one
     * execution has several matching labels.
     */
    @Query("SELECT DISTINCT sf FROM SparkAppExecution sf " +
            "inner join sf.labelVersions lv " +
            "inner join lv.label l " +
            "WHERE sf.clusterId = :clusterId " +
            "AND sf.serverId = :serverId " +
            "AND (COALESCE(cast(:labels as string), '') = '' OR l.id in (:labels)) " +
            "AND (COALESCE(:keyword, '') = '' " +
            "OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            "   OR lower(cast(sf.executionCommand as string)) like lower(concat('%', :keyword,'%')) " +
            "   OR lower(cast(sf.appNames as string)) like lower(concat('%', :keyword,'%')) ) ")
    Page<SparkAppExecution> search(@Param("serverId") Long serverId,
                                   @Param("clusterId") String clusterId,
                                   @Param("labels") List<Integer> labels,
                                   @Param("keyword") String keyword,
                                   Pageable pageable);


    /**
     * The transition is joined to plan executions on both plan id and plan version number, so only
     * executions of that exact plan version are returned; server and cluster are not part of this
     * filter.
     */
    @Query("""
                SELECT DISTINCT sae FROM Transition AS t
                    inner join PlanSparkAppExecution psae ON t.planId = psae.planId AND t.planVersionNo = psae.planVersionNo
                    inner join psae.sparkAppExecution AS sae
                    inner join sae.labelVersions lv
                    inner join lv.label l
                WHERE t.id = :transitionId
                  AND (COALESCE(cast(:labels as string), '') = '' OR l.id IN (:labels))
                  AND (COALESCE(:keyword, '') = '' OR lower(cast(sae.executionCommand as string)) like lower(concat('%', :keyword,'%'))
                   OR lower(cast(sae.appNames as string)) like lower(concat('%', :keyword,'%')) )
            """
    )
    Page<SparkAppExecution> search(@Param("labels") List<Integer> labels,
                                   @Param("keyword") String keyword,
                                   @Param("transitionId") Long transitionId,
                                   Pageable pageable);

    /**
     * Builds SparkAppFile results straight from the query; an execution is joined only to the
     * properties whose value equals its own path after every 'file:' occurrence is removed from
     * both sides, so for example file:/jobs/a.py matches /jobs/a.py.
     */
    @Query("""
                SELECT new com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.SparkAppFile(sae.executionId, sae.path, sae.fileName, saep.locationType)
                FROM SparkAppExecution sae
                  JOIN sae.sparkAppExecutionProperties saep on sae.serverId = saep.serverId
                      AND sae.clusterId = saep.clusterId AND sae.executionId = saep.executionId
                      AND replace(cast(saep.propertyValue as string), 'file:', '') = replace(sae.path, 'file:', '')
                      AND (:includeNodeLocationType = true OR saep.locationType != 'NODE')
                WHERE sae.serverId = :serverId
                  AND sae.clusterId = :clusterId
                  AND sae.executionId IN :executionIds
            """
    )
    Set<SparkAppFile> findAllSparkAppFilesBy(@Param("serverId") Long serverId,
                                             @Param("clusterId") String clusterId,
                                             @Param("executionIds") Set<String> executionIds,
                                             @Param("includeNodeLocationType") boolean includeNodeLocationType);

}
