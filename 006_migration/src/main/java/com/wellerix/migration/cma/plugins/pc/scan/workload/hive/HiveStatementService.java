package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLContentView;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFile;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFileMapper;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFileService;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFileView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Statement queries are scoped by the source server id and cluster id of the transition held in
 * the Context, not by a transitionId argument.
 */
@Service
public class HiveStatementService {

    private final HiveStatementRepository hiveStatementRepository;
    private final HiveSQLFileService hiveSQLFileService;
    private final Context context;


    public HiveStatementService(HiveStatementRepository hiveStatementRepository,
                                final HiveSQLFileService hiveSQLFileService, final Context context) {
        this.hiveStatementRepository = hiveStatementRepository;
        this.hiveSQLFileService = hiveSQLFileService;
        this.context = context;
    }

    /**
     * Retrieves a paginated list of {@link HiveStatement} objects for the transition of the current context.
     *
     * @param transitionId The ID of the transition (the transition itself is taken from the context).
     * @param requestedPage The page number to retrieve.
     * @param pageSize The number of items per page.
     * @return A paginated list of {@link HiveStatement} objects containing the specified subset of the data filtered based on
     * source server ID and source cluster ID.
     */
    @Transactional
    public Page<HiveStatement> getHiveStatements(Long transitionId, int requestedPage, int pageSize) {

        // transitionId is not used here; the scope comes only from the context transition.
        final Transition transition = context.getTransitionContext().getTransition();
        // PageRequest.of rejects a negative page or a size below 1 with IllegalArgumentException,
        // so such query parameters fail here.
        return hiveStatementRepository.findAllBySourceServerIdAndSourceClusterId(
                transition.getSourceServerId(),
                transition.getSourceClusterId(),
                PageRequest.of(requestedPage, pageSize));
    }

    @Transactional
    public Page<HiveSQLFileView> getHiveSQLFileViews(Long transitionId, int requestedPage, int pageSize) {
        // Unlike the statement queries, the summary passes transitionId on to the file service.
        return HiveSQLFileMapper.toHiveSQLFileViews(hiveSQLFileService.getHiveSQLFileViews(transitionId, requestedPage, pageSize));
    }

    /**
     * Retrieves a paginated list of {@link HiveStatement} objects based on the specified HQL file path.
     *
     * @param path The full path of the HQL file for which scanned hive statements should be retrieved
     * @param requestedPage The requested page number.
     * @param pageSize      The number of items to be included in each page.
     * @return              A paginated list of {@link HiveStatement} objects containing the specified subset of the data,
     *                      filtered based on source server ID, source cluster ID, and the specified path.
     */
    @Transactional
    public Page<HiveStatement> getHiveStatementsByPath(String path, int requestedPage, int pageSize) {
        final Transition transition = context.getTransitionContext().getTransition();
        // The path must match the stored path exactly.
        return hiveStatementRepository.findAllBySourceServerIdAndSourceClusterIdAndPath(
                transition.getSourceServerId(),
                transition.getSourceClusterId(),
                path,
                PageRequest.of(requestedPage, pageSize));
    }

    @Transactional
    public HiveSQLContentView getHiveSQLContentByPath(String path) {
        return HiveSQLContentView.builder()
                .path(path)
                .content(hiveSQLFileService.getHiveSQLFileContent(path))
                .build();
    }

    @Transactional
    public HiveSQLContentView updateHiveSqlFileContent(String path, String content) {
        HiveSQLFile file = hiveSQLFileService.updateHiveSQLFileContent(path, content);
        return HiveSQLContentView.builder()
                .path(path)
                .content(file.getContent())
                .build();
    }

    /**
     * Exports hive statements in CSV format based on the provided HQL file path.
     *
     * @param path The path of the HQL file for which statements should be exported.
     * @return A String in CSV format containing the statement and error columns.
     * @throws ApiException If an error occurs during the CSV writing operation.
     */
    @Transactional
    public String exportHiveStatementsCsvByPath(String path) {
        // Loads every statement of the file into memory and builds the whole CSV as one string. An
        // unknown path yields only the header row.
        final Transition transition = context.getTransitionContext().getTransition();
        List<HiveStatement> statementList = hiveStatementRepository.findAllBySourceServerIdAndSourceClusterIdAndPath(
                transition.getSourceServerId(),
                transition.getSourceClusterId(),
                path);

        StringWriter stringWriter = new StringWriter();
        // CSVFormat.DEFAULT quotes fields that contain commas, quotes or line breaks, so a
        // multi-line statement stays in one cell. A null error message prints as an empty field.
        try (CSVPrinter csvPrinter = new CSVPrinter(stringWriter, CSVFormat.DEFAULT)) {
            csvPrinter.printRecord("Statement", "Error");
            for (HiveStatement statement : statementList) {
                csvPrinter.printRecord(statement.getStatement(), statement.getErrorMessage());
            }
            // Read inside the try block; the records were written straight into the StringWriter,
            // so the text is already complete before close.
            return stringWriter.toString();
        } catch (IOException e) {
            // StringWriter itself does not fail, but CSVPrinter declares IOException, which is
            // wrapped as ApiException.
            throw new ApiException("Error while exporting Hive statements to CSV ", e);
        }
    }

    /**
     * Exports all hive statements of the current transition's source cluster in CSV format.
     *
     * @return A String in CSV format containing the file, statement and error columns.
     * @throws ApiException If an error occurs during the CSV writing operation.
     */
    @Transactional
    public String exportHiveStatementsCsv() {
        final Transition transition = context.getTransitionContext().getTransition();
        // Covers all files of the cluster, so a File column is added to tell the rows apart. No
        // statements yields only the header row.
        List<HiveStatement> statementList = hiveStatementRepository.findAllBySourceServerIdAndSourceClusterId(
                transition.getSourceServerId(),
                transition.getSourceClusterId());

        StringWriter stringWriter = new StringWriter();
        try (CSVPrinter csvPrinter = new CSVPrinter(stringWriter, CSVFormat.DEFAULT)) {
            csvPrinter.printRecord("File", "Statement", "Error");
            for (HiveStatement statement : statementList) {
                csvPrinter.printRecord(statement.getPath(), statement.getStatement(), statement.getErrorMessage());
            }
            return stringWriter.toString();
        } catch (IOException e) {
            throw new ApiException("Error while exporting Hive statements to CSV ", e);
        }
    }
}
