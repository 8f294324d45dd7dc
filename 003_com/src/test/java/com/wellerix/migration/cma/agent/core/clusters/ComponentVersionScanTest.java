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
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeClassService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.master.core.instances.CmaInstanceService;
import com.wellerix.migration.cma.master.grpc.clusters.SaveComponentVersionScanObserver;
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

import io.grpc.Server;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.Mockito;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The component version scan the master sends when a cluster registers (as CDP_PVC_BASE, from the version it is
 * given), run by the agent as it runs it: the command
 * definition (ANSIBLE), the Ansible sandbox with the agent's shipped playbook (Debian's ansible-playbook on localhost)
 * reading the activated parcel's manifest, and the upload of components.json to the master's component-versions
 * endpoint.
 */
class ComponentVersionScanTest {

    @TempDir
    Path tmp;

    @Test
    void aRegisteredClustersComponentVersionsReachTheMaster() throws Exception {
        // the cluster manager with the cluster the agent runs next to
        Path model = Files.writeString(tmp.resolve("cm-model.json"), """
                {"apiVersion": "v44", "users": [{"name": "admin", "password": "admin"}],
                 "hosts": [{"hostId": "h1", "hostname": "localhost", "ipAddress": "127.0.0.1"}],
                 "clusters": [{"name": "c1", "fullVersion": "7.1.9",
                   "parcels": [{"product": "CDH", "version": "7.1.9-1.cdh7.1.9.p0.44702451", "stage": "ACTIVATED"}],
                   "services": [{"name": "zookeeper", "type": "ZOOKEEPER", "config": {"items": [
                                   {"name": "process_username", "value": "zookeeper"},
                                   {"name": "kerberos_princ_name", "value": "zookeeper"}]},
                                 "roles": [{"name": "zk-1", "type": "SERVER", "hostRef": {"hostId": "h1"}}]}]}]}
                """);
        CmServer cm = new CmServer(CmServer.loadModel(model.toFile()));
        String cmUrl = "http://localhost:" + cm.start(0);

        // the activated parcel on this host, and the agent's Ansible folder as installed under cma.home
        Path parcel = Files.createDirectories(tmp.resolve("parcels/CDH-7.1.9-1.cdh7.1.9.p0.44702451/meta"));
        Files.writeString(parcel.resolve("parcel.json"), """
                {"components": [{"name": "hadoop", "version": "3.1.1.7.1.9.0-387", "pkg_version": "3.1.1"},
                                {"name": "zookeeper", "version": "3.5.5.7.1.9.0-387", "pkg_version": "3.5.5"}]}
                """);
        Files.createSymbolicLink(tmp.resolve("parcels/CDH"), parcel.getParent());
        Path home = Files.createDirectories(tmp.resolve("home"));
        FileUtils.copyDirectoryToDirectory(Path.of("src/main/resources/cma-ansible").toFile(), home.toFile());
        Files.writeString(home.resolve("cma-ansible/commands/inventories/group_vars/all.yml"), "parcels_dir: " + tmp.resolve("parcels"));

        // the master end: its own observer of the component-versions upload
        CompletableFuture<ComponentVersions> received = new CompletableFuture<>();
        ClusterProvider masterClusters = mock(ClusterProvider.class);
        Mockito.doAnswer(call -> received.complete(call.getArgument(1))).when(masterClusters).updateComponentVersion(Mockito.any(), Mockito.any());
        ClusterCommandExecutionProvider masterExecutions = mock(ClusterCommandExecutionProvider.class);
        when(masterExecutions.getCommandExecution(anyLong())).thenAnswer(call -> ClusterCommandExecution.builder()
                .id(call.getArgument(0)).managedClusterId(new ManagedClusterPK(1L, "c1")).build());
        AtomicLong ids = new AtomicLong(100);
        String masterName = InProcessServerBuilder.generateName();
        Server master = InProcessServerBuilder.forName(masterName)
                .addService(new ClusterServerServiceGrpc.ClusterServerServiceImplBase() {
                    @Override
                    public void generateServerId(GenerateServerIdRequest request, StreamObserver<GenerateServerIdResponse> response) {
                        response.onNext(GenerateServerIdResponse.newBuilder().setServerId(1L).build());
                        response.onCompleted();
                    }
                })
                .addService(new IdGeneratorServiceGrpc.IdGeneratorServiceImplBase() {
                    @Override
                    public void getNextId(GetNextIdRequest request, StreamObserver<GetNextIdResponse> response) {
                        response.onNext(GetNextIdResponse.newBuilder().setNextId(ids.incrementAndGet()).build());
                        response.onCompleted();
                    }
                })
                .addService(new ManagedClusterServiceGrpc.ManagedClusterServiceImplBase() {
                    @Override
                    public StreamObserver<SaveComponentVersionRequest> saveComponentVersions(StreamObserver<SaveComponentVersionResponse> response) {
                        return new SaveComponentVersionScanObserver(response, masterExecutions, masterClusters);
                    }
                })
                .build().start();

        ConfigurableApplicationContext agent = new SpringApplicationBuilder(AgentApplication.class).run(
                "--test-instance=true", "--server.port=0", "--cma.home=" + home,
                "--spring.datasource.url=jdbc:h2:mem:component-version-scan", "--cma.internal-keystore.password=secret",
                "--cma.grpc.auth.enabled=false", "--grpc.client.cma-master.address=in-process:" + masterName,
                "--cma.agent.cluster.name=c1", "--cma.agent.cluster.cm.servers=" + cmUrl,
                "--cma.agent.cluster.cm.username=admin", "--cma.agent.cluster.cm.password=admin",
                "--CMA_AGENT_CLUSTER_VERSION=CDH 7.1.9");
        try {
            agent.getBean(ClusterTypeClassService.class).loadClusterTypeClasses();
            agent.getBean(ClusterTypeService.class).loadClusterTypes();
            agent.getBean(ClusterCommandService.class).loadCommands();
            agent.getBean(CmaInstanceService.class).createInitialInstance();
            agent.getBean(ClusterRegistrator.class).register();
            assertThat(agent.getBean(ClusterServerService.class).getServer(1L).getClusterTypeClassId())
                    .isEqualTo(ClusterTypeClassId.CDP_PVC_BASE);

            // the command as the master sends it over the command stream
            agent.getBean(CommandExecutorService.class).startCommand(Command.newBuilder().setExecutionId(7L)
                    .setCommandType("COMPONENT_VERSION_SCAN")
                    .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(1L).setClusterId("c1"))
                    .build());

            assertThat(received.get(60, TimeUnit.SECONDS).getComponents())
                    .extracting(ComponentVersions.ComponentVersion::getName, ComponentVersions.ComponentVersion::getVersion)
                    .containsExactly(tuple("hadoop", "3.1.1.7.1.9.0-387"), tuple("zookeeper", "3.5.5.7.1.9.0-387"));
        } finally {
            agent.close();
            master.shutdownNow();
            cm.stop();
        }
    }
}
