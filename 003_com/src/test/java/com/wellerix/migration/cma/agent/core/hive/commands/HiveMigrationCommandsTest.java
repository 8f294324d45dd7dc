/*
 * Runs the agent's two Hive migration commands against a hive2 JDBC URL and checks the resulting
 * schema through the same URL. In setup, a table is created on a separate source URL and its SHOW
 * CREATE TABLE text is captured; an in-process master then serves a schema-only plan and a storage
 * plan built from that text. The hms-utils Spring context supplies the SQL strategies. A mocked
 * connection manager opens a fresh connection to hiveUrl for the target cluster, and a mocked
 * execution service records log lines for execution 21. Each test builds its command through run()
 * and then queries the target.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveDbConnectionManager;
import com.wellerix.migration.cma.master_agent.v1.GeneralInfo;
import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsResponse;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsResponse;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabase;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate;
import com.wellerix.migration.cma.master_agent.v1.HiveMigrationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate;
import com.wellerix.migration.cma.master_agent.v1.SchemaOnlyMigration;
import com.wellerix.migration.cma.master_agent.v1.StorageMigration;
import com.wellerix.migration.cma.master_agent.v1.TableInfo;
import com.wellerix.utils.hmsm.cma.plugin.HmsmCmaPluginConfig;
import com.wellerix.utils.hmsm.cma.plugin.strategies.SchemaOnlyMigrationStrategy;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationStrategy;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The Hive migrations as the agent runs them: each fetches the transition's plan from the master, has the hms-utils
 * strategy build the SQL and runs it on the cluster's HiveServer2 (stand-in driver). Schema-only creates the database
 * and the table at the new location; the storage migration moves an existing table to the location its data was
 * replicated to.
 */
class HiveMigrationCommandsTest {

    /**
     * The two locations differ only in the namenode host, which the schema-only test uses to check
     * that "old-nn" no longer appears.
     */
    private static final String OLD_LOCATION = "hdfs://old-nn:8020/warehouse/sales.db/customers";
    private static final String NEW_LOCATION = "hdfs://new-nn:8020/warehouse/sales.db/customers";
    private static final ManagedClusterPK CLUSTER = new ManagedClusterPK(2L, "target");

    /**
     * The port part is a random int, so each test instance, and thus each test, gets its own
     * target URL.
     */
    private final String hiveUrl = "jdbc:hive2://localhost:" + UUID.randomUUID().hashCode() + "/default";
    /**
     * This is filled in start() and read by customers() each time the master answers, so it must
     * be set before any command runs.
     */
    private String createStatement;
    private final List<String> log = new ArrayList<>();
    private Server server;
    private ManagedChannel channel;
    private AnnotationConfigApplicationContext hmsUtils;
    private HiveDbConnectionManager connections;
    private ClusterCommandExecutionService executions;

    private static HiveDatabaseToMigrate database(String runtime, String namenode) {
        return HiveDatabaseToMigrate.newBuilder().setRuntimeVersion(runtime).setHdfsNamespace(namenode)
                .setHiveDatabase(HiveDatabase.newBuilder().setName("sales").setLocationUri(namenode + "/warehouse/sales.db")
                        .setOwner("hive").setOwnerType("USER")).build();
    }

    /**
     * An external text table whose plan moves it from OLD_LOCATION to NEW_LOCATION, carrying the
     * create statement captured from the source.
     */
    private HiveTableToMigrate customers() {
        return HiveTableToMigrate.newBuilder().setNewLocationUri(NEW_LOCATION)
                .setHiveTable(HiveTable.newBuilder()
                        .setGeneralInfo(GeneralInfo.newBuilder().setTblName("customers").setOwner("hive").setOwnerType("USER"))
                        .setTableInfo(TableInfo.newBuilder().setTblType("EXTERNAL_TABLE").setTblFormat("TEXTFILE")
                                .setSerdeLibrary("org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe"))
                        .setLocationUri(OLD_LOCATION)
                        .setCreateStatement(createStatement))
                .build();
    }

    @BeforeEach
    void start() throws Exception {
        // the table as the Hive scan read it (SHOW CREATE TABLE, lines joined) from the source, where it was written on one line
        try (Connection source = DriverManager.getConnection("jdbc:hive2://source-" + hiveUrl.substring(13));
             Statement ddl = source.createStatement()) {
            ddl.execute("CREATE DATABASE sales LOCATION 'hdfs://old-nn:8020/warehouse/sales.db'");
            ddl.execute("CREATE EXTERNAL TABLE sales.customers (id int, name string) LOCATION '" + OLD_LOCATION + "'");
            ResultSet lines = ddl.executeQuery("SHOW CREATE TABLE sales.customers");
            List<String> text = new ArrayList<>();
            while (lines.next()) text.add(lines.getString(1));
            // Joining rows with "\n" turns the one-line DDL into the multi-line text the commands
            // receive.
            createStatement = String.join("\n", text);
        }
        // the master's plans, per transition
        HiveMigrationServiceGrpc.HiveMigrationServiceImplBase master = new HiveMigrationServiceGrpc.HiveMigrationServiceImplBase() {
            // The schema-only plan pairs a source with a long parcel-style runtime version with a
            // 7.3.1 target, both at their own namenodes.
            @Override
            public void getSchemaOnlyMigrations(GetSchemaOnlyMigrationsRequest request, StreamObserver<GetSchemaOnlyMigrationsResponse> response) {
                // the source's runtime as the cluster manager names it: its activated parcel's version
                response.onNext(GetSchemaOnlyMigrationsResponse.newBuilder().addSchemaOnlyMigrations(SchemaOnlyMigration.newBuilder()
                        .setSourceDb(database("7.1.9-1.cdh7.1.9.p0.44702451", "hdfs://old-nn:8020")).setTargetDb(database("7.3.1", "hdfs://new-nn:8020"))
                        .addTablesToMigrate(customers())).build());
                response.onCompleted();
            }

            // The storage plan keeps the runtime at 7.1.7 on both sides and uses REPLICATION,
            // along with external and managed warehouse directories.
            @Override
            public void getStorageMigrations(GetStorageMigrationsRequest request, StreamObserver<GetStorageMigrationsResponse> response) {
                response.onNext(GetStorageMigrationsResponse.newBuilder().addStorageMigrations(StorageMigration.newBuilder()
                        .setSourceDb(database("7.1.7", "hdfs://old-nn:8020")).setTargetDb(database("7.1.7", "hdfs://new-nn:8020"))
                        .addTablesToMigrate(customers()).setDataTransferType("REPLICATION")
                        .setExternalWarehouseDir("/warehouse/external").setManagedWarehouseDir("/warehouse/managed")).build());
                response.onCompleted();
            }
        };
        String name = InProcessServerBuilder.generateName();
        // The server uses an in-process transport, with the channel opened under the same
        // generated name.
        server = InProcessServerBuilder.forName(name).addService(master).build().start();
        channel = InProcessChannelBuilder.forName(name).build();
        // The hms-utils plugin context is built once per test, and both tests take their strategy
        // bean from it; it is closed in stop().
        hmsUtils = new AnnotationConfigApplicationContext(HmsmCmaPluginConfig.class);
        connections = mock(HiveDbConnectionManager.class);
        // thenAnswer opens a new connection on every request, so a command that closes its
        // connection does not break a later one. Other cluster keys get the mock's default null.
        when(connections.getConnection(CLUSTER)).thenAnswer(call -> DriverManager.getConnection(hiveUrl));
        executions = mock(ClusterCommandExecutionService.class);
        // Only calls for execution 21 are logged, as "text | third argument". The log then serves
        // as the assertion description on failure.
        doAnswer(call -> log.add(call.getArgument(1) + " | " + call.getArgument(2))).when(executions).appendLogContents(eq(21L), any(), any());
    }

    @AfterEach
    void stop() {
        hmsUtils.close();
        channel.shutdownNow();
        server.shutdownNow();
    }

    /**
     * Every command runs as execution 21, which matches the log filter, on the target cluster with
     * transition 11.
     */
    private void run(BiFunction<HiveMigrationServiceClient, AnnotationConfigApplicationContext, ClusterJavaCommand> command) throws Exception {
        command.apply(new HiveMigrationServiceClient(HiveMigrationServiceGrpc.newStub(channel)), hmsUtils)
                .performCommand(ClusterCommandExecution.builder().id(21L).managedClusterId(CLUSTER).transitionId(11L).build());
    }

    private String query(String sql) throws Exception {
        try (Connection hive = DriverManager.getConnection(hiveUrl); Statement statement = hive.createStatement()) {
            ResultSet rows = statement.executeQuery(sql);
            StringBuilder text = new StringBuilder();
            while (rows.next()) {
                for (int column = 1; column <= rows.getMetaData().getColumnCount(); column++) {
                    text.append(rows.getString(column)).append(' ');
                }
                text.append('\n');
            }
            return text.toString();
        }
    }

    @Test
    void schemaOnlyCreatesTheDatabaseAndTheTableAtTheNewLocation() throws Exception {
        // The target starts empty here, so the command must create the sales database itself
        // before the table.
        run((client, context) -> new HiveSchemaOnlyMigrationCommand(connections, executions, client, context.getBean(SchemaOnlyMigrationStrategy.class)));

        assertThat(query("SHOW TABLES FROM sales")).as(String.join("\n", log)).contains("customers");
        // The table must point at the new location, with no trace of the old namenode left in its
        // DDL.
        assertThat(query("SHOW CREATE TABLE sales.customers")).contains(NEW_LOCATION).doesNotContain("old-nn");
        assertThat(String.join("\n", log)).contains("Planned SQL statements");
    }

    @Test
    void storageMigrationMovesTheExistingTableToItsReplicatedLocation() throws Exception {
        // Unlike schema-only, the storage migration works on a table that already exists on the
        // target at the old location, so it is created first.
        try (Connection hive = DriverManager.getConnection(hiveUrl); Statement ddl = hive.createStatement()) {
            ddl.execute("CREATE DATABASE sales LOCATION 'hdfs://old-nn:8020/warehouse/sales.db'");
            ddl.execute("CREATE EXTERNAL TABLE sales.customers (id int, name string) LOCATION '" + OLD_LOCATION + "'");
        }

        run((client, context) -> new HiveStorageMigrationCommand(connections, executions, client, context.getBean(StorageMigrationStrategy.class)));

        // The table now points at NEW_LOCATION, and the database's location has moved to the new
        // namenode as well.
        assertThat(query("DESCRIBE FORMATTED sales.customers")).as(String.join("\n", log)).contains("Location: " + NEW_LOCATION);
        assertThat(query("DESCRIBE DATABASE EXTENDED sales")).contains("hdfs://new-nn:8020/warehouse/sales.db");
    }
}
