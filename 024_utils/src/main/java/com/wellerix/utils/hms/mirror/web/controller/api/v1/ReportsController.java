/*
 * Serves stored conversion reports under /api/v1/reports, using a report generator service for
 * listings, artifacts, zips and deletion, and three repositories for the conversion result, its
 * databases and its tables. A report is addressed by its key, and databases and tables are
 * addressed by name beneath it. Handlers that act on a whole report check the key with existsById
 * and answer 404 before delegating. getReport, getDatabase and getTable instead turn an empty
 * Optional into 404. A RepositoryException from the main call is logged and becomes a 500 with a
 * short error body; only getArtifact also echoes the exception message.
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.ReportArtifact;
import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.domain.support.ArtifactMetadata;
import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.domain.support.ReportSummary;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ConversionResultRepository;
import com.wellerix.utils.hms.mirror.repository.DBMirrorRepository;
import com.wellerix.utils.hms.mirror.repository.TableMirrorRepository;
import com.wellerix.utils.hms.mirror.service.ReportGeneratorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/v1/reports")
@ConditionalOnProperty(
        name = "hms-mirror.rocksdb.enabled",
        havingValue = "true",
        matchIfMissing = false
)
@RequiredArgsConstructor
@CrossOrigin
public class ReportsController {

    @NonNull private final ReportGeneratorService reportGeneratorService;
    @NonNull private final DBMirrorRepository dbMirrorRepository;
    @NonNull private final TableMirrorRepository tableMirrorRepository;
    @NonNull private final ConversionResultRepository conversionResultRepository;

    /**
     * The service's summaries are returned unchanged; ordering and content come entirely from
     * listReports.
     */
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> listReports() {
        try {
            List<ReportSummary> summaries = reportGeneratorService.listReports();
            return ResponseEntity.ok(summaries);
        } catch (RepositoryException e) {
            log.error("Failed to list reports", e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to list reports"));
        }
    }

    @GetMapping(value = "/{key}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> getReport(@PathVariable String key) {
        try {
            // findByKey both tests existence and loads the result in one call, so no separate
            // existsById is needed; the whole ConversionResult becomes the body.
            Optional<ConversionResult> crOpt = conversionResultRepository.findByKey(key);
            if (crOpt.isEmpty()) {
                return ResponseEntity.status(404)
                        .body(Map.of("error", "Report not found: " + key));
            }
            return ResponseEntity.ok(crOpt.get());
        } catch (RepositoryException e) {
            log.error("Failed to get report: {}", key, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to get report"));
        }
    }

    @GetMapping(value = "/{key}/artifacts", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> listArtifacts(@PathVariable String key) {
        try {
            // An unknown key gets 404 here rather than whatever listArtifacts would return for it.
            if (!conversionResultRepository.existsById(key)) {
                return ResponseEntity.status(404)
                        .body(Map.of("error", "Report not found: " + key));
            }

            List<ArtifactMetadata> artifacts = reportGeneratorService.listArtifacts(key);
            return ResponseEntity.ok(artifacts);
        } catch (RepositoryException e) {
            log.error("Failed to list artifacts for key: {}", key, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to list artifacts"));
        }
    }

    /**
     * The {filename:.+} pattern accepts any non-empty last path segment, dots included, as the
     * filename.
     */
    @GetMapping(value = "/{key}/artifact/{filename:.+}", produces = MediaType.TEXT_PLAIN_VALUE)
    public ResponseEntity<?> getArtifact(@PathVariable String key, @PathVariable String filename) {
        try {
            // There is no separate report check, so any empty Optional from the service, whatever
            // its cause, gives the same plain-text 404 naming the file.
            Optional<ReportArtifact> artifact = reportGeneratorService.getArtifact(key, filename);
            if (artifact.isEmpty()) {
                return ResponseEntity.status(404).body("Artifact not found: " + filename);
            }

            ReportArtifact reportArtifact = artifact.get();
            // The artifact's own content type is used when set; a null type falls back to
            // "text/plain".
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType(
                            reportArtifact.getContentType() != null ? reportArtifact.getContentType() : "text/plain"))
                    .body(reportArtifact.getContent());
        } catch (RepositoryException e) {
            log.error("Failed to get artifact {} for key: {}", filename, key, e);
            // Unlike the JSON handlers, this error body is plain text and includes the exception
            // message.
            return ResponseEntity.internalServerError().body("Failed to generate artifact: " + e.getMessage());
        }
    }

    @GetMapping(value = "/{key}/databases", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> listDatabases(@PathVariable String key) {
        try {
            if (!conversionResultRepository.existsById(key)) {
                return ResponseEntity.status(404)
                        .body(Map.of("error", "Report not found: " + key));
            }

            // One entry is built per database name, in the order listNamesByKey gives them. For
            // example, "sales" with 3 tables and "hr" with none give
            // [{"name":"sales","tableCount":3},{"name":"hr","tableCount":0}]. LinkedHashMap keeps
            // name before tableCount.
            List<String> databases = dbMirrorRepository.listNamesByKey(key);
            List<Map<String, Object>> result = new ArrayList<>();
            for (String db : databases) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("name", db);
                try {
                    // Tables are counted by listing their names, not by loading them.
                    int tableCount = tableMirrorRepository.listNamesByKey(key, db).size();
                    entry.put("tableCount", tableCount);
                } catch (RepositoryException e) {
                    // A failure for one database is not logged and reports 0, so the rest of the
                    // list still returns; a 0 can mean either no tables or a failed lookup.
                    entry.put("tableCount", 0);
                }
                result.add(entry);
            }
            return ResponseEntity.ok(result);
        } catch (RepositoryException e) {
            log.error("Failed to list databases for key: {}", key, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to list databases"));
        }
    }

    @GetMapping(value = "/{key}/databases/{db}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> getDatabase(@PathVariable String key, @PathVariable String db) {
        try {
            // No existsById check is made first; only the repository's answer for this key and
            // name decides between 404 and the full DBMirror body.
            Optional<DBMirror> dbMirror = dbMirrorRepository.findByName(key, db);
            if (dbMirror.isEmpty()) {
                return ResponseEntity.status(404)
                        .body(Map.of("error", "Database not found: " + db));
            }
            return ResponseEntity.ok(dbMirror.get());
        } catch (RepositoryException e) {
            log.error("Failed to get database {} for key: {}", db, key, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to get database"));
        }
    }

    @GetMapping(value = "/{key}/databases/{db}/tables", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> listTables(@PathVariable String key, @PathVariable String db) {
        try {
            // Unlike listDatabases, the report key is not checked first. Each listed name is then
            // loaded with its own findByName call, so work grows with the table count.
            List<String> tableNames = tableMirrorRepository.listNamesByKey(key, db);
            List<Map<String, Object>> result = new ArrayList<>();
            for (String tblName : tableNames) {
                try {
                    // A listed table that fails to load is dropped silently. A RepositoryException
                    // for one table is logged at warn without its stack trace, and that table is
                    // skipped. So the result can hold fewer entries than names listed.
                    Optional<TableMirror> tblOpt = tableMirrorRepository.findByName(key, db, tblName);
                    if (tblOpt.isPresent()) {
                        TableMirror tbl = tblOpt.get();
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("name", tblName);
                        // Strategy and phase state are sent as enum names, or null when unset.
                        entry.put("strategy", tbl.getStrategy() != null ? tbl.getStrategy().name() : null);
                        entry.put("phaseState", tbl.getPhaseState() != null ? tbl.getPhaseState().name() : null);
                        entry.put("hasIssues", tbl.hasIssues());
                        // hasLeft and hasRight tell whether each side has a table object at all.
                        entry.put("hasLeft", tbl.getEnvironmentTable(Environment.LEFT) != null);
                        entry.put("hasRight", tbl.getEnvironmentTable(Environment.RIGHT) != null);
                        // Aggregate issues and errors from both environments
                        List<String> issues = new ArrayList<>();
                        List<String> errors = new ArrayList<>();
                        // Lists are joined LEFT first, then RIGHT; LEFT issues [a] and RIGHT
                        // issues [b, c] give [a, b, c]. An exception while reading one side's list
                        // is ignored, so that side adds nothing.
                        for (Environment env : new Environment[]{Environment.LEFT, Environment.RIGHT}) {
                            try { issues.addAll(tbl.getIssues(env)); } catch (Exception ignored) {}
                            try { errors.addAll(tbl.getErrors(env)); } catch (Exception ignored) {}
                        }
                        entry.put("issues", issues);
                        entry.put("errors", errors);
                        result.add(entry);
                    }
                } catch (RepositoryException e) {
                    log.warn("Failed to load table {}/{} for key: {}", db, tblName, key);
                }
            }
            return ResponseEntity.ok(result);
        } catch (RepositoryException e) {
            log.error("Failed to list tables for {}/{}", key, db, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to list tables"));
        }
    }

    @GetMapping(value = "/{key}/databases/{db}/tables/{tbl}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> getTable(@PathVariable String key, @PathVariable String db, @PathVariable String tbl) {
        try {
            // The full TableMirror is returned, whereas listTables gives only summary fields.
            Optional<TableMirror> table = tableMirrorRepository.findByName(key, db, tbl);
            if (table.isEmpty()) {
                return ResponseEntity.status(404)
                        .body(Map.of("error", "Table not found: " + tbl));
            }
            return ResponseEntity.ok(table.get());
        } catch (RepositoryException e) {
            log.error("Failed to get table {}/{} for key: {}", db, tbl, key, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to get table"));
        }
    }

    @GetMapping(value = "/{key}/download", produces = "application/zip")
    public ResponseEntity<?> downloadReport(@PathVariable String key) {
        try {
            // An unknown key gets a bare 404 with no body, unlike the JSON handlers.
            if (!conversionResultRepository.existsById(key)) {
                return ResponseEntity.status(404).build();
            }

            // The whole archive is built in memory before sending, and its byte length fills
            // Content-Length. For example, key "k1" is offered as k1_report.zip.
            byte[] zipContent = reportGeneratorService.generateZip(key);
            String zipFileName = key + "_report.zip";

            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("application/zip"))
                    .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + zipFileName + "\"")
                    .header(HttpHeaders.CONTENT_LENGTH, String.valueOf(zipContent.length))
                    .body(zipContent);
        } catch (RepositoryException | IOException e) {
            // Both repository and I/O failures while building the zip give a 500 with an empty
            // body.
            log.error("Failed to generate zip for key: {}", key, e);
            return ResponseEntity.internalServerError().build();
        }
    }

    @DeleteMapping("/{key}")
    public ResponseEntity<?> deleteReport(@PathVariable String key) {
        try {
            if (!conversionResultRepository.existsById(key)) {
                return ResponseEntity.status(404)
                        .body(Map.of("error", "Report not found: " + key));
            }

            // Deletion goes through the service rather than the repositories; success is 204 with
            // no body.
            reportGeneratorService.deleteReport(key);
            return ResponseEntity.noContent().build();
        } catch (RepositoryException e) {
            log.error("Failed to delete report: {}", key, e);
            return ResponseEntity.internalServerError()
                    .body(Map.of("error", "Failed to delete report"));
        }
    }
}
