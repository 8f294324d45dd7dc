package com.wellerix.migration.cma.agent.core.cde;

import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyAtEnd;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.Empty;
import com.wellerix.cdp.standin.ControlPlaneStandIn;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master_agent.v1.CdeGitFileLinkServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeGitFileLinksRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The CDE scan of a CDE cluster's environment as the agent runs it: the control plane (its stand-in) lists the
 * environment's CDE services and their virtual clusters, the ready services are sent to the master. The virtual
 * cluster's Airflow jobs sit behind the gateway token URL https://&lt;host&gt;/... (port 443 only), which no test
 * reaches, so the virtual cluster is reported as skipped.
 */
class ScanCdeCommandTest {

    /**
     * Holds both the source-data path and cmaHome, so anything the command writes stays inside the
     * test's folder.
     */
    @TempDir
    Path tmp;

    @Test
    void sendsTheReadyCdeServicesOfTheClustersEnvironmentToTheMaster() throws Exception {
        ControlPlaneStandIn controlPlane = new ControlPlaneStandIn(0, null, Map.of());
        ObjectNode state = controlPlane.getState();
        // svc-1 is ready and in env1, the cluster's environment, so it is the one service expected
        // at the master.
        state.withArray("deServices").addObject().put("clusterId", "svc-1").put("name", "cde-prod")
                .put("status", "ClusterCreationCompleted").put("environmentName", "env1");
        // svc-2 is in the same environment but has a deleted status, so the scan must leave it
        // out.
        state.withArray("deServices").addObject().put("clusterId", "svc-2").put("name", "cde-old")
                .put("status", "ClusterDeleted").put("environmentName", "env1");
        // svc-3 is ready but in env2, so the environment filter must drop it.
        state.withArray("deServices").addObject().put("clusterId", "svc-3").put("name", "cde-other")
                .put("status", "ClusterCreationCompleted").put("environmentName", "env2");
        // The virtual cluster's API URL is https on localhost with no port, which nothing in the
        // test serves. Its jobs therefore cannot be read, and the virtual cluster ends up reported
        // as SKIPPED.
        state.withArray("deVcs").addObject().put("clusterId", "svc-1").put("vcId", "vc-1").put("vcName", "etl")
                .put("status", "AppInstalled").put("vcApiUrl", "https://localhost/dex/api/v1");
        controlPlane.start();

        // It is copy-on-write because the server's observer adds to it from the gRPC side, while
        // the test reads it after the run.
        List<SaveCdeScanResultsRequest> saved = new CopyOnWriteArrayList<>();
        String name = InProcessServerBuilder.generateName();
        Server master = InProcessServerBuilder.forName(name)
                .addService(new CdeServiceGrpc.CdeServiceImplBase() {
                    @Override
                    public StreamObserver<SaveCdeScanResultsRequest> saveCdeScanResults(StreamObserver<SaveCdeScanResultsResponse> response) {
                        // Collects each request of the client stream and sends a single default
                        // reply when the agent completes.
                        return replyAtEnd(response, saved::add, SaveCdeScanResultsResponse.getDefaultInstance());
                    }
                })
                .addService(new CdeGitFileLinkServiceGrpc.CdeGitFileLinkServiceImplBase() {
                    @Override
                    public void saveCdeGitFileLinks(SaveCdeGitFileLinksRequest request, StreamObserver<Empty> response) {
                        // Git file links are acknowledged but not checked.
                        response.onNext(Empty.getDefaultInstance());
                        response.onCompleted();
                    }
                })
                .build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        // Mocked so the log lines the command appends can be verified after it ends.
        ClusterCommandExecutionService executions = mock(ClusterCommandExecutionService.class);
        try {
            ClusterProperties properties = new ClusterProperties("c1", "7.1.9", null,
                    new ClusterProperties.CloudProperties("NONE", null, new ClusterProperties.ControlProperties(
                            "http://localhost:" + controlPlane.getPort(), "access-key", "private-key", "admin", "admin"), null),
                    null, null);
            ScanProperties scanProperties = new ScanProperties();
            ClusterProvider clusters = mock(ClusterProvider.class);
            // The cluster the execution names (server 1, cde-1) lies in env1, which decides which
            // services count.
            when(clusters.getCluster(1L, "cde-1")).thenReturn(Cluster.builder().serverId(1L).clusterId("cde-1").environmentName("env1").build());
            ApplicationProperties applicationProperties = new ApplicationProperties();
            // Java does not expand ${...} inside a string literal, so the placeholders reach the
            // properties as written, under the temp folder.
            applicationProperties.getAnsible().getSourceData().setPath(tmp + "/sources/${sourceId}/${sourceCommandExecutionId}");
            ScanCdeCommand command = new ScanCdeCommand(
                    new CdeDiscoveryService(new DefaultCpClient(), properties, new AirflowClient(scanProperties), scanProperties),
                    new CdeMasterClient(CdeServiceGrpc.newStub(channel), CdeServiceGrpc.newBlockingStub(channel)),
                    new CdeGitFileLinkMasterClient(CdeGitFileLinkServiceGrpc.newBlockingStub(channel)), clusters, executions, applicationProperties);
            // cmaHome is not a constructor argument, so it is set by reflection to the temp
            // folder.
            ReflectionTestUtils.setField(command, "cmaHome", tmp.toString());

            // The command runs as execution 9 on managed cluster (1, cde-1) and is expected to
            // return null.
            assertThat(command.performCommand(ClusterCommandExecution.builder().id(9L)
                    .managedClusterId(new ManagedClusterPK(1L, "cde-1")).build())).isNull();
        } finally {
            channel.shutdownNow();
            master.shutdownNow();
            controlPlane.stop();
        }

        // Only requests carrying scan metadata are checked, and there must be exactly one of them;
        // any other requests in saved are ignored.
        assertThat(saved).filteredOn(SaveCdeScanResultsRequest::hasScanMetadata).singleElement().satisfies(request -> {
            assertThat(request.getScanMetadata().getCdeServicesList())
                    .extracting(CdeServiceMessage::getServiceId, CdeServiceMessage::getName, CdeServiceMessage::getEnvironmentName)
                    .containsExactly(tuple("svc-1", "cde-prod", "env1"));
            // The skipped virtual cluster must not be sent.
            assertThat(request.getScanMetadata().getCdeVirtualClustersList()).isEmpty();
        });
        // The skip must be written to the log of execution 9, with null as the third argument.
        verify(executions).appendLogContents(eq(9L), contains("VC: etl - SKIPPED"), isNull());
    }
}
