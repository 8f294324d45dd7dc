/*
 * Starts one in-process gRPC server per test that hosts the master's id-generator, variable and
 * extension-data services, and drives the agent's client classes against it over an in-process
 * channel. The id service is backed by a mocked repository that keeps generators in the sequences
 * map, so a name's sequence carries over from one call to the next within a test. The
 * extension-data service gets a single in-line handler that appends each record to handled. The
 * rejection test builds its own server, whose upload answers with success false once the client
 * completes, and expects the client's call to throw with that message.
 */
package com.wellerix.migration.cma.agent.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.core.commons.id_generator.IdGeneratorMasterClient;
import com.wellerix.migration.cma.agent.core.vars.VariableMasterClient;
import com.wellerix.migration.cma.agent.extension.data.ExtensionDataMasterClient;
import com.wellerix.migration.cma.extensions.spi.data.ExtensionDataHandler;
import com.wellerix.migration.cma.master.commons.domain.IdGenerator;
import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;
import com.wellerix.migration.cma.master.commons.vars.ExpressionVarContextProvider;
import com.wellerix.migration.cma.master.commons.vars.KeyValueVarContext;
import com.wellerix.migration.cma.master.grpc.commons.id_generator.IdGeneratorMasterService;
import com.wellerix.migration.cma.master.grpc.commons.id_generator.IdGeneratorRepository;
import com.wellerix.migration.cma.master.grpc.commons.id_generator.IdGeneratorService;
import com.wellerix.migration.cma.master.grpc.extensions.ExtensionDataMasterService;
import com.wellerix.migration.cma.master.grpc.vars.VariableMasterService;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataRequest;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataResponse;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.IdGeneratorServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.VariableServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent's variable, id-generator and extension-data calls against the master's own gRPC services (in process):
 * variables arrive with their types, ids are the master's sequence per name, and extension records reach the
 * master's handler for their extension and entity type, and an upload the master rejects fails.
 */
class MasterCallsTest {

    /**
     * Stands in for the master's id-generator table, keyed by generator name:
     * findIdGeneratorByName reads from it and saveAndFlush writes into it. JUnit creates a new
     * instance per test by default, so each test starts with an empty map.
     */
    private final Map<String, IdGenerator> sequences = new HashMap<>();
    /**
     * Holds the records the handler has received, in arrival order. It is a copy-on-write list
     * because the handler runs on the server side of the call, while the test thread reads the
     * list afterwards.
     */
    private final List<Map<String, String>> handled = new CopyOnWriteArrayList<>();
    /**
     * Both are set in start and shut down in stop; the channel reaches this server through the
     * generated in-process name.
     */
    private Server master;
    private ManagedChannel channel;

    @BeforeEach
    void start() throws Exception {
        IdGeneratorRepository repository = mock(IdGeneratorRepository.class);
        // A name with no entry gives an empty Optional, and the id service then starts a new
        // sequence for it; a later request finds the generator that saveAndFlush stored. The
        // expected 1, 2, 1 below rests on this.
        when(repository.findIdGeneratorByName(anyString())).thenAnswer(call -> Optional.ofNullable(sequences.get(call.<String>getArgument(0))));
        // Saving puts the passed generator back under its name and returns it, so the next lookup
        // sees the advanced value.
        when(repository.saveAndFlush(any())).thenAnswer(call -> {
            IdGenerator generator = call.getArgument(0);
            sequences.put(generator.getName(), generator);
            return generator;
        });
        ExpressionVarContextProvider variables = mock(ExpressionVarContextProvider.class);
        // A LinkedHashMap is used because Map.of rejects null values, and the context must carry
        // the null entry unset. The values cover a string, an integer, a boolean, a list and null,
        // so that the transport of each type is checked.
        Map<String, Object> clusterVars = new LinkedHashMap<>();
        clusterVars.put("name", "Cluster 1");
        clusterVars.put("port", 8020);
        clusterVars.put("secure", true);
        clusterVars.put("services", List.of("HDFS", "HIVE"));
        clusterVars.put("unset", null);
        // The anonymous subclass fixes the context's variable name to source, the name the client
        // asks for and the test expects back.
        List<ExpressionVarContext<?>> contexts = List.of(new KeyValueVarContext(clusterVars) {
            @Override
            public String getVarName() {
                return "source";
            }
        });
        // The stub answers only for server 5 with the list [source]; any other arguments get
        // Mockito's default for a List return, which is an empty list.
        when(variables.getExpressionVarContexts(5L, List.of("source"))).thenReturn(contexts);
        // This is the only handler the extension-data service gets. It claims extension vault and
        // entity type secret, the pair the client test sends, and it records every record it
        // receives.
        ExtensionDataHandler handler = new ExtensionDataHandler() {
            @Override
            public String getExtensionId() {
                return "vault";
            }

            @Override
            public Set<String> getSupportedEntityTypes() {
                return Set.of("secret");
            }

            @Override
            public void handleRecord(String entityType, Map<String, String> record) {
                handled.add(record);
            }
        };

        // A freshly generated name per test keeps the servers of different tests apart in the
        // in-process registry.
        String name = InProcessServerBuilder.generateName();
        master = InProcessServerBuilder.forName(name)
                .addService(new IdGeneratorMasterService(new IdGeneratorService(repository)))
                .addService(new VariableMasterService(variables))
                .addService(new ExtensionDataMasterService(List.of(handler)))
                .build().start();
        channel = InProcessChannelBuilder.forName(name).build();
    }

    @AfterEach
    void stop() {
        // shutdownNow cancels any call that is still open instead of waiting, so a hung stream
        // cannot hold up the next test.
        channel.shutdownNow();
        master.shutdownNow();
    }

    @Test
    void idsAreTheMastersSequencePerName() {
        // With the blocking stub, nextId returns only after the master answers, so the three calls
        // below run one after another.
        IdGeneratorMasterClient ids = new IdGeneratorMasterClient(IdGeneratorServiceGrpc.newBlockingStub(channel));

        // hdfs_location gets 1 and then 2 from its stored generator, while hive_table, a name not
        // yet in sequences, starts again at 1.
        assertThat(List.of(ids.nextId("hdfs_location"), ids.nextId("hdfs_location"), ids.nextId("hive_table")))
                .containsExactly(1L, 2L, 1L);
    }

    @Test
    void variablesArriveWithTheirTypes() {
        // The request goes through the master's VariableMasterService, which asks the mocked
        // provider for server 5 and [source].
        List<ExpressionVarContext<?>> contexts = new VariableMasterClient(VariableServiceGrpc.newBlockingStub(channel))
                .getExpressionVariableContexts(5L, List.of("source"));

        assertThat(contexts).singleElement().satisfies(context -> {
            assertThat(context.getVarName()).isEqualTo("source");
            // The context is copied into a plain HashMap so the map assertions see its entries.
            // Because equals is used, port must come back as the Integer 8020 and services as a
            // List.
            assertThat(new HashMap<String, Object>(context)).containsEntry("name", "Cluster 1").containsEntry("port", 8020)
                    .containsEntry("secure", true).containsEntry("services", List.of("HDFS", "HIVE"))
                    .containsEntry("unset", null);
        });
    }

    @Test
    void extensionRecordsReachTheMastersHandler() {
        // The async stub is needed because the upload is a client stream. The assertion on the
        // next line reads handled at once, so it holds only if sendRecords waits for the master's
        // reply.
        new ExtensionDataMasterClient(ExtensionDataServiceGrpc.newStub(channel))
                .sendRecords("vault", "secret", List.of(Map.of("path", "kv/db", "version", "3"), Map.of("path", "kv/app")));

        // containsExactly also checks order, so the records must reach the handler in the order
        // they were sent.
        assertThat(handled).containsExactly(Map.of("path", "kv/db", "version", "3"), Map.of("path", "kv/app"));
    }

    @Test
    void anUploadTheMasterRejectsFails() throws Exception {
        // A separate server under its own name, holding only a hand-written extension-data
        // service, so the rejection leaves the shared master untouched.
        String name = InProcessServerBuilder.generateName();
        Server rejecting = InProcessServerBuilder.forName(name).addService(new ExtensionDataServiceGrpc.ExtensionDataServiceImplBase() {
            @Override
            public StreamObserver<ExtensionDataRequest> uploadExtensionData(StreamObserver<ExtensionDataResponse> response) {
                return new StreamObserver<>() {
                    // Requests are dropped here; only the final reply matters.
                    @Override
                    public void onNext(ExtensionDataRequest request) {
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onCompleted() {
                        // The reply is sent only after the client half-closes. It reports failure
                        // with a message the client is expected to carry into its exception.
                        response.onNext(ExtensionDataResponse.newBuilder().setSuccess(false).setErrorMessage("store is full").build());
                        response.onCompleted();
                    }
                };
            }
        }).build().start();
        ManagedChannel rejectingChannel = InProcessChannelBuilder.forName(name).build();
        try {
            // The error message from the reply must appear in the message of the thrown exception.
            assertThatThrownBy(() -> new ExtensionDataMasterClient(ExtensionDataServiceGrpc.newStub(rejectingChannel))
                    .sendRecords("vault", "secret", List.of(Map.of("path", "kv/db"))))
                    .hasMessageContaining("store is full");
        } finally {
            // These are shut down in finally so that a failed assertion still releases the extra
            // server and channel.
            rejectingChannel.shutdownNow();
            rejecting.shutdownNow();
        }
    }
}
