/*
 * Reads, creates and exports plan-level copies of Hive SQL statements. Lookups take an optional
 * plan version, and when it is absent they ask PlanService for the plan's latest version number.
 * Creation copies the statements of scanned Hive SQL files into plan rows stamped with the plan's
 * current latest version. The two export methods render the statements of one file, or of every
 * file, as CSV text with a header row.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.statements;

import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveStatement;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.plans.PlanService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@AllArgsConstructor
public class PlanHiveStatementService {

    private final PlanHiveStatementRepository planHiveStatementRepository;
    private final PlanService planService;


    /**
     * The latest version is only looked up when the Optional is empty, because orElseGet defers
     * the PlanService call.
     */
    public List<PlanHiveStatement> getPlanHiveStatements(@NotNull Long planId, Optional<Integer> planVersionNo, @Valid String path) {
        return planHiveStatementRepository.findByPlanIdAndPlanVersionNoAndPath(planId,
                planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo()), path);
    }

    /**
     * PageRequest.of rejects a negative page number or a page size below one with
     * IllegalArgumentException.
     */
    public Page<PlanHiveStatement> getPlanHiveStatements(@NotNull Long planId, Optional<Integer> planVersionNo, @Valid String path,
                                                         int pageNumber, int pageSize) {
        return planHiveStatementRepository.findByPlanIdAndPlanVersionNoAndPath(planId,
                planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo()), path, PageRequest.of(pageNumber, pageSize));
    }


    /**
     * Each file's statement collection is flattened into one list and saved and flushed in a
     * single call. An empty set saves nothing. Every row gets the plan's current latest version,
     * so this should run after that version has been set.
     */
    public void createPlanHiveStatementsFromHiveStatements(Plan plan, Set<HiveSQLFile> hiveSQLFiles) {
        planHiveStatementRepository.saveAllAndFlush(
                hiveSQLFiles.stream()
                        .map(HiveSQLFile::getHiveStatements)
                        .flatMap(Collection::stream)
                        .map(hiveStatement -> PlanHiveStatement.builder()
                                .planId(plan.getId())
                                .planVersionNo(plan.getLatestVersionNo())
                                .serverId(hiveStatement.getServerId())
                                .clusterId(hiveStatement.getClusterId())
                                .path(hiveStatement.getPath())
                                .statement(hiveStatement.getStatement())
                                .errorMessage(hiveStatement.getErrorMessage())
                                .build())
                        .toList()
        );
    }

    @Transactional
    public String exportHiveStatementsCsvByPath(Long planId, Optional<Integer> planVersionNo, String path) {
        // This call stays inside the export's transaction, because it is a direct call on the same
        // object.
        List<PlanHiveStatement> statementList = getPlanHiveStatements(planId, planVersionNo, path);
        var stringWriter = new StringWriter();
        try (CSVPrinter csvPrinter = new CSVPrinter(stringWriter, CSVFormat.DEFAULT)) {
            // The header has two columns. The file path is left out, since every row belongs to
            // the requested path.
            csvPrinter.printRecord("Statement", "Error");
            for (PlanHiveStatement statement : statementList) {
                csvPrinter.printRecord(statement.getStatement(), statement.getErrorMessage());
            }
            return stringWriter.toString();
        } catch (IOException e) {
            // An IOException from the printer is rethrown as ApiException with the cause attached.
            throw new ApiException("Error while exporting Hive statements to CSV ", e);
        }
    }

    @Transactional
    public String exportHiveStatementsCsv(Long planId, Optional<Integer> planVersionNo) {
        // With no path filter this returns every statement of the resolved version, across all
        // files.
        List<PlanHiveStatement> statementList = planHiveStatementRepository.findByPlanIdAndPlanVersionNo(planId,
                planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo())
        );
        var stringWriter = new StringWriter();
        try (CSVPrinter csvPrinter = new CSVPrinter(stringWriter, CSVFormat.DEFAULT)) {
            // A File column comes first, so that rows from different files can be told apart in
            // one export.
            csvPrinter.printRecord("File", "Statement", "Error");
            for (PlanHiveStatement statement : statementList) {
                csvPrinter.printRecord(statement.getPath(), statement.getStatement(), statement.getErrorMessage());
            }
            return stringWriter.toString();
        } catch (IOException e) {
            throw new ApiException("Error while exporting Hive statements to CSV ", e);
        }
    }

}
