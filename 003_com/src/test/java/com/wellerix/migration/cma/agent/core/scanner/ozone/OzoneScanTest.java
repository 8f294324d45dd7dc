/*
 * Drives the agent's Ozone commands against a local Ozone Manager, started from a JSON state the
 * test writes, and reached through a client configuration file the test also writes. The agent's
 * Spring context runs for the whole class. The master-side providers are Mockito mocks that hand
 * out ids from one shared counter and record what gets saved. The scan test runs the command and
 * then runs each published StartJob's job by hand. The snapshot tests create snapshots through a
 * real OzoneClient. The layout tests feed change events into the namespace and location services
 * and then check Ozone and the master calls. The last test calls the snapshot mapper on its own.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.groups.Tuple.tuple;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.AgentApplication;
import com.wellerix.migration.cma.agent.core.kerberos.AgentKerberosConfigProviderImpl;
import com.wellerix.migration.cma.agent.core.kerberos.AgentKerberosProperties;
import com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace.BucketNamespaceAgentService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace.BucketNamespaceFsProperties;
import com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace.BucketNamespaceMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneResources;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationAgentService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationMapper;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ozone.processor.OzoneApplyStorageLayoutClusterCommand;
import com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace.VolumeNamespaceAgentService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace.VolumeNamespaceFsProperties;
import com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace.VolumeNamespaceMasterClient;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerTask;
import com.wellerix.migration.cma.agent.core.scanner.ozone.processor.OzoneGetSnapshotsClusterCommand;
import com.wellerix.migration.cma.agent.core.scanner.ozone.processor.OzoneScannerClusterCommand;
import com.wellerix.migration.cma.agent.core.scanner.ozone.processor.OzoneScannerExecutorJob;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingService;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.stubs.ozoneom.OzoneManagerStandIn;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdds.conf.OzoneConfiguration;
import org.apache.hadoop.ozone.OzoneAcl;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.om.helpers.BucketLayout;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The Ozone jobs as the agent runs them through the Ozone client against an Ozone Manager (stubs/ozone-om, reached
 * over the client's gRPC transport as set in the cluster's ozone-site.xml): the scan (command, then its scanner job)
 * saves the volumes, buckets and the folders and keys under them, the snapshot scan saves each bucket's
 * snapshots, and the storage-layout apply creates what the master's template adds. The agent's Spring context runs
 * meanwhile, with the gRPC name resolvers it sets up for the whole JVM, and gives the settings.
 */
class OzoneScanTest {

    /**
     * The cluster every test runs for; its toString() names the client-config folder under tmp.
     */
    private static final ManagedClusterPK CLUSTER = new ManagedClusterPK(1L, "Cluster 1");

    @TempDir
    static Path tmp;

    /**
     * One agent context for the whole class, started in startAgent and closed in stopAgent.
     */
    static ConfigurableApplicationContext agent;

    /**
     * A new Ozone Manager for each test, started from ozone.json, which start() rewrites before
     * every test.
     */
    private OzoneManagerStandIn ozone;
    /**
     * JUnit makes a new test instance per test, so ids restart at 1. Volumes, buckets and
     * locations all draw from this one counter, so no two saved objects share an id.
     */
    private final AtomicLong ids = new AtomicLong(1);
    /**
     * Every OzoneScanFolderResult passed to saveOzoneLocations, in call order.
     */
    private final List<OzoneScanFolderResult> savedLocations = new CopyOnWriteArrayList<>();
    private VolumeNamespaceProvider volumes;
    private BucketNamespaceProvider buckets;
    private OzoneLocationProvider locations;
    private OzoneSnapshotProvider snapshots;
    private ApplicationProperties applicationProperties;
    private ClusterProvider clusterProvider;
    private ClusterCommandExecutor commandExecutor;
    private ClusterCommandExecutorFactory commandExecutorFactory;
    /**
     * Kept so that tests can open their own OzoneClient with the same settings the agent reads.
     */
    private Configuration ozoneSite;

    @BeforeAll
    static void startAgent() {
        // server.port=0 takes a free port and the datasource is an in-memory H2 database. The
        // master address is an in-process name that no server in this class registers, which
        // layoutApplyLookupsFailWhenTheMasterCallFails relies on.
        agent = new SpringApplicationBuilder(AgentApplication.class).run("--test-instance=true", "--server.port=0",
                "--cma.home=" + tmp, "--cma.data.dir=" + tmp, "--spring.datasource.url=jdbc:h2:mem:ozone-scan",
                "--cma.internal-keystore.password=secret", "--cma.grpc.auth.enabled=false",
                "--grpc.client.cma-master.address=in-process:ozone-scan-master");
    }

    @AfterAll
    static void stopAgent() {
        agent.close();
    }

    @BeforeEach
    void start() throws Exception {
        // One volume, vol1, owned by hdfs. Its bucket warehouse gives no layout and holds three
        // keys of sizes 10, 20 and 5. Its bucket logs is OBJECT_STORE and holds one key of size 7.
        Path state = Files.writeString(tmp.resolve("ozone.json"), """
                {"volumes": [{"name": "vol1", "owner": "hdfs",
                  "buckets": [{"name": "warehouse", "keys": {"sales/part-0": 10, "sales/part-1": 20, "readme.txt": 5}},
                              {"name": "logs", "layout": "OBJECT_STORE", "keys": {"app/day1.log": 7}}]}]}""");
        ozone = new OzoneManagerStandIn(state);
        // Port 0 lets the manager pick a free port; the port it returns goes into ozone-site.xml
        // below.
        int port = ozone.start(0);

        // Taken from the running agent, so the services below use the same settings the agent runs
        // with.
        applicationProperties = agent.getBean(ApplicationProperties.class);
        // the cluster's Ozone client configuration, as the agent keeps it after downloading it from the cluster manager
        Path clientConfig = Files.createDirectories(tmp.resolve("clusters").resolve(CLUSTER.toString()).resolve("client-config"));
        // Passing false skips the default resources, so the XML written below holds only the keys
        // set here.
        ozoneSite = new Configuration(false);
        // gRPC transport to localhost on the manager's port, so every client built from this file
        // reaches the manager started above.
        ozoneSite.set("ozone.om.transport.class", "org.apache.hadoop.ozone.om.protocolPB.GrpcOmTransportFactory");
        ozoneSite.set("ozone.om.address", "localhost");
        ozoneSite.setInt("ozone.om.grpc.port", port);
        ozoneSite.setInt("ozone.client.failover.max.attempts", 2); // fail soon where the Ozone Manager is not reached
        try (OutputStream out = new FileOutputStream(clientConfig.resolve("ozone-site.xml").toFile())) {
            ozoneSite.writeXml(out);
        }

        // Not kerberized, matching the disabled AgentKerberosProperties in scannerService. The
        // single HDFS service runs as the current OS user's short name.
        Cluster cluster = Cluster.builder().serverId(CLUSTER.getServerId()).clusterId(CLUSTER.getClusterId())
                .currentVersion("7.1.9").kerberized(false)
                .services(List.of(ClusterService.builder().serviceName("hdfs").serviceType("HDFS")
                        .processUserName(UserGroupInformation.getCurrentUser().getShortUserName()).build()))
                .build();
        clusterProvider = mock(ClusterProvider.class);
        // Stubbed only for CLUSTER's server and cluster ids; a lookup with other ids gets the
        // mock's null.
        when(clusterProvider.getCluster(CLUSTER.getServerId(), CLUSTER.getClusterId())).thenReturn(cluster);
        commandExecutor = mock(ClusterCommandExecutor.class);
        commandExecutorFactory = mock(ClusterCommandExecutorFactory.class);
        // Every execution gets the same executor mock, so the status messages sent by any command
        // can be verified on it.
        when(commandExecutorFactory.createClusterCommandExecutor(any())).thenReturn(commandExecutor);

        // the master's side: what is saved gets an id
        volumes = mock(VolumeNamespaceProvider.class);
        // Each saved object gets the next id and the same list is returned. In the scan test vol1
        // gets 1, then warehouse and logs get the next two.
        when(volumes.saveVolumeNamespaces(eq(CLUSTER), any())).thenAnswer(call -> {
            List<VolumeNamespace> saved = call.getArgument(1);
            saved.forEach(volume -> volume.setId(ids.getAndIncrement()));
            return saved;
        });
        buckets = mock(BucketNamespaceProvider.class);
        when(buckets.saveBucketNamespaces(anyLong(), any())).thenAnswer(call -> {
            List<BucketNamespace> saved = call.getArgument(1);
            saved.forEach(bucket -> bucket.setId(ids.getAndIncrement()));
            return saved;
        });
        locations = mock(OzoneLocationProvider.class);
        // No location is ever found by path, whatever bucket id or path is asked.
        when(locations.getOzoneLocationByPath(anyLong(), anyString())).thenReturn(Optional.empty());
        // Records the result, gives each scanned location an id and returns those locations, the
        // way the master would.
        when(locations.saveOzoneLocations(any(), anyBoolean())).thenAnswer(call -> {
            OzoneScanFolderResult result = call.getArgument(0);
            savedLocations.add(result);
            result.scannedOzoneLocations().forEach(location -> location.setId(ids.getAndIncrement()));
            return result.scannedOzoneLocations();
        });
        // No stubs are set; the snapshot tests read saveSnapshots' argument through a captor.
        snapshots = mock(OzoneSnapshotProvider.class);
    }

    @AfterEach
    void stop() {
        // Only the Ozone Manager stops after each test; the agent context stays up until
        // stopAgent.
        ozone.stop();
    }

    /**
     * A scanner service built from the per-test mocks, with Kerberos disabled; the given publisher
     * receives any StartJob events the service publishes.
     */
    private OzoneScannerService scannerService(ApplicationEventPublisher publisher) {
        return new OzoneScannerService(clusterProvider, publisher, applicationProperties, volumes, buckets, locations,
                new AgentKerberosConfigProviderImpl(new AgentKerberosProperties(false, null, null), applicationProperties,
                        clusterProvider, null),
                snapshots);
    }

    /**
     * The execution id selects the settings stub: 7 for the scan, 8 for snapshots, 9 for the
     * layout apply.
     */
    private static ClusterCommandExecution execution(long id) {
        return ClusterCommandExecution.builder().id(id).managedClusterId(CLUSTER).build();
    }

    @Test
    void scanSavesTheVolumeItsBucketsAndTheFoldersAndKeysOfEachBucket() throws Exception {
        ApplicationEventPublisher publisher = mock(ApplicationEventPublisher.class);
        OzoneScannerService service = scannerService(publisher);
        ClusterCommandUserSettingService settings = mock(ClusterCommandUserSettingService.class);
        // Settings for execution 7: volume vol1 and "ALL" as the bucket setting.
        when(settings.getSettings(7L)).thenReturn(Map.of("ozone_volume_namespace", "vol1", "ozone_bucket_namespace", "ALL"));
        OzoneScannerClusterCommand command = new OzoneScannerClusterCommand(service, settings, commandExecutorFactory,
                mock(SourceContextManager.class));
        // Points the command at tmp, the root that holds
        // clusters/<cluster>/client-config/ozone-site.xml.
        ReflectionTestUtils.setField(command, "cmaRootDir", tmp.toString());

        // The Ozone scan itself runs in the jobs below, which are rebuilt from the StartJob events
        // that performCommand publishes to the mock publisher.
        assertThat(command.performCommand(execution(7L))).isNotNull();

        // each published job, run as the agent's scheduler runs it: its data map set on a new job bean
        ArgumentCaptor<StartJob> started = ArgumentCaptor.forClass(StartJob.class);
        // times(2) requires exactly two published jobs for this state and fails on any other
        // count.
        verify(publisher, times(2)).publishEvent(started.capture());
        for (StartJob start : started.getAllValues()) {
            JobDataMap data = start.getJobDescriptor().jobDataMap();
            OzoneScannerExecutorJob job = new OzoneScannerExecutorJob();
            @SuppressWarnings("unchecked")
            List<OzoneScannerTask> tasks = (List<OzoneScannerTask>) data.get("ozoneScannerTasks");
            job.setOzoneScannerTasks(tasks);
            job.setClusterCommandExecutionKey((ClusterCommandExecutionKey) data.get("clusterCommandExecutionKey"));
            // Dependencies are set by reflection, as Spring autowiring would set them for a job
            // bean.
            ReflectionTestUtils.setField(job, "ozoneLocationProvider", locations);
            ReflectionTestUtils.setField(job, "ozoneScannerService", service);
            ReflectionTestUtils.setField(job, "applicationProperties", applicationProperties);
            ReflectionTestUtils.setField(job, "sourceContextManager", mock(SourceContextManager.class));
            ReflectionTestUtils.setField(job, "clusterCommandExecutorFactory", commandExecutorFactory);
            JobExecutionContext context = mock(JobExecutionContext.class);
            // Gives the job a non-null fire instance id, since an unstubbed mock would return
            // null.
            when(context.getFireInstanceId()).thenReturn("fire0001");
            // The job runs synchronously on the test thread, so savedLocations is complete before
            // the assertions read it.
            job.execute(context);
        }

        ArgumentCaptor<List<VolumeNamespace>> savedVolumes = ArgumentCaptor.captor();
        // verify's default of times(1) means volumes are saved in exactly one call.
        verify(volumes).saveVolumeNamespaces(eq(CLUSTER), savedVolumes.capture());
        assertThat(savedVolumes.getValue()).extracting(VolumeNamespace::getName).containsExactly("vol1");
        ArgumentCaptor<List<BucketNamespace>> savedBuckets = ArgumentCaptor.captor();
        verify(buckets).saveBucketNamespaces(anyLong(), savedBuckets.capture());
        // warehouse was given no layout in the JSON, yet it is expected to be saved as
        // FILE_SYSTEM_OPTIMIZED.
        assertThat(savedBuckets.getValue()).extracting(BucketNamespace::getName, BucketNamespace::getBucketLayout)
                .containsExactlyInAnyOrder(tuple("warehouse", "FILE_SYSTEM_OPTIMIZED"),
                        tuple("logs", "OBJECT_STORE"));
        // Flattens the locations of every recorded save into one list.
        List<OzoneLocation> scanned = savedLocations.stream().flatMap(r -> r.scannedOzoneLocations().stream()).toList();
        // Key prefixes become folders and every path gains a leading slash: "sales/part-0" yields
        // both "/sales" and "/sales/part-0". contains allows extra entries.
        assertThat(scanned).extracting(OzoneLocation::getPath)
                .contains("/sales", "/sales/part-0", "/sales/part-1", "/readme.txt", "/app/day1.log");
        // The size of 20 comes straight from the "sales/part-1" entry in the JSON state.
        assertThat(scanned).filteredOn(location -> location.getPath().equals("/sales/part-1"))
                .singleElement().satisfies(location -> assertThat(location.getFileSize()).isEqualTo(20));
        // At least one SUB_COMMAND_COMPLETED update is needed, with any message text.
        verify(commandExecutor, atLeastOnce())
                .updateClusterCommand(any(String.class), eq(ClusterCommandExecutionState.SUB_COMMAND_COMPLETED));
    }

    @Test
    void snapshotScanSavesTheSnapshotsOfEachBucket() throws Exception {
        // The snapshot is created on the manager before the command runs, through a client built
        // from the same ozone-site settings; try closes the client.
        try (OzoneClient client = OzoneClientFactory.getRpcClient(new OzoneConfiguration(ozoneSite))) {
            client.getObjectStore().createSnapshot("vol1", "warehouse", "daily-1");
        }
        ClusterCommandUserSettingService settings = mock(ClusterCommandUserSettingService.class);
        // Only the warehouse bucket of vol1 is selected for execution 8.
        when(settings.getSettings(8L)).thenReturn(Map.of("ozone_volume_namespace", "vol1", "ozone_bucket_namespace", "warehouse"));
        OzoneGetSnapshotsClusterCommand command = new OzoneGetSnapshotsClusterCommand(scannerService(mock(ApplicationEventPublisher.class)),
                commandExecutorFactory, settings, snapshots);
        ReflectionTestUtils.setField(command, "cmaRootDir", tmp.toString());

        command.performCommand(execution(8L));

        ArgumentCaptor<List<OzoneSnapshot>> saved = ArgumentCaptor.captor();
        // saveSnapshots must be called exactly once, with a list holding only daily-1.
        verify(snapshots).saveSnapshots(anyLong(), saved.capture());
        assertThat(saved.getValue()).extracting(OzoneSnapshot::getName).containsExactly("daily-1");
    }

    @Test
    void snapshotScanGoesOnPastAVolumeWithoutMatchingBuckets() throws Exception {
        try (OzoneClient client = OzoneClientFactory.getRpcClient(new OzoneConfiguration(ozoneSite))) {
            client.getObjectStore().createVolume("vol2"); // listed before vol1, and has no buckets
            client.getObjectStore().createSnapshot("vol1", "warehouse", "daily-1");
        }
        ClusterCommandUserSettingService settings = mock(ClusterCommandUserSettingService.class);
        // "vol" is used as a prefix here, matching both vol1 and vol2.
        when(settings.getSettings(8L)).thenReturn(Map.of("ozone_volume_namespace", "vol", "ozone_bucket_namespace", "warehouse"));
        OzoneGetSnapshotsClusterCommand command = new OzoneGetSnapshotsClusterCommand(scannerService(mock(ApplicationEventPublisher.class)),
                commandExecutorFactory, settings, snapshots);
        ReflectionTestUtils.setField(command, "cmaRootDir", tmp.toString());

        command.performCommand(execution(8L));

        ArgumentCaptor<List<OzoneSnapshot>> saved = ArgumentCaptor.captor();
        verify(snapshots).saveSnapshots(anyLong(), saved.capture());
        // vol1's snapshot is still saved, so the failure reported for vol2 does not stop the scan.
        assertThat(saved.getValue()).extracting(OzoneSnapshot::getName).containsExactly("daily-1");
        // The message must match exactly; "%n".formatted() yields the platform line separator, so
        // the expected text matches on any OS.
        verify(commandExecutor).updateClusterCommand("No buckets found for prefix 'warehouse' in volume 'vol2'!%n".formatted(),
                ClusterCommandExecutionState.SUB_COMMAND_FAILED);
    }

    @Test
    void folderCreateNextToALongerSiblingCreatesAndSavesThatFolder() throws Exception {
        // Bucket 12 sits in volume 11, vol1, and the bucket master returns it when asked for id
        // 12.
        BucketNamespace bucket = BucketNamespace.builder().id(12L).name("warehouse")
                .volumeNamespace(VolumeNamespace.builder().id(11L).name("vol1").build()).build();
        BucketNamespaceMasterClient bucketMaster = mock(BucketNamespaceMasterClient.class);
        when(bucketMaster.getBucketNamespaces(List.of(12L))).thenReturn(List.of(bucket));
        // "/sale" is a prefix of the existing folder "/sales" from the warehouse keys; the test
        // checks that a CREATE for it still makes a directory.
        OzoneLocation folder = OzoneLocation.builder().id(13L).path("/sale").bucketNamespaceId(12L).build();
        folder.setOzoneLocationChangeEvents(List.of(OzoneLocationChangeEvent.builder().actionType(FSActionType.CREATE).build()));

        // cudFolder creates the folder through the real Ozone Manager and then updates its record.
        new OzoneLocationAgentService(scannerService(mock(ApplicationEventPublisher.class)), mock(OzoneLocationMasterClient.class),
                bucketMaster, locations).cudFolder(List.of(folder), CLUSTER, commandExecutor);

        try (OzoneClient client = OzoneClientFactory.getRpcClient(new OzoneConfiguration(ozoneSite))) {
            // Checked on the manager itself, not through the mocks.
            assertThat(client.getObjectStore().getVolume("vol1").getBucket("warehouse").getFileStatus("sale").isDirectory()).isTrue();
        }
        ArgumentCaptor<List<OzoneLocation>> saved = ArgumentCaptor.captor();
        // updateOzoneLocations must run exactly once, with the created folder's record.
        verify(locations).updateOzoneLocations(saved.capture());
        assertThat(saved.getValue()).singleElement().satisfies(location -> {
            assertThat(location.getId()).isEqualTo(13L);
            assertThat(location.getPath()).isEqualTo("/sale");
            assertThat(location.getReplication()).isEqualTo(3L); // the stand-in's keys are replicated three times
        });
    }

    @Test
    void deletesOfAVolumeAndABucketAlreadyGoneFromOzoneStillRemoveTheirRecords() throws Exception {
        OzoneScannerService service = scannerService(mock(ApplicationEventPublisher.class));
        // Neither "gone" exists in ozone.json, so both DELETE events target objects Ozone does not
        // have.
        VolumeNamespace volume = VolumeNamespace.builder().id(11L).name("gone").build();
        volume.setVolumeNamespaceChangeEvents(List.of(VolumeNamespaceChangeEvent.builder().actionType(FSActionType.DELETE).build()));
        BucketNamespace bucket = BucketNamespace.builder().id(12L).name("gone")
                .volumeNamespace(VolumeNamespace.builder().id(1L).name("vol1").build()).build();
        bucket.setBucketNamespaceChangeEvents(List.of(BucketNamespaceChangeEvent.builder().actionType(FSActionType.DELETE).build()));
        VolumeNamespaceMasterClient volumeMaster = mock(VolumeNamespaceMasterClient.class);
        BucketNamespaceMasterClient bucketMaster = mock(BucketNamespaceMasterClient.class);

        // The fs properties are left empty from their builders.
        new VolumeNamespaceAgentService(service, volumes, volumeMaster, VolumeNamespaceFsProperties.builder().build())
                .cudVolume(List.of(volume), CLUSTER, commandExecutor);
        new BucketNamespaceAgentService(service, buckets, bucketMaster, BucketNamespaceFsProperties.builder().build())
                .cudBucket(List.of(bucket), CLUSTER, commandExecutor);

        // The master deletes run with ids 11 and 12 even though Ozone had nothing to delete.
        verify(volumeMaster).deleteVolumeNamespace(11L);
        verify(bucketMaster).deleteBucketNamespace(12L);
    }

    @Test
    void layoutApplyLookupsFailWhenTheMasterCallFails() {
        // no master serves the agent's in-process address in this test, so each call ends with an error
        assertThatThrownBy(() -> agent.getBean(VolumeNamespaceMasterClient.class).getVolumeNamespaces(List.of(11L)))
                .isInstanceOf(ApiException.class);
        assertThatThrownBy(() -> agent.getBean(BucketNamespaceMasterClient.class).getBucketNamespaces(List.of(12L)))
                .isInstanceOf(ApiException.class);
        assertThatThrownBy(() -> agent.getBean(OzoneLocationMasterClient.class).getOzoneLocations(List.of(13L)))
                .isInstanceOf(ApiException.class);
    }

    @Test
    void layoutApplyCreatesTheVolumeBucketAndFolderOfTheTemplateInOzoneWithTheFoldersAcl() throws Exception {
        OzoneScannerService service = scannerService(mock(ApplicationEventPublisher.class));
        // A CREATE for volume finance owned by fin. The bucket ledger references the same volume
        // object with FILE_SYSTEM_OPTIMIZED, and folder q1 carries user fin, group finance and a
        // permission string.
        VolumeNamespace volume = VolumeNamespace.builder().id(11L).name("finance").owner("fin").build();
        volume.setVolumeNamespaceChangeEvents(List.of(VolumeNamespaceChangeEvent.builder().actionType(FSActionType.CREATE).build()));
        BucketNamespace bucket = BucketNamespace.builder().id(12L).name("ledger").volumeNamespace(volume)
                .bucketLayout("FILE_SYSTEM_OPTIMIZED").build();
        bucket.setBucketNamespaceChangeEvents(List.of(BucketNamespaceChangeEvent.builder().actionType(FSActionType.CREATE).build()));
        VolumeNamespaceMasterClient volumeMaster = mock(VolumeNamespaceMasterClient.class);
        when(volumeMaster.getVolumeNamespaces(List.of(11L))).thenReturn(List.of(volume));
        BucketNamespaceMasterClient bucketMaster = mock(BucketNamespaceMasterClient.class);
        when(bucketMaster.getBucketNamespaces(List.of(12L))).thenReturn(List.of(bucket));
        OzoneLocation folder = OzoneLocation.builder().id(13L).path("/q1").bucketNamespaceId(12L)
                .userName("fin").groupName("finance").permission("drwxr-x---").build();
        folder.setOzoneLocationChangeEvents(List.of(OzoneLocationChangeEvent.builder().actionType(FSActionType.CREATE).build()));
        OzoneLocationMasterClient locationMaster = mock(OzoneLocationMasterClient.class);
        // The location master lists the ids to apply, 11, 12 and 13, and each master mock resolves
        // its own ids to the objects above.
        when(locationMaster.getOzoneResourcesWithAction(CLUSTER)).thenReturn(OzoneResources.builder()
                .volumeNamespaceIds(List.of(11L)).bucketNamespaceIds(List.of(12L)).ozoneLocationIds(List.of(13L)).build());
        when(locationMaster.getOzoneLocations(List.of(13L))).thenReturn(List.of(folder));
        // The real agent services are wired to the mocks, so Ozone is changed for real while saves
        // and lookups go to the mocks.
        OzoneApplyStorageLayoutClusterCommand command = new OzoneApplyStorageLayoutClusterCommand(commandExecutorFactory,
                new VolumeNamespaceAgentService(service, volumes, volumeMaster, VolumeNamespaceFsProperties.builder().build()),
                new BucketNamespaceAgentService(service, buckets, bucketMaster, BucketNamespaceFsProperties.builder().build()),
                new OzoneLocationAgentService(service, locationMaster, bucketMaster, locations),
                volumeMaster, bucketMaster, locationMaster);
        ReflectionTestUtils.setField(command, "cmaRootDir", tmp.toString());

        // Execution id 9; no settings stub exists for it.
        command.performCommand(execution(9L));

        try (OzoneClient client = OzoneClientFactory.getRpcClient(new OzoneConfiguration(ozoneSite))) {
            // Read back through a new client to confirm the owner, the layout and the ACLs on the
            // manager.
            assertThat(client.getObjectStore().getVolume("finance").getOwner()).isEqualTo("fin");
            assertThat(client.getObjectStore().getVolume("finance").getBucket("ledger").getBucketLayout())
                    .isEqualTo(BucketLayout.FILE_SYSTEM_OPTIMIZED);
            // The ACL names on q1 must include both the folder's user, fin, and its group,
            // finance.
            assertThat(client.getObjectStore().getVolume("finance").getBucket("ledger").getFileStatus("q1").getKeyInfo().getAcls())
                    .extracting(OzoneAcl::getName).contains("fin", "finance");
        }
        // The exact success message for the volume must be sent once with SUB_COMMAND_COMPLETED.
        verify(commandExecutor).updateClusterCommand("Volume 'finance' created successfully.%n".formatted(),
                ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
    }

    @Test
    void aSnapshotWithoutCreatorOrTimeStillCarriesItsChangeEventsAndBucket() {
        // A snapshot with no creator and no creation time: id 5, bucket 7 and one CREATE event
        // with id 9, mapped without any Ozone call.
        SnapshotInfo info = OzoneLocationMapper.targetBaseSnapshotInfos(List.of(OzoneSnapshot.builder().id(5L).name("s1")
                .snapshottableBucketNamespaceId(7L)
                .snapshotChangeEvents(List.of(SnapshotChangeEvent.builder().id(9L).actionType(FSActionType.CREATE).build()))
                .build())).get(0);

        // The event id 9 is carried over as the action id.
        assertThat(info.getSnapshotActionsList()).extracting(FsAction::getActionId).containsExactly(9L);
        // The snapshottable bucket namespace id 7 becomes the snapshottable storage id.
        assertThat(info.getSnapshottableInfoDetail().getSnapshottableStorageId()).isEqualTo(7L);
    }
}
