/*
 * Saves one stored run under the key run-1, with one database, one table carrying a LEFT-side
 * issue and one SQL artifact, then drives the reports API over HTTP as the admin. It checks the
 * listing's counts, reads the table back through the database path and unpacks the downloaded zip.
 * It then deletes the run and confirms that its artifacts, its table names and its download are
 * gone. Every step after the setup depends on the records saved first, all under the same key.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.utils.hms.mirror.domain.DataStrategyEnum;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.JobDto;
import com.wellerix.utils.hms.mirror.domain.ReportArtifact;
import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.repository.ConversionResultRepository;
import com.wellerix.utils.hms.mirror.repository.DBMirrorRepository;
import com.wellerix.utils.hms.mirror.repository.ReportArtifactRepository;
import com.wellerix.utils.hms.mirror.repository.TableMirrorRepository;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * A stored run is listed with its counts, its tables read back, downloaded as a zip and deleted.
 */
class ReportsControllerTest extends WebProgramTestBase {

    @Autowired
    private ConversionResultRepository conversionResults;
    @Autowired
    private DBMirrorRepository databases;
    @Autowired
    private TableMirrorRepository tables;
    @Autowired
    private ReportArtifactRepository artifacts;

    /**
     * The suppression covers the raw List and Map bodies, which are used as typed collections, and
     * the cast of the issues entry.
     */
    @Test
    @SuppressWarnings("unchecked")
    void reportIsListedDownloadedAndDeleted() throws Exception {
        ConversionResult run = new ConversionResult();
        run.setKey("run-1");
        JobDto job = new JobDto();
        job.setName("sales-schema");
        job.setStrategy(DataStrategyEnum.SCHEMA_ONLY);
        run.setJob(job);
        conversionResults.save(run);
        DBMirror sales = new DBMirror();
        sales.setName("sales");
        // The database is saved under the run key, and the table below under both the run key and
        // the database name, matching the run-1 and sales segments of the tables request.
        databases.save("run-1", sales);
        TableMirror orders = new TableMirror();
        orders.setName("orders");
        EnvironmentTable left = new EnvironmentTable();
        left.getIssues().add("location rewritten");
        // Only the LEFT side is filled; its single issue is what makes the table report hasIssues
        // true and list exactly that issue.
        Map<Environment, EnvironmentTable> sides = new EnumMap<>(Environment.class);
        sides.put(Environment.LEFT, left);
        orders.setEnvironments(sides);
        tables.save("run-1", "sales", orders);
        artifacts.save("run-1", ReportArtifact.builder().filename("sales_LEFT_execute.sql")
                .contentType("text/plain").content("CREATE DATABASE sales;").build());

        // With the raw List.class, JSON objects come back as maps and small JSON numbers as
        // Integer, so the counts below compare against the int 1.
        List<Map<String, Object>> reports = call(HttpMethod.GET, "/api/v1/reports", null, List.class).getBody();
        assertThat(reports).singleElement().satisfies(report -> {
            assertThat(report).containsEntry("key", "run-1").containsEntry("jobName", "sales-schema");
            // Each count is 1 because exactly one database, one table and one artifact were saved
            // for run-1.
            assertThat(report).containsEntry("databaseCount", 1).containsEntry("tableCount", 1).containsEntry("artifactCount", 1);
        });
        List<Map<String, Object>> tableList = call(HttpMethod.GET, "/api/v1/reports/run-1/databases/sales/tables",
                null, List.class).getBody();
        assertThat(tableList).singleElement().satisfies(table -> {
            assertThat(table).containsEntry("name", "orders").containsEntry("hasIssues", true);
            assertThat((List<String>) table.get("issues")).containsExactly("location rewritten");
        });

        byte[] zip = call(HttpMethod.GET, "/api/v1/reports/run-1/download", null, byte[].class).getBody();
        List<String> entries = new ArrayList<>();
        String script = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
                // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
                // pass reads one file and the next getNextEntry moves to the following one.
                byte[] content = in.readAllBytes();
                if (entry.getName().endsWith(".sql")) {
                    // The bytes are decoded with the platform default charset; the saved script is
                    // plain ASCII, so it compares equal to the saved text.
                    script = new String(content);
                }
            }
        }
        // The download holds the saved artifact under its filename plus a run-1.json entry, and
        // nothing else.
        assertThat(entries).containsExactlyInAnyOrder("run-1.json", "sales_LEFT_execute.sql");
        assertThat(script).isEqualTo("CREATE DATABASE sales;");

        assertThat(call(HttpMethod.DELETE, "/api/v1/reports/run-1", null, Void.class).getStatusCode())
                .isEqualTo(HttpStatus.NO_CONTENT);
        // After the 204, the run's artifacts answer 404, and the repository check below shows that
        // the table names under run-1 and sales were removed as well.
        assertThat(call(HttpMethod.GET, "/api/v1/reports/run-1/artifacts", null, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(tables.listNamesByKey("run-1", "sales")).isEmpty();
        assertThat(call(HttpMethod.GET, "/api/v1/reports/run-1/download", null, byte[].class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
    }
}
