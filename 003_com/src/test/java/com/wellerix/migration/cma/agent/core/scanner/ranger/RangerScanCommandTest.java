package com.wellerix.migration.cma.agent.core.scanner.ranger;

import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyAtEnd;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.migration.cma.agent.core.ClusterManagerWithService;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master_agent.v1.Policy;
import com.wellerix.migration.cma.master_agent.v1.PolicyScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse;
import com.wellerix.stubs.rangerrest.RangerStandIn;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Ranger policy scan as the master starts it on the agent: Ranger Admin is found through the cluster manager
 * (stubs/cm-server: the RANGER_ADMIN host and the HTTP port setting), read through its REST API
 * (stubs/ranger-rest), and its services, policies and principals go to the master's policy scan service.
 */
class RangerScanCommandTest {

    /**
     * Holds the Ranger state file, the cluster manager's files, the agent home and the cluster
     * data path.
     */
    @TempDir
    Path tmp;

    @Test
    void sendsTheServicesPoliciesAndPrincipalsOfRangerAdminToTheMaster() throws Exception {
        // Two services but only one policy, which belongs to cm_hdfs, so cm_hive yields zero
        // policies and produces the WARNING line checked at the end.
        Path state = Files.writeString(tmp.resolve("ranger.json"), """
                {"services": [{"name": "cm_hdfs", "type": "hdfs"}, {"name": "cm_hive", "type": "hive"}],
                 "policies": [{"name": "all - path", "service": "cm_hdfs", "isEnabled": true,
                               "resources": {"path": {"values": ["/data"], "isRecursive": true}},
                               "policyItems": [{"users": ["etl"], "accesses": [{"type": "read", "isAllowed": true}]}]}],
                 "users": [{"name": "etl"}, {"name": "admin"}], "groups": [{"name": "analysts"}], "roles": [{"name": "auditor"}]}
                """);
        RangerStandIn ranger = new RangerStandIn(state);
        int rangerPort = ranger.start(0, null, null);

        // Written from gRPC callbacks and read by the test thread afterwards.
        List<SavePoliciesRequest> received = new CopyOnWriteArrayList<>();
        // A generated name keeps this in-process server apart from any other one in the same JVM.
        String name = InProcessServerBuilder.generateName();
        Server master = InProcessServerBuilder.forName(name)
                .addService(new PolicyScanServiceGrpc.PolicyScanServiceImplBase() {
                    @Override
                    public StreamObserver<SavePoliciesRequest> savePolicies(StreamObserver<SavePoliciesResponse> response) {
                        // Each streamed request is added to received, and the reply's saved count
                        // of 1 is what the final "Successfully saved 1" log line shows.
                        return replyAtEnd(response, received::add, SavePoliciesResponse.newBuilder().setSavedPolicyCount(1).build());
                    }
                })
                .build().start();
        // Connects to the in-process server by the same name.
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        List<String> log = new CopyOnWriteArrayList<>();
        try (ClusterManagerWithService cm = new ClusterManagerWithService(tmp, "RANGER", "RANGER_ADMIN",
                "{\"name\": \"ranger_service_http_port\", \"value\": \"%d\"}".formatted(rangerPort))) {
            ClusterProvider clusters = mock(ClusterProvider.class);
            // Stubbed for server 1 and cluster "c1", the same key the execution carries below.
            when(clusters.getCluster(1L, "c1")).thenReturn(cm.cluster());
            ClusterCommandExecutionProvider executions = mock(ClusterCommandExecutionProvider.class);
            // Captures only appends whose third argument is "". Argument 1 is the log text, which
            // ends with a line separator, so the checks below use formatted() to build it.
            doAnswer(call -> log.add(call.getArgument(1))).when(executions).appendLogContents(anyLong(), any(), eq(""));
            ApplicationProperties properties = new ApplicationProperties();
            properties.setHome(tmp.toString());
            // Puts the cluster data path under tmp, keeping the ${sourceId} placeholder as
            // written.
            properties.getCluster().getData().setPath(tmp.resolve("clusters/${sourceId}").toString());
            ObjectMapper objectMapper = new ObjectMapper();
            RangerScannerProperties scannerProperties = new RangerScannerProperties(null, false, 5_000, 5_000);
            // The master client and the command share one ObjectMapper and one
            // RangerScannerProperties instance.
            RangerScanCommand command = new RangerScanCommand(
                    new RangerPolicyMasterClient(PolicyScanServiceGrpc.newStub(channel), objectMapper, scannerProperties),
                    executions, properties, clusters, mock(KerberosConfigProvider.class), new DefaultCmClient(),
                    objectMapper, scannerProperties);

            // Execution 3 on managed cluster (1, "c1"), which matches the stub above.
            command.performCommand(ClusterCommandExecution.builder().id(3L).managedClusterId(new ManagedClusterPK(1L, "c1")).build());
        } finally {
            channel.shutdownNow();
            master.shutdownNow();
            ranger.stop();
        }

        // Exactly one request, so all services, policies and principals travel in that one
        // message.
        assertThat(received).hasSize(1);
        SavePoliciesRequest request = received.get(0);
        assertThat(request.getManagedClusterId().getClusterId()).isEqualTo("c1");
        assertThat(request.getServiceDefinitionsList()).extracting(d -> d.getServiceName()).containsExactly("cm_hdfs", "cm_hive");
        assertThat(request.getPoliciesList()).extracting(p -> p.getPolicyDetail().getPolicyName()).containsExactly("all - path");
        Policy policy = request.getPoliciesList().get(0);
        // The policy JSON names only its service, cm_hdfs, so the type "hdfs" has to come from the
        // matching service entry.
        assertThat(policy.getPolicyDetail().getServiceType()).isEqualTo("hdfs");
        assertThat(policy.getResourcesList()).singleElement()
                .satisfies(resource -> assertThat(resource.getValuesList()).containsExactly("/data"));
        // Names keep the order of the state file.
        assertThat(request.getUserNamesList()).containsExactly("etl", "admin");
        assertThat(request.getGroupNamesList()).containsExactly("analysts");
        assertThat(request.getRoleNamesList()).containsExactly("auditor");
        // The warning line is matched by prefix only, so anything after "returned 0 policies" may
        // vary.
        assertThat(log).contains("Found 2 Ranger services%n".formatted())
                .anyMatch(line -> line.startsWith("WARNING: 1 out of 2 Ranger services returned 0 policies"))
                .contains("Successfully saved 1 Ranger policies from 2 services via gRPC%n".formatted());
    }
}
