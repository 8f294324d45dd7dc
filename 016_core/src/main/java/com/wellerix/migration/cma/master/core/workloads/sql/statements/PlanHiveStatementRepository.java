/*
 * Spring Data repository for plan Hive statements. Its derived queries filter by plan id and plan
 * version, optionally by file path, and the path query comes in both a full-list and a paged form.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.statements;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveStatement;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface PlanHiveStatementRepository extends JpaRepository<PlanHiveStatement, PlanHiveStatement> {

    List<PlanHiveStatement> findByPlanIdAndPlanVersionNoAndPath(@NotNull Long planId, @NotNull Integer planVersionNo,
            @NotNull String path);

    /**
     * Same filter as the list overload, but it returns only the requested slice along with the
     * total count.
     */
    Page<PlanHiveStatement> findByPlanIdAndPlanVersionNoAndPath(@NotNull Long planId, @NotNull Integer planVersionNo,
                                                                @NotNull String path, Pageable pageable);

    List<PlanHiveStatement> findByPlanIdAndPlanVersionNo(@NotNull Long planId, @NotNull Integer planVersionNo);
}
