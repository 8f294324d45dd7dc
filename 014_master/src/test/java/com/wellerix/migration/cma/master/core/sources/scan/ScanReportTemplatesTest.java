/*
 * Runs the master's scan report SQL templates through a ClusterScanResultImporter subclass against
 * a schema built by Liquibase, on H2 and on a private PostgreSQL server. For each report, the test
 * writes its CSVs into a per-report folder under one shared temp directory and imports them, often
 * twice with a changed value. It then reads the tables back as pipe-joined rows, so duplicates or
 * stale values show up. All imports share execution 7 and cluster (1, "c1"), and one command row
 * for execution 7 is inserted first. The PostgreSQL server is started on demand, and the test is
 * skipped without it. @AfterAll stops it and removes its data.
 */
package com.wellerix.migration.cma.master.core.sources.scan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.postgresql.ds.PGSimpleDataSource;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.db.DatabaseType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImportQuery;
import com.wellerix.migration.cma.master.commons.scan.ClusterScanResultImporter;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/**
 * The scan report templates of each database, run by the importer's own code (ClusterScanResultImporter with the
 * database's script executor) on the master's schema: a first import adds the rows, a second one updates them in place.
 * PostgreSQL runs when its server binaries are installed (a private server is started for the test); MySQL templates
 * need a MySQL server, which is not started here.
 */
class ScanReportTemplatesTest {

    /**
     * Cluster key (server 1, "c1"), matching the command row inserted for execution 7.
     */
    private static final ManagedClusterPK CLUSTER = ManagedClusterPK.builder().serverId(1L).clusterId("c1").build();

    /**
     * Shared by every run and by Importer; Importer.run clears a report's folder before writing
     * it.
     */
    @TempDir
    static Path dir;

    private static Process postgres;
    private static Path postgresData;

    /**
     * Runs once per database. The H2 database is in memory and kept open by DB_CLOSE_DELAY=-1, so
     * every connection in a run sees the same data.
     */
    @ParameterizedTest
    @EnumSource(value = DatabaseType.class, names = {"H2", "POSTGRES"})
    void importsEachReportAndUpdatesItInPlace(DatabaseType type) throws Exception {
        DataSource dataSource = dataSource(type);
        Importer importer = new Importer(dataSource, type);
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            // The command row for execution 7, the id every import below uses. The SRE code update
            // reads it.
            statement.execute("INSERT INTO cluster_command_execution (id, server_id, cluster_id, state) VALUES (7, 1, 'c1', 'RUNNING')");
        }

        // Four fsimage rows: the root, /data, one file, and a file under the HBase root.
        String hdfs = "Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,FileSize,NSQUOTA,DSQUOTA,Permission,UserName,GroupName\n"
                + "/,0,2024-01-02 10:00,1970-01-01 00:00,0,0,0,-1,-1,drwxr-xr-x,hdfs,supergroup\n"
                + "/data,0,2024-01-02 10:05,1970-01-01 00:00,0,0,0,-1,-1,drwxr-xr-x,etl,etl\n"
                + "/data/a.csv,3,2024-01-02 10:06,2024-01-03 08:00,134217728,1,2048,0,0,-rw-r--r--,etl,etl\n"
                + "/hbase/data/t1,3,2024-01-02 10:06,2024-01-03 08:00,134217728,1,1,0,0,-rw-r--r--,hbase,hbase\n";
        // hbase_root_dir is /hbase, and the expected rows below leave out /hbase/data/t1, so files
        // under it are not imported.
        importer.run(type, "hdfs", null, Map.of("fsimage.csv", hdfs), Map.of("hbase_root_dir", "/hbase"));
        // Changing a.csv's size from 2048 to 4096 and importing again must leave one row with the
        // new size, not two rows.
        importer.run(type, "hdfs", null, Map.of("fsimage.csv", hdfs.replace(",2048,", ",4096,")), Map.of("hbase_root_dir", "/hbase"));
        // The LEFT JOIN keeps the root, whose missing parent reads as "null" through
        // String.valueOf.
        assertThat(rows(dataSource, "SELECT c.path, c.file_size, p.path FROM fs_location c LEFT JOIN fs_location p ON p.id = c.parent_id "
                + "WHERE c.storage_protocol_type = 'HDFS' ORDER BY c.path"))
                .containsExactly("/|0|null", "/data|0|/", "/data/a.csv|4096|/data");

        // The hr row has empty partition fields, which the expected output shows as a null
        // partition_count.
        String hive = "NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION\n"
                + "sales,orders,MANAGED_TABLE,true,day,12,hdfs://ns1/wh/sales.db,hdfs://ns1/wh/sales.db/orders\n"
                + "hr,people,MANAGED_TABLE,false,,,hdfs://ns1/wh/hr.db,hdfs://ns1/wh/hr.db/people\n";
        importer.run(type, "hive", null, Map.of("hive_ms.csv", hive), Map.of());
        // Partition count 12 becomes 13. The single orders row expected below shows the row was
        // updated in place.
        importer.run(type, "hive", null, Map.of("hive_ms.csv", hive.replace(",12,", ",13,")), Map.of());
        assertThat(rows(dataSource, "SELECT d.name, t.tbl_name, t.partition_count, t.location_path FROM hive_table t "
                + "JOIN hive_database d ON d.id = t.hive_database_id ORDER BY d.name"))
                .containsExactly("hr|people|null|/wh/hr.db/people", "sales|orders|13|/wh/sales.db/orders");

        // Each SRE report gets its own sreCode: small files 1, volumes 2, empty datasets 3.
        importer.run(type, "hive_sre_small_file", "small_files", Map.of("small_files.csv",
                "db_name,tbl_name,partition,path,dir_count,file_count,total_size,avg_size\nsales,orders,day=1,/wh/o/day=1,1,500,5000,10\n"), Map.of("sreCode", 1L));
        importer.run(type, "hive_sre_volume", "table_volumes", Map.of("table_volumes.csv",
                "db_name,tbl_name,partition,path,dir_count,file_count,total_size,type\nsales,orders,,/wh/o,3,900,1 GB,table\n"), Map.of("sreCode", 2L));
        importer.run(type, "hive_sre_empty_datasets", "empty_datasets", Map.of("empty_datasets.csv",
                "db_name,tbl_name,partition,path,dir_count,file_count,type\nhr,people,,/wh/hr.db/people,1,0,table\n"), Map.of("sreCode", 3L));
        // Collects the codes per table: orders appears in reports 1 and 2, giving "1,2", and
        // people only in report 3, giving "3".
        importer.updateSreCodes(7L);
        assertThat(rows(dataSource, "SELECT tbl_name, sre_codes FROM hive_table ORDER BY tbl_name"))
                .containsExactly("orders|1,2", "people|3");
        // avg_size reads back as 10.0, so the column holds a decimal value.
        assertThat(rows(dataSource, "SELECT file_count, avg_size FROM hive_sre_small_file")).containsExactly("500|10.0");

        // The definition field is CSV-quoted with doubled quotes, and the expected row holds it
        // unescaped. coordinator_in_bundle.csv has a header and no rows.
        Map<String, String> oozie = Map.of(
                "oozie_job_definitions.csv", "path,type,name,users,runs,definition,config\n/apps/wf.xml,WORKFLOW,wf,etl,4,\"<workflow-app name=\"\"wf\"\"/>\",\n",
                "hive_scripts.csv", "workflow_path,hive_sql_path\n/apps/wf.xml,/apps/q.sql\n",
                "dependent_paths.csv", "workflow_path,dependent_path\n/apps/wf.xml,/apps/lib/u.jar\n",
                "workflow_in_coordinator.csv", "coordinator_path,workflow_path\n/apps/co.xml,/apps/wf.xml\n",
                "coordinator_in_bundle.csv", "bundle_path,coordinator_path\n");
        // reportFileName names the main CSV. linkFiles gives the full paths of the other CSVs,
        // which the template reads through these variables.
        importer.run(type, "oozie", "oozie_job_definitions.csv", oozie, linkFiles("oozie", Map.of(
                "hive_scripts_csv_file", "hive_scripts.csv", "dependent_paths_csv_file", "dependent_paths.csv",
                "workflow_csv_file", "workflow_in_coordinator.csv", "coordinator_csv_file", "coordinator_in_bundle.csv")));
        // The same import a second time. containsExactly below allows only one joined row, so
        // nothing may be duplicated.
        importer.run(type, "oozie", "oozie_job_definitions.csv", oozie, linkFiles("oozie", Map.of(
                "hive_scripts_csv_file", "hive_scripts.csv", "dependent_paths_csv_file", "dependent_paths.csv",
                "workflow_csv_file", "workflow_in_coordinator.csv", "coordinator_csv_file", "coordinator_in_bundle.csv")));
        assertThat(rows(dataSource, "SELECT j.name, j.runs, j.definition, h.hive_sql_path, w.coordinator_path FROM oozie_job_definition j "
                + "JOIN oozie_hive_sql_path h ON h.workflow_hashed_path = j.hashed_path JOIN oozie_workflow_path w ON w.workflow_path = j.path"))
                .containsExactly("wf|4|<workflow-app name=\"wf\"/>|/apps/q.sql|/apps/co.xml");

        // One Spark application, app-1, with one row in each of the three reports.
        Map<String, String> spark = Map.of(
                "spark_apps_execution_report.csv", "execution_id,app_names,execution_command,formatted_execution_command,path,file_name,spark_user,spark_version,num_of_execution,job_url\n"
                        + "app-1,daily,spark3-submit d.jar,spark3-submit d.jar,/jobs,d.jar,etl,3.3.2,5,\n",
                "spark_apps_metadata_report.csv", "execution_id,spark_parameters,system_parameters,classpath_entries\napp-1,a=b,c=d,/lib\n",
                "spark_apps_execution_property_report.csv", "execution_id,sequence_id,property_name,property_value,location_type,spark_user\n"
                        + "app-1,1,spark.jars,hdfs:///jobs/c.jar,HDFS,etl\n");
        // The folder is spark3 while the report is spark, which is why the six-argument run is
        // used below.
        Map<String, Object> sparkFiles = linkFiles("spark3", Map.of("spark_app_execution_report_csv_file", "spark_apps_execution_report.csv",
                "spark_app_metadata_report_csv_file", "spark_apps_metadata_report.csv",
                "spark_apps_execution_property_report", "spark_apps_execution_property_report.csv"));
        // HashMap from linkFiles allows this extra variable. Spark3 is stored as cm_spark_version
        // SPARK3_ON_YARN.
        sparkFiles.put("sparkVersion", "Spark3");
        importer.run(type, "spark", null, spark, sparkFiles, "spark3");
        assertThat(rows(dataSource, "SELECT e.app_names, e.cm_spark_version, e.num_of_execution, m.classpath_entries, p.property_value "
                + "FROM spark_app_execution e JOIN spark_app_metadata m ON m.execution_id = e.execution_id "
                + "JOIN spark_app_execution_property p ON p.execution_id = e.execution_id"))
                .containsExactly("daily|SPARK3_ON_YARN|5|/lib|hdfs:///jobs/c.jar");

        // The per-database folder, for example H2/files, holds the copy of the SQL file that
        // mapping.csv points at.
        Files.createDirectories(dir.resolve(type + "/files"));
        Files.writeString(dir.resolve(type + "/files/q.sql"), "SELECT 1;");
        Map<String, Object> parserFiles = linkFiles("hive3parser", Map.of("path_to_mapping_csv_file", "mapping.csv",
                "path_to_db_table_file", "hive_db_table_resource.csv"));
        // Ends with "/", so mapping.csv's working_file_path files/q.sql appended to it names the
        // copy written above.
        parserFiles.put("data_path", dir.resolve(type.toString()) + "/");
        importer.run(type, "hive3parser", "results.csv", Map.of(
                "mapping.csv", "path,working_file_path\nhdfs:///apps/q.sql,files/q.sql\n",
                "results.csv", "path,statement,error_message\nhdfs:///apps/q.sql,1,bad table\n",
                "hive_db_table_resource.csv", "path,database_name,table_name\nhdfs:///apps/q.sql,sales,orders\n"), parserFiles);
        // The expected content column differs by database; on PostgreSQL it is null.
        assertThat(rows(dataSource, "SELECT f.location_type, s.error_message, t.table_name, f.content FROM hive_sql_file f "
                + "JOIN hive_statement s ON s.hashed_path = f.hashed_path JOIN hive_sql_file_table t ON t.hashed_path = f.hashed_path"))
                // PostgreSQL's importer reads the copies from disk itself
                .containsExactly("HDFS|bad table|orders|" + (type == DatabaseType.H2 ? "SELECT 1;" : "null"));
        // a plan's recheck of one file replaces the statements stored for it in the plan version
        Map<String, Object> recheck = Map.of("planId", "5", "planVersionNo", "1", "filePath", "hdfs:///apps/q.sql");
        // The first recheck stores two statements for the file in plan 5, version 1.
        importer.run(type, "hive3parser-recheck", "results.csv", Map.of("results.csv",
                "path,statement,error_message\n/tmp/input.sql,1,bad table\n/tmp/input.sql,2,bad column\n"), recheck);
        // The second recheck reports only statement 2. The single expected row shows the earlier
        // statements were replaced, and the path comes from filePath rather than the CSV's
        // /tmp/input.sql.
        importer.run(type, "hive3parser-recheck", "results.csv", Map.of("results.csv",
                "path,statement,error_message\n/tmp/input.sql,2,bad column\n"), recheck);
        assertThat(rows(dataSource, "SELECT plan_id, path, statement, error_message FROM plan_hive_statement"))
                .containsExactly("5|hdfs:///apps/q.sql|2|bad column");
    }

    /** The other CSVs of a report, as the importers name them: their full paths. */
    private static Map<String, Object> linkFiles(String reportDir, Map<String, String> files) {
        // A mutable map, because callers add variables such as sparkVersion and data_path
        // afterwards.
        Map<String, Object> paths = new java.util.HashMap<>();
        files.forEach((variable, file) -> paths.put(variable, dir.resolve(reportDir).resolve(file).toString()));
        return paths;
    }

    /**
     * Each row becomes its column values joined with "|", with SQL NULL written as "null", so
     * whole rows can be compared as strings.
     */
    private static List<String> rows(DataSource dataSource, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                List<String> values = new ArrayList<>();
                // Column indexes in JDBC start at 1, so the loop runs from 1 up to the column
                // count.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    values.add(String.valueOf(resultSet.getObject(i)));
                }
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }

    private static DataSource dataSource(DatabaseType type) throws Exception {
        DataSource dataSource;
        if (type == DatabaseType.H2) {
            JdbcDataSource h2 = new JdbcDataSource();
            h2.setURL("jdbc:h2:mem:templates;DB_CLOSE_DELAY=-1");
            dataSource = h2;
        } else {
            PGSimpleDataSource pg = new PGSimpleDataSource();
            // The user cma matches initdb's -U cma, and trust authentication means no password is
            // needed.
            pg.setUrl("jdbc:postgresql://localhost:" + startPostgres() + "/postgres");
            pg.setUser("cma");
            dataSource = pg;
        }
        try (Connection connection = dataSource.getConnection()) {
            Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
            // Builds the master's schema from the changelog on the classpath before any template
            // runs.
            new Liquibase("db/changelog/db.changelog-master.yaml", new ClassLoaderResourceAccessor(), database).update(new Contexts());
        }
        return dataSource;
    }

    /**
     * Starts a private PostgreSQL server (as the postgres user when the test runs as root, which the server refuses);
     * gives its port. The test is skipped where no server binaries are installed.
     */
    private static int startPostgres() throws Exception {
        // Takes the bin folder of the first version directory found under /usr/lib/postgresql, or
        // null where that folder does not exist.
        Path bin = Files.exists(Path.of("/usr/lib/postgresql")) ? Files.list(Path.of("/usr/lib/postgresql"))
                .map(version -> version.resolve("bin")).filter(Files::isDirectory).findFirst().orElse(null) : null;
        // assumeTrue aborts the POSTGRES case as skipped rather than failed.
        assumeTrue(bin != null, "no PostgreSQL server installed");
        int port;
        // Binding to port 0 gets a free port. The socket is closed again so the server can bind to
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        postgresData = Files.createTempDirectory("cma-pg");
        // When running as root, commands are prefixed with runuser for the postgres user.
        List<String> asUser = "root".equals(System.getProperty("user.name")) ? List.of("runuser", "-u", "postgres", "--") : List.of();
        if (!asUser.isEmpty()) {
            // The postgres user must own the folder before initdb, running as that user, can
            // create the data directory in it.
            new ProcessBuilder("chown", "postgres", postgresData.toString()).inheritIO().start().waitFor();
        }
        // run waits for initdb and fails the test with its output unless it exits with 0.
        run(asUser, bin.resolve("initdb").toString(), "-D", postgresData.resolve("data").toString(), "-U", "cma", "--auth=trust");
        List<String> command = new ArrayList<>(asUser);
        // -k puts the server's Unix socket in the temp folder. listen_addresses=localhost limits
        // TCP to this machine.
        command.addAll(List.of(bin.resolve("postgres").toString(), "-D", postgresData.resolve("data").toString(), "-p", String.valueOf(port),
                "-k", postgresData.toString(), "-c", "listen_addresses=localhost"));
        // The server's output goes to a log file, which the failure message below includes.
        postgres = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(postgresData.resolve("log").toFile()).start();
        // Up to 100 tries 100 ms apart, about 10 s. The first successful connection returns the
        // port.
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket ignored = new java.net.Socket("localhost", port)) {
                return port;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("PostgreSQL did not start: " + Files.readString(postgresData.resolve("log")));
    }

    private static void run(List<String> asUser, String... args) throws Exception {
        List<String> command = new ArrayList<>(asUser);
        command.addAll(List.of(args));
        // Merging stderr into stdout and reading all of it before waitFor keeps the process from
        // blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertThat(process.waitFor()).as(output).isZero();
    }

    @AfterAll
    static void stopPostgres() throws Exception {
        // Null when only H2 ran, in which case there is nothing to stop.
        if (postgres != null) {
            // runuser passes the signal on to the server, which then shuts down
            postgres.destroy();
            postgres.waitFor();
            // Removes the cluster data, the socket and the log together.
            org.springframework.util.FileSystemUtils.deleteRecursively(postgresData);
        }
    }

    /**
     * The importer as the master's importers use it, with the report folder of this test.
     */
    static class Importer extends ClusterScanResultImporter {
        /**
         * The profile manager reports the database under test; the execution provider is a plain
         * mock.
         */
        Importer(DataSource dataSource, DatabaseType type) {
            super(dataSource, profileManager(type), mock(ClusterCommandExecutionProvider.class));
        }

        private static ProfileManager profileManager(DatabaseType type) {
            ProfileManager profileManager = mock(ProfileManager.class);
            when(profileManager.getActiveDatabaseType()).thenReturn(type);
            return profileManager;
        }

        void run(DatabaseType type, String reportName, String reportFileName, Map<String, String> files,
                 Map<String, Object> variables) throws IOException {
            run(type, reportName, reportFileName, files, variables, reportName);
        }

        void run(DatabaseType type, String reportName, String reportFileName, Map<String, String> files,
                 Map<String, Object> variables, String reportDir) throws IOException {
            // Each report writes to dir/reportDir. Old files are deleted first so that a CSV from
            // an earlier run cannot be read again.
            Path folder = dir.resolve(reportDir);
            Files.createDirectories(folder);
            try (var old = Files.list(folder)) {
                for (Path file : old.toList()) {
                    Files.delete(file);
                }
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                Files.writeString(folder.resolve(file.getKey()), file.getValue());
            }
            // All imports use execution 7 and cluster (1, "c1"). dataPath is the temp folder, the
            // cluster scan dir is empty, and the test's variables go in as the custom DB script
            // variables.
            importResult(ClusterScanResultImportQuery.builder().managedClusterId(CLUSTER).clusterTypeId(ClusterTypeId.CDP_PVC_BASE).executionId(7L)
                    .dataPath(dir.toString()).clusterScanDir("").reportDir(reportDir).reportName(reportName)
                    .reportFileName(reportFileName).additionalPathVariables(Map.of()).customDbScriptVariables(variables).build());
        }

        void updateSreCodes(long executionId) throws IOException, SQLException {
            // The template name ends in the database type from getDbType. The variable
            // clusterScanExecutionId receives the execution id.
            runDbScript(getDbScriptTemplate("update_hive_table_with_sre_codes-%s.sql".formatted(getDbType())),
                    Map.of("clusterScanExecutionId", executionId));
        }
    }
}
