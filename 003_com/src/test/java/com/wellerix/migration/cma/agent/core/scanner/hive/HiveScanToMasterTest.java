/*
 * Runs the agent's Hive scan end to end against a JDBC catalog and an in-process gRPC master. The
 * first test creates a database and two tables, then runs HiveScannerCommand, whose service lists
 * the databases and pushes them through HiveTableMasterClient to Master, which hands back ids.
 * Quartz jobs built by a custom job factory then scan each database and push its tables, keyed by
 * those ids. The second test stubs the connection manager to fail after its first call and expects
 * the command to throw. Each test owns its scheduler, and the first also owns its server and
 * channel; all of them are shut down in finally.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyAtEnd;
import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyEach;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveDbConnectionManager;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveScannerCommand;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveScannerService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseProvider;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableProvider;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabaseId;
import com.wellerix.migration.cma.master_agent.v1.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.HiveTableServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesResponse;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The Hive scan as the agent runs it: the scanner command lists the databases over HiveServer2 JDBC (stand-in driver),
 * pushes them to the master, then one scheduled job per database reads its tables (DESCRIBE FORMATTED, SHOW CREATE
 * TABLE) and pushes them too.
 */
class HiveScanToMasterTest {

    /** Receives what the agent pushes, as the master's HiveTableService does, giving each database an id. */
    static class Master extends HiveTableServiceGrpc.HiveTableServiceImplBase {
        /**
         * Database name to assigned id, filled by saveHiveDatabases; a concurrent map because gRPC
         * calls can be handled on server threads while the test thread reads it.
         */
        final Map<String, Long> databaseIds = new ConcurrentHashMap<>();
        /**
         * Tables keyed as "<dbId>.<tblName>", for example "102.orders"; a later push of the same
         * table replaces the earlier entry.
         */
        final Map<String, HiveTable> tables = new ConcurrentHashMap<>();
        /**
         * Id counter starting at 100; incrementAndGet hands out 101 for the first new database
         * name.
         */
        private final AtomicLong ids = new AtomicLong(100);

        @Override
        public StreamObserver<SaveHiveDatabasesRequest> saveHiveDatabases(StreamObserver<SaveHiveDatabasesResponse> responses) {
            // The lambda turns each request into its own response, with one id per database in it.
            // computeIfAbsent keeps the id of a name already seen, so pushing "sales" twice
            // returns the same id both times. If "default" and then "sales" are first seen in that
            // order, they get 101 and 102.
            return replyEach(responses, request -> {
                SaveHiveDatabasesResponse.Builder response = SaveHiveDatabasesResponse.newBuilder();
                request.getHiveDatabasesList().forEach(db -> response.addHiveDatabaseIds(HiveDatabaseId.newBuilder()
                        .setName(db.getName()).setId(databaseIds.computeIfAbsent(db.getName(), n -> ids.incrementAndGet()))));
                return response.build();
            });
        }

        @Override
        public StreamObserver<SaveHiveTablesRequest> saveHiveTables(StreamObserver<SaveHiveTablesResponse> response) {
            // The tables of every request are stored as they arrive; the only response supplied is
            // the empty default instance.
            return replyAtEnd(response, request -> request.getHiveTablesList()
                    .forEach(t -> tables.put(t.getGeneralInfo().getDbId() + "." + t.getGeneralInfo().getTblName(), t)),
                    SaveHiveTablesResponse.getDefaultInstance());
        }
    }

    @Test
    void scanPushesDatabasesThenTheirTablesWithTypeFormatAndLocationToTheMaster() throws Exception {
        ManagedClusterPK clusterId = new ManagedClusterPK(1L, "c1");
        // The same URL serves the DDL below and every connection the mocked manager opens, so the
        // scan reads the catalog built here.
        String hiveUrl = "jdbc:hive2://localhost:" + UUID.randomUUID().hashCode() + "/default";
        // The DDL runs and its connection closes before any scan starts, leaving "default" plus
        // "sales" with two tables.
        try (Connection hive = DriverManager.getConnection(hiveUrl); Statement ddl = hive.createStatement()) {
            ddl.execute("CREATE DATABASE sales LOCATION 'hdfs://nn1:8020/warehouse/sales.db'");
            // External, Parquet-backed, with an explicit location; the assertions check each of
            // these three properties.
            ddl.execute("CREATE EXTERNAL TABLE sales.orders (id int, amount decimal(10,2))"
                    + " STORED AS PARQUET LOCATION 'hdfs://nn1:8020/warehouse/sales.db/orders'");
            // Neither EXTERNAL nor a location is given, so this table is expected to come back as
            // MANAGED_TABLE.
            ddl.execute("CREATE TABLE sales.customers (id int, name string)");
        }

        Master master = new Master();
        String name = InProcessServerBuilder.generateName();
        // The server and channel share a generated in-process name, so the agent's stub reaches
        // Master without a network port.
        Server server = InProcessServerBuilder.forName(name).addService(master).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        Properties quartz = new Properties();
        // StdSchedulerFactory looks schedulers up by instance name within the JVM, so a name built
        // from the generated one gives this test a scheduler of its own: two threads and an
        // in-memory job store.
        quartz.setProperty("org.quartz.scheduler.instanceName", "hive-scan-" + name);
        quartz.setProperty("org.quartz.threadPool.threadCount", "2");
        quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        Scheduler scheduler = new StdSchedulerFactory(quartz).getScheduler();
        try {
            HiveTableMasterClient masterClient = new HiveTableMasterClient(HiveTableServiceGrpc.newStub(channel), new HiveScannerProperties(null));
            HiveDbConnectionManager connections = mock(HiveDbConnectionManager.class);
            // thenAnswer opens a new connection on each call, so the database lister and every
            // database job each get their own connection rather than one shared object.
            when(connections.getConnection(clusterId)).thenAnswer(call -> DriverManager.getConnection(hiveUrl));
            ClusterProvider clusterProvider = mock(ClusterProvider.class);
            // Matches the server id 1 and cluster id "c1" of clusterId, which is the cluster the
            // command runs for.
            when(clusterProvider.getCluster(1L, "c1")).thenReturn(Cluster.builder().serverId(1L).clusterId("c1").build());
            // The synchronizers wrap the gRPC client, so database and table pushes both land in
            // Master.
            HiveScannerService service = new HiveScannerService(clusterProvider, new HiveTableSynchronizer(masterClient),
                    new HiveDatabaseSynchronizer(masterClient), mock(SourceContextManager.class), scheduler, connections);
            // the agent's scheduler builds each job as a bean with the scanner service injected
            scheduler.setJobFactory((bundle, s) -> {
                HiveScannerService.HiveDatabaseScanJob job = new HiveScannerService.HiveDatabaseScanJob();
                ReflectionTestUtils.setField(job, "hiveScannerService", service);
                return job;
            });
            // Started only after the job factory is set, so every job that fires is built with the
            // service injected.
            scheduler.start();

            // The assertions follow at once, so the test relies on performCommand returning only
            // after the database jobs have pushed their tables.
            new HiveScannerCommand(service).performCommand(ClusterCommandExecution.builder().id(3L).managedClusterId(clusterId).build());

            // "default" was never created here, yet it is expected because the catalog lists it
            // alongside "sales".
            assertThat(master.databaseIds).containsKeys("default", "sales");
            long salesId = master.databaseIds.get("sales");
            // Looks the table up with the key format Master uses, the database id and table name
            // joined by a dot.
            HiveTable orders = master.tables.get(salesId + ".orders");
            assertThat(orders.getLocationUri()).isEqualTo("hdfs://nn1:8020/warehouse/sales.db/orders");
            assertThat(orders.getTableInfo().getTblType()).isEqualTo("EXTERNAL_TABLE");
            assertThat(orders.getTableInfo().getSerdeLibrary()).contains("Parquet");
            assertThat(orders.getPartitionInfo().getPartitioned()).isFalse();
            // The statement quotes names in backticks, puts each column on its own line indented
            // by two spaces, and writes the quoted URI on the line after LOCATION.
            assertThat(orders.getCreateStatement()).startsWith("CREATE EXTERNAL TABLE `sales`.`orders`(\n  `id` int, ")
                    .contains("LOCATION\n  'hdfs://nn1:8020/warehouse/sales.db/orders'");
            assertThat(master.tables.get(salesId + ".customers").getTableInfo().getTblType()).isEqualTo("MANAGED_TABLE");
        } finally {
            // shutdown(true) waits for running jobs, and it comes before the channel closes so
            // that no job pushes into a closed channel.
            scheduler.shutdown(true);
            channel.shutdownNow();
            server.shutdownNow();
        }
    }

    @Test
    void aDatabaseWhoseScanFailsFailsTheCommand() throws Exception {
        ManagedClusterPK clusterId = new ManagedClusterPK(1L, "c2");
        // A URL of its own with no DDL, so the catalog holds only the databases it lists by
        // default.
        String hiveUrl = "jdbc:hive2://localhost:" + UUID.randomUUID().hashCode() + "/default";
        // Mockito repeats the last stub, so after the first call every call throws, whichever
        // database job makes it.
        HiveDbConnectionManager connections = mock(HiveDbConnectionManager.class);
        // the databases are listed, then the server is gone when the database's job connects
        when(connections.getConnection(clusterId)).thenAnswer(call -> DriverManager.getConnection(hiveUrl))
                .thenThrow(new IllegalStateException("HiveServer2 unreachable"));
        ClusterProvider clusterProvider = mock(ClusterProvider.class);
        when(clusterProvider.getCluster(1L, "c2")).thenReturn(Cluster.builder().serverId(1L).clusterId("c2").build());
        Properties quartz = new Properties();
        // A fixed name that differs from the first test's "hive-scan-<generated>", so the two
        // tests never share a scheduler.
        quartz.setProperty("org.quartz.scheduler.instanceName", "hive-scan-failing");
        quartz.setProperty("org.quartz.threadPool.threadCount", "2");
        quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        Scheduler scheduler = new StdSchedulerFactory(quartz).getScheduler();
        try {
            // The providers are mocks, so nothing is pushed anywhere and no server or channel is
            // needed; finally only has to stop the scheduler.
            HiveScannerService service = new HiveScannerService(clusterProvider, mock(HiveTableProvider.class),
                    mock(HiveDatabaseProvider.class), mock(SourceContextManager.class), scheduler, connections);
            scheduler.setJobFactory((bundle, s) -> {
                HiveScannerService.HiveDatabaseScanJob job = new HiveScannerService.HiveDatabaseScanJob();
                ReflectionTestUtils.setField(job, "hiveScannerService", service);
                return job;
            });
            scheduler.start();

            // The job's failure to connect has to surface through performCommand as an exception
            // whose message contains "Hive scan failed".
            assertThatThrownBy(() -> new HiveScannerCommand(service)
                    .performCommand(ClusterCommandExecution.builder().id(4L).managedClusterId(clusterId).build()))
                    .hasMessageContaining("Hive scan failed");
        } finally {
            scheduler.shutdown(true);
        }
    }
}
