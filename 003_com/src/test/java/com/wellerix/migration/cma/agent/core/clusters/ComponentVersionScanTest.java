/*
 * Boots the full agent as a Spring application against a stubbed cluster manager and an in-process
 * master, then hands it a command the way the master would. It waits for the result to reach a
 * master-side service. startClusterManager loads a one-cluster model into the stub and copies the
 * shipped Ansible folder under a temp cma.home. startAgent starts the master services, runs the
 * agent, loads its reference data, registers the cluster and sends the command. Each test first
 * puts the files its playbook reads in place, then waits up to sixty seconds on a
 * CompletableFuture that the master-side code completes.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.AgentApplication;
import com.wellerix.migration.cma.agent.core.commands.CommandExecutorService;
import com.wellerix.migration.cma.agent.core.servers.ClusterRegistrator;
import com.wellerix.migration.cma.agent.core.servers.ClusterServerService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeClassService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.master.core.instances.CmaInstanceService;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.master.grpc.clusters.SaveComponentVersionScanObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ScanResultMasterService;
import com.wellerix.migration.cma.master_agent.v1.ClusterServerServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.Command;
import com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdRequest;
import com.wellerix.migration.cma.master_agent.v1.GetNextIdResponse;
import com.wellerix.migration.cma.master_agent.v1.IdGeneratorServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse;
import com.wellerix.stubs.cmserver.CmServer;

import io.grpc.BindableService;
import io.grpc.Server;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.Mockito;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The component version scan the master sends when a cluster registers (as CDP_PVC_BASE, from the version it is
 * given), run by the agent as it runs it: the command
 * definition (ANSIBLE), the Ansible sandbox with the agent's shipped playbook (Debian's ansible-playbook on localhost)
 * reading the activated parcel's manifest, and the upload of components.json to the master's component-versions
 * endpoint; the same way, a scan that runs a scan tool of cma.home/cma-tools, up to the master's scan service.
 */
class ComponentVersionScanTest {

    /**
     * Holds the cluster-manager model, cma.home, the parcels and the master's report folder, so
     * nothing lands outside the test.
     */
    @TempDir
    Path tmp;

    /**
     * These fields are shared by the set-up, startAgent and stop.
     */
    private CmServer cm;
    private String cmUrl;
    private Path home;
    private Server master;
    private ConfigurableApplicationContext agent;

    @BeforeEach
    void startClusterManager() throws Exception {
        // the cluster manager with the cluster the agent runs next to
        Path model = Files.writeString(tmp.resolve("cm-model.json"), """
                {"apiVersion": "v44", "users": [{"name": "admin", "password": "admin"}],
                 "hosts": [{"hostId": "h1", "hostname": "localhost", "ipAddress": "127.0.0.1"}],
                 "kerberos": {"kerberosRealm": "EXAMPLE.COM", "kdcHost": "localhost"},
                 "clusters": [{"name": "c1", "fullVersion": "7.1.9", "kerberized": true,
                   "parcels": [{"product": "CDH", "version": "7.1.9-1.cdh7.1.9.p0.44702451", "stage": "ACTIVATED"}],
                   "services": [{"name": "zookeeper", "type": "ZOOKEEPER", "config": {"items": [
                                   {"name": "process_username", "value": "zookeeper"},
                                   {"name": "kerberos_princ_name", "value": "zookeeper"}]},
                                 "roles": [{"name": "zk-1", "type": "SERVER", "hostRef": {"hostId": "h1"}}]}]}]}
                """);
        // The stub serves the model read from the file. start(0) returns the port it bound, and
        // that port forms cmUrl for the agent.
        cm = new CmServer(CmServer.loadModel(model.toFile()));
        cmUrl = "http://localhost:" + cm.start(0);
        // the agent's Ansible folder as installed under cma.home
        home = Files.createDirectories(tmp.resolve("home"));
        // copyDirectoryToDirectory copies the cma-ansible folder itself, not only its contents, so
        // the playbooks end up at home/cma-ansible, where the test later edits them.
        FileUtils.copyDirectoryToDirectory(Path.of("src/main/resources/cma-ansible").toFile(), home.toFile());
    }

    @AfterEach
    void stop() {
        // agent and master stay null when a test fails before startAgent sets them, so both are
        // checked before closing.
        if (agent != null) {
            agent.close();
        }
        if (master != null) {
            master.shutdownNow();
        }
        // cm is always set in startClusterManager, so no null check is needed for it.
        cm.stop();
    }

    @Test
    void aRegisteredClustersComponentVersionsReachTheMaster() throws Exception {
        // the activated parcel on this host
        Path parcel = Files.createDirectories(tmp.resolve("parcels/CDH-7.1.9-1.cdh7.1.9.p0.44702451/meta"));
        // The manifest the playbook reads lists two components, and the master must receive them
        // in this order.
        Files.writeString(parcel.resolve("parcel.json"), """
                {"components": [{"name": "hadoop", "version": "3.1.1.7.1.9.0-387", "pkg_version": "3.1.1"},
                                {"name": "zookeeper", "version": "3.5.5.7.1.9.0-387", "pkg_version": "3.5.5"}]}
                """);
        // Points parcels/CDH at the versioned parcel folder, so the manifest can also be reached
        // at parcels/CDH/meta/parcel.json.
        Files.createSymbolicLink(tmp.resolve("parcels/CDH"), parcel.getParent());
        // Overwrites group_vars/all.yml in the copied folder so that the playbook's parcels_dir is
        // the temp parcels folder.
        Files.writeString(home.resolve("cma-ansible/commands/inventories/group_vars/all.yml"), "parcels_dir: " + tmp.resolve("parcels"));

        // the master end: its own observer of the component-versions upload
        CompletableFuture<ComponentVersions> received = new CompletableFuture<>();
        // The master's cluster store is mocked; the second argument of updateComponentVersion is
        // what the test reads.
        ClusterProvider masterClusters = mock(ClusterProvider.class);
        // Completing the future there hands the parsed versions to the test thread, which waits on
        // it below.
        Mockito.doAnswer(call -> received.complete(call.getArgument(1))).when(masterClusters).updateComponentVersion(Mockito.any(), Mockito.any());
        ClusterCommandExecutionProvider masterExecutions = masterExecutions();
        // The master's own SaveComponentVersionScanObserver receives the upload, so its parsing is
        // covered as well.
        startAgent("COMPONENT_VERSION_SCAN", new ManagedClusterServiceGrpc.ManagedClusterServiceImplBase() {
            @Override
            public StreamObserver<SaveComponentVersionRequest> saveComponentVersions(StreamObserver<SaveComponentVersionResponse> response) {
                return new SaveComponentVersionScanObserver(response, masterExecutions, masterClusters);
            }
        });

        // Waits up to sixty seconds for the playbook run and the upload; the components must come
        // back in manifest order.
        assertThat(received.get(60, TimeUnit.SECONDS).getComponents())
                .extracting(ComponentVersions.ComponentVersion::getName, ComponentVersions.ComponentVersion::getVersion)
                .containsExactly(tuple("hadoop", "3.1.1.7.1.9.0-387"), tuple("zookeeper", "3.5.5.7.1.9.0-387"));
        // the registered Kerberized cluster's krb5.conf permits no weak encryption types
        assertThat(home.resolve("data/clusters/1_c1/krb5.conf")).content()
                .contains("allow_weak_crypto = false").doesNotContain("des-cbc", "arcfour");
    }

    /**
     * A scan of a scan tool (here HIVE_SRE_SCAN): the playbook runs the Hive SRE stand-in of cma.home/cma-tools on the
     * agent's cluster model, and its reports with their descriptions reach the master's importer.
     */
    @Test
    void aScanToolsReportsReachTheMastersImporter() throws Exception {
        // Copies the built scan tools from a sibling module's target folder into
        // cma.home/cma-tools, so that module has to be built before this test runs.
        FileUtils.copyDirectory(Path.of("../stubs/scan-tools/target/cma-tools").toFile(), home.resolve("cma-tools").toFile());
        // For c1, the model has one partition holding a 100-byte file and one empty partition,
        // day=2. This yields one small-file row and one empty dataset in the reports.
        Files.writeString(home.resolve("cma-tools/scan-model.json"), """
                {"c1": {"hdfs": {"/w/orders/day=1/part-0": 100, "/w/orders/day=2/": 0},
                        "hive": [{"db": "sales", "table": "orders", "location": "/w/orders", "partitionKey": "day"}]}}
                """);

        // the master end: its scan service, with a Hive SRE importer that reads the unpacked reports
        Path reportDir = tmp.resolve("master-report");
        // Completed with the text of both reports once the importer runs.
        CompletableFuture<String> imported = new CompletableFuture<>();
        // The importer claims the HIVE_SRE type and names reportDir as its report folder.
        SourceClusterScanResultImporter importer = mock(SourceClusterScanResultImporter.class);
        when(importer.getType()).thenReturn(ScanRoleType.HIVE_SRE);
        when(importer.getReportDirPath(Mockito.any())).thenReturn(reportDir.toString());
        // On import it reads the two report files and completes the future with their text joined
        // together, so the test sees what had arrived by that moment.
        Mockito.doAnswer(call -> imported.complete(Files.readString(reportDir.resolve("small_files.csv"))
                + Files.readString(reportDir.resolve("empty_datasets.md")))).when(importer).importResult(Mockito.any());
        // ScanResultMasterService receives its importers from this context, which returns the mock
        // as the only SourceClusterScanResultImporter bean.
        ApplicationContext masterContext = mock(ApplicationContext.class);
        when(masterContext.getBeansOfType(SourceClusterScanResultImporter.class)).thenReturn(Map.of("sre", importer));
        startAgent("HIVE_SRE_SCAN", new ScanResultMasterService(masterContext, masterExecutions()));

        // The day=1 partition has one file of 100 bytes, so its dir_count and file_count are 1 and
        // avg_size is 100 / 1 = 100.0. The empty-datasets report counts one folder without a file.
        assertThat(imported.get(60, TimeUnit.SECONDS)).isEqualTo("""
                db_name,tbl_name,partition,path,dir_count,file_count,total_size,avg_size
                sales,orders,day=1,/w/orders/day=1,1,1,100,100.0
                # Empty datasets

                Tables and partitions whose folders hold no file. Found: 1.
                """);
    }

    /**
     * Any execution id is answered with an execution of that id on cluster (1, c1), the cluster
     * the agent registers as server 1.
     */
    private static ClusterCommandExecutionProvider masterExecutions() {
        ClusterCommandExecutionProvider masterExecutions = mock(ClusterCommandExecutionProvider.class);
        when(masterExecutions.getCommandExecution(anyLong())).thenAnswer(call -> ClusterCommandExecution.builder()
                .id(call.getArgument(0)).managedClusterId(new ManagedClusterPK(1L, "c1")).build());
        return masterExecutions;
    }

    /**
     * Starts the master end (server and id services plus the given one, in process) and the agent, which registers
     * its cluster; then sends the command as the master does over the command stream.
     */
    private void startAgent(String commandType, BindableService masterService) throws Exception {
        // Ids handed out start at 101, because incrementAndGet adds one before returning.
        AtomicLong ids = new AtomicLong(100);
        String masterName = InProcessServerBuilder.generateName();
        master = InProcessServerBuilder.forName(masterName)
                .addService(new ClusterServerServiceGrpc.ClusterServerServiceImplBase() {
                    @Override
                    public void generateServerId(GenerateServerIdRequest request, StreamObserver<GenerateServerIdResponse> response) {
                        // Every registration is given server id 1, the id the rest of the test
                        // uses for cluster (1, c1).
                        response.onNext(GenerateServerIdResponse.newBuilder().setServerId(1L).build());
                        response.onCompleted();
                    }
                })
                .addService(new IdGeneratorServiceGrpc.IdGeneratorServiceImplBase() {
                    @Override
                    public void getNextId(GetNextIdRequest request, StreamObserver<GetNextIdResponse> response) {
                        // Each request gets the next value of the shared counter, whatever name it
                        // asks for.
                        response.onNext(GetNextIdResponse.newBuilder().setNextId(ids.incrementAndGet()).build());
                        response.onCompleted();
                    }
                })
                .addService(masterService)
                .build().start();

        // Runs the agent on port 0, with a separate in-memory H2 database per command type and
        // gRPC auth turned off. The master address is the in-process name, and the stub's URL and
        // admin credentials serve cluster c1.
        agent = new SpringApplicationBuilder(AgentApplication.class).run(
                "--test-instance=true", "--server.port=0", "--cma.home=" + home,
                "--spring.datasource.url=jdbc:h2:mem:" + commandType, "--cma.internal-keystore.password=secret",
                "--cma.grpc.auth.enabled=false", "--grpc.client.cma-master.address=in-process:" + masterName,
                "--cma.agent.cluster.name=c1", "--cma.agent.cluster.cm.servers=" + cmUrl,
                "--cma.agent.cluster.cm.username=admin", "--cma.agent.cluster.cm.password=admin",
                "--CMA_AGENT_CLUSTER_VERSION=CDH 7.1.9");
        // The reference data is loaded by hand: type classes, then types, then commands, then the
        // initial instance.
        agent.getBean(ClusterTypeClassService.class).loadClusterTypeClasses();
        agent.getBean(ClusterTypeService.class).loadClusterTypes();
        agent.getBean(ClusterCommandService.class).loadCommands();
        agent.getBean(CmaInstanceService.class).createInitialInstance();
        // Registration asks the master for a server id and gets 1.
        agent.getBean(ClusterRegistrator.class).register();
        // From the version CDH 7.1.9 given above, the registered cluster is expected to be of
        // class CDP_PVC_BASE.
        assertThat(agent.getBean(ClusterServerService.class).getServer(1L).getClusterTypeClassId())
                .isEqualTo(ClusterTypeClassId.CDP_PVC_BASE);

        // The command runs as execution 7 of the given type on (1, c1). The test then waits on its
        // own future rather than on this call.
        agent.getBean(CommandExecutorService.class).startCommand(Command.newBuilder().setExecutionId(7L)
                .setCommandType(commandType)
                .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(1L).setClusterId("c1"))
                .build());
    }
}
