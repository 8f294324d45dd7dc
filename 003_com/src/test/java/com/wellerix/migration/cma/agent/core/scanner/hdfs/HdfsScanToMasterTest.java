/*
 * Runs the agent's HDFS commands and jobs against a real one-node HDFS and checks what reaches a
 * master reached over gRPC. A single MiniDFSCluster, an H2-backed Spring context holding the
 * master's snapshot services, and an in-process InProcessHdfsLocationMaster are started once in
 * startHdfsAndMaster, stored in static fields, shared by every test, and stopped in stop. The
 * folder-scan test runs the command, captures the StartJob it publishes, and runs that job by hand
 * with its fields set by reflection. The snapshot test runs its command directly and checks the H2
 * store. Two further tests cover a master whose store fails and the mapping of a snapshot that has
 * no creator or time.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.core.kerberos.AgentKerberosConfigProviderImpl;
import com.wellerix.migration.cma.agent.core.kerberos.AgentKerberosProperties;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorFactory;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsScannerService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsScannerTask;
import com.wellerix.migration.cma.master.core.scanner.hdfs.processor.HdfsGetSnapshotsClusterCommand;
import com.wellerix.migration.cma.master.core.scanner.hdfs.processor.HdfsScannerClusterCommand;
import com.wellerix.migration.cma.master.grpc.scanner.hdfs.SaveHdfsFolderScanObserver;
import com.wellerix.migration.cma.master_agent.v1.HdfsLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsScanFolderResult;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.SnapshotChangeEventRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.SnapshotChangeEventService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsSnapshotRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsSnapshotService;
import com.wellerix.migration.cma.master.server.configurations.ExtendedJpaRepositoryBase;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The HDFS jobs as the agent runs them against a real HDFS (MiniDFSCluster): the folder scan (command, then its
 * scanner job) and the snapshottable/snapshot scan, each pushing what it finds to the master over gRPC; the snapshots
 * land in the master's own snapshot store (its schema on H2).
 */
class HdfsScanToMasterTest {

    /** The master's snapshot services and repositories on its Liquibase schema. */
    @ImportAutoConfiguration({DataSourceAutoConfiguration.class, LiquibaseAutoConfiguration.class,
            HibernateJpaAutoConfiguration.class, TransactionAutoConfiguration.class})
    @EntityScan({"com.wellerix.migration.cma.master.commons", "com.wellerix.migration.cma.master.core"})
    @EnableJpaRepositories(basePackageClasses = BaseSnapshotRepository.class, repositoryBaseClass = ExtendedJpaRepositoryBase.class,
            includeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {BaseSnapshotRepository.class,
                    HdfsSnapshotRepository.class, SnapshotChangeEventRepository.class}))
    @Import({BaseSnapshotService.class, HdfsSnapshotService.class, SnapshotChangeEventService.class})
    static class MasterSnapshotStore {
    }

    /**
     * Used as the key of each execution, in the clusterProvider stub, and through toString as the
     * name of the folder that holds the client configuration.
     */
    private static final ManagedClusterPK CLUSTER = new ManagedClusterPK(1L, "Cluster 1");

    @TempDir
    static Path tmp;

    /**
     * These fields are set once in startHdfsAndMaster and shared by all tests, so the master's
     * location map and the executor mock carry state from one test to the next.
     */
    static MiniDFSCluster hdfs;
    static ConfigurableApplicationContext masterStore;
    static Server masterServer;
    static ManagedChannel channel;
    static InProcessHdfsLocationMaster master;

    static HdfsLocationSynchronizer locationSynchronizer;
    static HdfsSnapshotSynchronizer snapshotSynchronizer;
    static ApplicationProperties applicationProperties;
    static ClusterProvider clusterProvider;
    static ClusterCommandExecutor commandExecutor;
    static ClusterCommandExecutorFactory commandExecutorFactory;

    @BeforeAll
    static void startHdfsAndMaster() throws Exception {
        // Port 0 takes any free port; the cluster comes up with /data/sales/part-0.csv,
        // /data/logs, /hbase/data and the snapshottable /warehouse holding s1 and s2.
        hdfs = MiniDfsLauncher.start(0, tmp.resolve("dfs"));
        DistributedFileSystem fs = hdfs.getFileSystem();

        // No web server; an in-memory H2 database named hdfs-snapshots gets the master schema from
        // the Liquibase changelog, and the custom config name makes Spring look for
        // master-snapshot-store properties instead of application properties.
        masterStore = new SpringApplicationBuilder(MasterSnapshotStore.class).web(org.springframework.boot.WebApplicationType.NONE)
                .run("--spring.config.name=master-snapshot-store", "--spring.datasource.url=jdbc:h2:mem:hdfs-snapshots",
                        "--spring.liquibase.change-log=classpath:db/changelog/db.changelog-master.yaml", "--cma.instance.type=master");
        // Folder locations stay in the fake master's map, while snapshots go through the real
        // HdfsSnapshotService into H2.
        master = new InProcessHdfsLocationMaster(masterStore.getBean(HdfsSnapshotService.class));
        String name = InProcessServerBuilder.generateName();
        // directExecutor on both server and channel runs the handlers on the calling thread rather
        // than on a separate pool.
        masterServer = InProcessServerBuilder.forName(name).directExecutor().addService(master).build().start();
        channel = InProcessChannelBuilder.forName(name).directExecutor().build();
        // The client gets both a blocking stub and an async stub on the same channel.
        HdfsLocationMasterClient masterClient = new HdfsLocationMasterClient(
                HdfsLocationServiceGrpc.newBlockingStub(channel), HdfsLocationServiceGrpc.newStub(channel),
                new HdfsScannerProperties(2));
        // Both synchronizers share this one client and so talk to the same fake master.
        locationSynchronizer = new HdfsLocationSynchronizer(masterClient);
        snapshotSynchronizer = new HdfsSnapshotSynchronizer(masterClient);

        applicationProperties = new ApplicationProperties();
        applicationProperties.setHome(tmp.toString());
        // The agent fills ${sourceId} for the cluster; the client configuration is written below
        // under CLUSTER.toString(), so the two must resolve to the same folder.
        applicationProperties.getCluster().getData().setPath(tmp.resolve("clusters").resolve("${sourceId}").toString());
        // the cluster's HDFS client configuration, as the agent keeps it after downloading it from the cluster manager
        Path clientConfig = tmp.resolve("clusters").resolve(CLUSTER.toString()).resolve("client-config");
        Files.createDirectories(clientConfig);
        // false loads no default resources, so the written core-site.xml holds only fs.defaultFS,
        // which points at the mini cluster.
        Configuration clientConf = new Configuration(false);
        clientConf.set("fs.defaultFS", fs.getUri().toString());
        try (OutputStream out = new FileOutputStream(clientConfig.resolve("core-site.xml").toFile())) {
            clientConf.writeXml(out);
        }

        // Not kerberized, with /hbase as its HBase root; the scan test expects that root left out.
        // The HDFS process user is the current user, the one who started the MiniDFSCluster.
        Cluster cluster = Cluster.builder().serverId(CLUSTER.getServerId()).clusterId(CLUSTER.getClusterId())
                .currentVersion("7.1.9").kerberized(false).hbaseRootDir("/hbase")
                .services(List.of(ClusterService.builder().serviceName("hdfs").serviceType("HDFS")
                        .processUserName(UserGroupInformation.getCurrentUser().getShortUserName()).build()))
                .build();
        clusterProvider = mock(ClusterProvider.class);
        when(clusterProvider.getCluster(CLUSTER.getServerId(), CLUSTER.getClusterId())).thenReturn(cluster);
        commandExecutor = mock(ClusterCommandExecutor.class);
        commandExecutorFactory = mock(ClusterCommandExecutorFactory.class);
        // Every request for an executor gets the same mock, so tests can verify the status updates
        // made on it.
        when(commandExecutorFactory.createClusterCommandExecutor(any())).thenReturn(commandExecutor);
    }

    @AfterAll
    static void stop() {
        // Each resource is checked for null because setup may have failed before creating it.
        if (channel != null) channel.shutdownNow();
        if (masterServer != null) masterServer.shutdownNow();
        if (hdfs != null) hdfs.shutdown();
        if (masterStore != null) masterStore.close();
    }

    /**
     * Builds a new scanner service for each caller around the shared synchronizers, with Kerberos
     * turned off (false and two nulls).
     */
    private static HdfsScannerService scannerService(ApplicationEventPublisher publisher) {
        AgentKerberosConfigProviderImpl kerberosConfigProvider = new AgentKerberosConfigProviderImpl(
                new AgentKerberosProperties(false, null, null), applicationProperties, clusterProvider, null);
        return new HdfsScannerService(locationSynchronizer, clusterProvider, publisher, applicationProperties,
                kerberosConfigProvider, snapshotSynchronizer);
    }

    /**
     * Only the id and the cluster key are set; nothing else on the execution is needed here.
     */
    private static ClusterCommandExecution execution(long id) {
        return ClusterCommandExecution.builder().id(id).managedClusterId(CLUSTER).build();
    }

    @Test
    void scanCommandPublishesAJobThatPushesEveryFolderAndFileButTheHbaseRootToTheMaster() throws Exception {
        ApplicationEventPublisher publisher = mock(ApplicationEventPublisher.class);
        HdfsScannerService service = scannerService(publisher);
        ClusterCommandUserSettingService settings = mock(ClusterCommandUserSettingService.class);
        // Settings for execution 7 set the scan path to "/", so the whole filesystem is scanned.
        when(settings.getSettings(7L)).thenReturn(Map.of(HdfsScannerService.HDFS_SCAN_PATH, "/"));
        HdfsScannerClusterCommand command = new HdfsScannerClusterCommand(service, settings);
        // Not a constructor argument, so it is set by reflection.
        ReflectionTestUtils.setField(command, "cmaRootDir", tmp.toString());

        assertThat(command.performCommand(execution(7L))).isNotNull();

        // the published job, run as the agent's scheduler runs it: its data map set on a new job bean
        ArgumentCaptor<StartJob> started = ArgumentCaptor.forClass(StartJob.class);
        // verify with no count expects exactly one published StartJob.
        verify(publisher).publishEvent(started.capture());
        JobDataMap data = started.getValue().getJobDescriptor().jobDataMap();
        // The job runs without Quartz: it is built by hand, its task list and execution key are
        // taken from the captured data map, and the fields the scheduler would inject are set by
        // reflection.
        var job = new com.wellerix.migration.cma.master.core.scanner.hdfs.processor.HdfsScannerExecutorJob();
        @SuppressWarnings("unchecked")
        List<HdfsScannerTask> tasks = (List<HdfsScannerTask>) data.get("hdfsScannerTasks");
        job.setHdfsScannerTasks(tasks);
        job.setClusterCommandExecutionKey((ClusterCommandExecutionKey) data.get("clusterCommandExecutionKey"));
        ReflectionTestUtils.setField(job, "hdfsLocationProvider", locationSynchronizer);
        ReflectionTestUtils.setField(job, "hdfsScannerService", service);
        ReflectionTestUtils.setField(job, "applicationProperties", applicationProperties);
        ReflectionTestUtils.setField(job, "sourceContextManager", mock(SourceContextManager.class));
        ReflectionTestUtils.setField(job, "clusterCommandExecutorFactory", commandExecutorFactory);
        JobExecutionContext context = mock(JobExecutionContext.class);
        // Stubbed with a fixed value so the job reads a fire instance id rather than the mock's
        // default null.
        when(context.getFireInstanceId()).thenReturn("fire0001");

        job.execute(context);

        // contains rather than containsExactly lets other paths such as the root appear; /hbase
        // and everything under it are left out because it is the cluster's hbaseRootDir.
        assertThat(master.locationsByPath.keySet())
                .contains("/data", "/data/sales", "/data/sales/part-0.csv", "/data/logs", "/warehouse")
                .doesNotContain("/hbase", "/hbase/data");
        // part-0.csv holds "1,one\n2,two\n", which is 6 + 6 = 12 bytes.
        assertThat(master.locationsByPath.get("/data/sales/part-0.csv").getPathInfo().getFileSize()).isEqualTo(12);
        // The permission string starts with "d" for a directory.
        assertThat(master.locationsByPath.get("/data/sales").getPathInfo().getAclInfo().getPermission()).startsWith("d");
        // The folder job reports SUB_COMMAND_COMPLETED, not COMPLETED, on the shared executor
        // mock.
        verify(commandExecutor).updateClusterCommand(any(String.class), eq(ClusterCommandExecutionState.SUB_COMMAND_COMPLETED));
    }

    @Test
    void snapshotCommandPushesSnapshottableFoldersAndTheirSnapshotsToTheMaster() throws Exception {
        // Built on the same shared synchronizers, provider and executor factory as the scan test.
        HdfsGetSnapshotsClusterCommand command = new HdfsGetSnapshotsClusterCommand(scannerService(mock(ApplicationEventPublisher.class)),
                commandExecutorFactory, locationSynchronizer, clusterProvider, snapshotSynchronizer);
        ReflectionTestUtils.setField(command, "cmaRootDir", tmp.toString());

        // This command returns null, unlike the folder-scan command, which returns a non-null
        // result.
        assertThat(command.performCommand(execution(8L))).isNull();

        // The id is the one the fake master gave /warehouse when it stored it, and the snapshot
        // rows in H2 refer to it.
        long warehouseId = master.locationsByPath.get("/warehouse").getId();
        assertThat(master.locationsByPath.get("/warehouse").getSnapshottableInfo().getSnapshottable()).isTrue();
        // Read from the real repository, so the snapshots went through SaveHdfsSnapshotsObserver
        // into H2; s1 and s2 may come back in either order.
        assertThat(masterStore.getBean(HdfsSnapshotRepository.class).findBySnapshottableFsLocationId(warehouseId))
                .extracting(HdfsSnapshot::getName).containsExactlyInAnyOrder("s1", "s2");
        // The snapshot command marks its own execution COMPLETED.
        verify(commandExecutor).updateClusterCommand(any(String.class), eq(ClusterCommandExecutionState.COMPLETED));
    }

    @Test
    void aFolderSaveTheMasterFailsIsNotTakenAsSaved() throws Exception {
        HdfsLocationProvider failingStore = mock(HdfsLocationProvider.class);
        // The store throws on every save, whatever the result and flag passed to it.
        when(failingStore.saveHdfsLocations(any(HdfsScanFolderResult.class), anyBoolean())).thenThrow(new IllegalStateException("store down"));
        String name = InProcessServerBuilder.generateName();
        // Only saveFolderScanResult is overridden, and it wires the master's real
        // SaveHdfsFolderScanObserver to the failing store.
        Server failingMaster = InProcessServerBuilder.forName(name).directExecutor().addService(new HdfsLocationServiceGrpc.HdfsLocationServiceImplBase() {
            @Override
            public StreamObserver<SaveHdfsFolderScanResultRequest> saveFolderScanResult(StreamObserver<SaveHdfsFolderScanResultResponse> responses) {
                return new SaveHdfsFolderScanObserver(responses, failingStore);
            }
        }).build().start();
        ManagedChannel failingChannel = InProcessChannelBuilder.forName(name).directExecutor().build();
        try {
            // A separate client and channel, so the shared fake master is not involved.
            HdfsLocationMasterClient client = new HdfsLocationMasterClient(HdfsLocationServiceGrpc.newBlockingStub(failingChannel),
                    HdfsLocationServiceGrpc.newStub(failingChannel), new HdfsScannerProperties(2));
            // The location list is empty, so the failure can only come from the store.
            HdfsScanFolderResult folder = HdfsScanFolderResult.builder().clusterId(new ClusterPK(1L, "Cluster 1")).parentPath("/data")
                    .scannedHdfsLocations(List.of()).fsScanningModeType(FSScanningModeType.ALL).build();

            // The client raises ApiException rather than returning as if the save had worked.
            assertThatThrownBy(() -> client.saveFolderScanResult(folder)).isInstanceOf(ApiException.class);
        } finally {
            failingChannel.shutdownNow();
            failingMaster.shutdownNow();
        }
    }

    @Test
    void aSnapshotWithoutCreatorOrTimeStillCarriesItsChangeEventsAndFolder() {
        // Snapshot 5 of folder 7 with a single CREATE event, id 9, and neither creator nor
        // creation time set.
        SnapshotInfo info = HdfsLocationMapper.targetBaseSnapshotInfos(List.of(HdfsSnapshot.builder().id(5L).name("s1")
                .snapshottableFsLocationId(7L)
                .snapshotChangeEvents(List.of(SnapshotChangeEvent.builder().id(9L).actionType(FSActionType.CREATE).build()))
                .build())).get(0);

        // The event id 9 is carried over as the action id.
        assertThat(info.getSnapshotActionsList()).extracting(FsAction::getActionId).containsExactly(9L);
        // The folder id 7 ends up as snapshottableStorageId.
        assertThat(info.getSnapshottableInfoDetail().getSnapshottableStorageId()).isEqualTo(7L);
    }
}
