/*
 * Serves Hive workload scan data for a source, identified by a SourcePK that supplies the server
 * id and cluster id used in every repository lookup. Statement reads go straight to
 * HiveStatementRepository. File listing, content reads, content updates and file loading for code
 * conversion go through HiveSQLFileService. Two exports turn the statements of one path, or of the
 * whole source, into CSV text held in memory. generateHiveSql loads a file's content and passes it
 * to ChatbotService, returning both the stored and the converted code.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveStatement;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.chatbot.ChatbotService;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLContentView;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileMapper;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileService;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveStatementService {
    private final HiveStatementRepository hiveStatementRepository;
    private final HiveSQLFileService hiveSQLFileService;
    private final Context context;
    private final ChatbotService chatbotService;

    public HiveStatementService(HiveStatementRepository hiveStatementRepository, HiveSQLFileService hiveSQLFileService,
            ChatbotService chatbotService, Context context) {
        this.hiveStatementRepository = hiveStatementRepository;
        this.hiveSQLFileService = hiveSQLFileService;
        this.chatbotService = chatbotService;
        this.context = context;
    }

    /**
     * Pages are zero-based, and PageRequest.of rejects a negative page or a size below one with
     * IllegalArgumentException. For example, requestedPage 0 and pageSize 20 return the first
     * twenty statements of the source.
     */
    @Transactional
    public Page<HiveStatement> getHiveStatements(SourcePK sourceId, Long transitionId, int requestedPage, int pageSize) {
        return hiveStatementRepository.findAllBySourceServerIdAndSourceClusterId(sourceId.getSourceServerId(),
                sourceId.getSourceClusterId(), PageRequest.of(requestedPage, pageSize));
    }

    /**
     * The file service returns a page of HiveSQLFile entities. The mapper rebuilds it as a page of
     * views with the same pageable and total element count, so the paging metadata survives the
     * conversion.
     */
    @Transactional
    public Page<HiveSQLFileView> getHiveSQLFileViews(SourcePK sourceId, Long transitionId, int requestedPage, int pageSize, String keyword, List<String> labels) {
        return HiveSQLFileMapper.toHiveSQLFileViews(
                hiveSQLFileService.getHiveSQLFileViews(sourceId, transitionId, requestedPage, pageSize, keyword, labels)
        );
    }

    /**
     * Paging works as in getHiveStatements, but only statements whose path equals the given path
     * are returned.
     */
    @Transactional
    public Page<HiveStatement> getHiveStatementsByPath(SourcePK sourceId, String path, int requestedPage, int pageSize) {
        return hiveStatementRepository.findAllBySourceServerIdAndSourceClusterIdAndPath(sourceId.getSourceServerId(),
                sourceId.getSourceClusterId(), path, PageRequest.of(requestedPage, pageSize));
    }

    @Transactional
    public HiveSQLContentView getHiveSQLContentByPath(SourcePK sourceId, String path) {
        return HiveSQLContentView.builder()
                .path(path)
                .content(hiveSQLFileService.getHiveSQLFileContent(sourceId, path))
                .build();
    }

    /**
     * Update the hiveSQLFile file with the new code.
     *
     * @return new HiveSQLContentView with the updated file.
     */
    @Transactional
    public HiveSQLContentView updateHiveSqlFileContent(SourcePK sourceId, String path, String content) {
        // The view is built from the content on the file the service returns rather than from the
        // content argument, so the caller sees what the service holds after the update.
        HiveSQLFile file = hiveSQLFileService.updateHiveSQLFileContent(sourceId, path, content);
        return HiveSQLContentView.builder()
                .path(path)
                .content(file.getContent())
                .build();
    }

    @Transactional
    public String exportHiveStatementsCsvByPath(SourcePK sourceId, String path) {
        List<HiveStatement> statementList = hiveStatementRepository.findAllBySourceServerIdAndSourceClusterIdAndPath(
                sourceId.getSourceServerId(), sourceId.getSourceClusterId(), path);

        StringWriter stringWriter = new StringWriter();

        try (CSVPrinter csvPrinter = new CSVPrinter(stringWriter, CSVFormat.DEFAULT)) {
            // The header has two columns because every row shares the requested path.
            // CSVFormat.DEFAULT separates fields with commas, ends records with CRLF, and quotes
            // any field holding a comma, quote or line break, so SELECT a, b FROM t is written as
            // one quoted field.
            csvPrinter.printRecord("Statement", "Error");

            for (HiveStatement statement : statementList) {
                // Under the default format, a null error message prints as an empty field.
                csvPrinter.printRecord(statement.getStatement(), statement.getErrorMessage());
            }
            return stringWriter.toString();
        } catch (IOException e) {
            // Any IOException from the printer is wrapped in ApiException, and the original
            // exception is kept as the cause.
            throw new ApiException("Error while exporting Hive statements to CSV ", e);
        }
    }

    @Transactional
    public String exportHiveStatementsCsv(SourcePK sourceId) {
        List<HiveStatement> statementList = hiveStatementRepository.findAllBySourceServerIdAndSourceClusterId(sourceId.getSourceServerId(), sourceId.getSourceClusterId());

        StringWriter stringWriter = new StringWriter();

        try (CSVPrinter csvPrinter = new CSVPrinter(stringWriter, CSVFormat.DEFAULT)) {
            // This export adds a File column first because rows from many paths are mixed
            // together. A source with no statements yields only the header line.
            csvPrinter.printRecord("File", "Statement", "Error");

            for (HiveStatement statement : statementList) {
                csvPrinter.printRecord(statement.getPath(), statement.getStatement(), statement.getErrorMessage());
            }

            return stringWriter.toString();

        }
        catch (IOException e) {
            throw new ApiException("Error while exporting Hive statements to CSV ", e);
        }
    }

    public GenerateHiveSqlResponse generateHiveSql(SourcePK sourceId, GenerateHiveSqlRequest request) {
        HiveSQLFile hiveSQLFile = hiveSQLFileService.getHiveSQLFile(sourceId, request.getPath());
        // The converted code is returned alongside the stored content and is not written back to
        // the file here.
        String modifiedHiveCode = chatbotService.convertHiveCode(hiveSQLFile.getContent());
        return GenerateHiveSqlResponse.builder()
                .path(request.getPath())
                .originalHiveSqlCode(hiveSQLFile.getContent())
                .modifiedHiveSqlCode(modifiedHiveCode)
                .build();
    }
}
