/*
 * Spring Data JPA repository for PlanHiveSqlFile rows keyed by PlanHiveSqlFilePK, with lookups by
 * plan version and path, a bulk delete per plan version, and a join that pairs each file with the
 * label versions assigned to the same plan version.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFilePK;
import com.wellerix.migration.cma.master.core.workloads.sql.model.PlanHiveSqlFileWithLabelVersion;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PlanHiveSqlFileRepository extends JpaRepository<PlanHiveSqlFile, PlanHiveSqlFilePK> {

    List<PlanHiveSqlFile> findByPlanIdAndPlanVersionNo(Long planId, Integer planVersionNo);

    Optional<PlanHiveSqlFile> findByPlanIdAndPlanVersionNoAndPath(Long planId, Integer planVersionNo, String path);

    /**
     * Bulk JPQL delete that skips entity lifecycle callbacks and cascades; clearAutomatically
     * empties the persistence context afterwards so deleted entities are not served from it. It
     * returns the number of rows removed and needs an active transaction.
     */
    @Modifying(clearAutomatically = true)
    @Query("delete from PlanHiveSqlFile phsf where phsf.planId = ?1 and phsf.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersionNo);

    Collection<PlanHiveSqlFile> findAllByPlanIdAndPlanVersionNo(Long planId, Integer planVersionNo);

    /**
     * Inner joins yield one row per label version that is linked to the file's underlying Hive SQL
     * file and also assigned to the same plan and plan version. A file with two such label
     * versions appears twice, and a file with none is left out.
     */
    @Query(value = """
             SELECT new com.wellerix.migration.cma.master.core.workloads.sql.model.PlanHiveSqlFileWithLabelVersion(
                 planFile, planLabelVersion.labelId, planLabelVersion.labelVersionNo
             )
             FROM PlanHiveSqlFile planFile
                 inner join planFile.hiveSQLFile sqlFile
                 inner join sqlFile.labelVersions labelVersion
                 inner join PlanLabelVersion planLabelVersion on labelVersion.labelId = planLabelVersion.labelId
                     and labelVersion.labelVersionNo = planLabelVersion.labelVersionNo
                     and planLabelVersion.planId = planFile.planId
                     and planLabelVersion.planVersionNo = planFile.planVersionNo
                 WHERE planFile.planId = :planId AND planFile.planVersionNo = :planVersionNo
            """
    )
    List<PlanHiveSqlFileWithLabelVersion> findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(
            @Param("planId") Long planId,
            @Param("planVersionNo") Integer planVersionNo);
}
