/*
 * Converts stored plan Hive statements into view objects. It offers overloads for a single entity,
 * a stream, a collection and a page. The collection and page forms delegate to the stream form,
 * which maps each element through the single-entity conversion. The class is a static utility that
 * cannot be instantiated.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.statements;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveStatement;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class PlanHiveStatementMapper {
    private PlanHiveStatementMapper() {
    }

    public static Page<PlanHiveStatementView> toPlanHiveStatementViews(Page<PlanHiveStatement> planHiveStatements) {
        // The rebuilt page keeps the source page's pageable and total element count, so paging
        // metadata survives even though only this page's elements are converted.
        return new PageImpl<>(toPlanHiveStatementViews(planHiveStatements.stream()), planHiveStatements.getPageable(), planHiveStatements.getTotalElements());
    }

    public static List<PlanHiveStatementView> toPlanHiveStatementViews(Collection<PlanHiveStatement> planHiveStatements) {
        return toPlanHiveStatementViews(planHiveStatements.stream());
    }

    public static List<PlanHiveStatementView> toPlanHiveStatementViews(Stream<PlanHiveStatement> planHiveStatements) {
        return planHiveStatements.map(PlanHiveStatementMapper::toPlanHiveStatementView)
                .toList();
    }

    /**
     * Copies each field one to one, with no defaults applied for null values.
     */
    public static PlanHiveStatementView toPlanHiveStatementView(PlanHiveStatement planHiveStatement) {
        return PlanHiveStatementView.builder()
                .planId(planHiveStatement.getPlanId())
                .planVersionNo(planHiveStatement.getPlanVersionNo())
                .serverId(planHiveStatement.getServerId())
                .clusterId(planHiveStatement.getClusterId())
                .path(planHiveStatement.getPath())
                .statement(planHiveStatement.getStatement())
                .errorMessage(planHiveStatement.getErrorMessage())
                .build();
    }
}
