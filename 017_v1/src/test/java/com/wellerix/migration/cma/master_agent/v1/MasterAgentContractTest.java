package com.wellerix.migration.cma.master_agent.v1;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;
import com.google.protobuf.Empty;
import com.google.protobuf.util.JsonFormat;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class MasterAgentContractTest {

    @Test
    void scanResultUploadStreamsMetadataChunksAndChecksumToTheMaster() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        List<ScanMetadata> metadata = new ArrayList<>();
        long[] checksum = new long[1];
        ScanServiceGrpc.ScanServiceImplBase master = new ScanServiceGrpc.ScanServiceImplBase() {
            @Override
            public StreamObserver<UploadScanResultRequest> uploadScanResult(StreamObserver<UploadScanResultResponse> response) {
                return new StreamObserver<>() {
                    @Override
                    public void onNext(UploadScanResultRequest request) {
                        switch (request.getRequestCase()) {
                            case SCAN_METADATA -> metadata.add(request.getScanMetadata());
                            case DATA_CHUNK -> received.writeBytes(request.getDataChunk().getData().toByteArray());
                            case DATA_CHECKSUM -> checksum[0] = request.getDataChecksum().getChecksum();
                            default -> throw new IllegalStateException("empty request");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onCompleted() {
                        response.onNext(UploadScanResultResponse.getDefaultInstance());
                        response.onCompleted();
                    }
                };
            }
        };
        String name = InProcessServerBuilder.generateName();
        Server server = InProcessServerBuilder.forName(name).directExecutor().addService(master).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).directExecutor().build();
        try {
            byte[] file = "id,path\n1,/data/a\n2,/data/b\n".getBytes();
            CRC32 crc = new CRC32();
            crc.update(file);
            CompletableFuture<UploadScanResultResponse> done = new CompletableFuture<>();
            StreamObserver<UploadScanResultRequest> upload = ScanServiceGrpc.newStub(channel).uploadScanResult(new StreamObserver<>() {
                @Override
                public void onNext(UploadScanResultResponse value) {
                    done.complete(value);
                }

                @Override
                public void onError(Throwable t) {
                    done.completeExceptionally(t);
                }

                @Override
                public void onCompleted() {
                }
            });
            upload.onNext(UploadScanResultRequest.newBuilder()
                    .setScanMetadata(ScanMetadata.newBuilder().setExecutionId(7L).setImporterType("HDFS").setFileName("scan.csv"))
                    .build());
            for (int i = 0; i < file.length; i += 10) {
                upload.onNext(UploadScanResultRequest.newBuilder()
                        .setDataChunk(DataChunk.newBuilder().setData(ByteString.copyFrom(file, i, Math.min(10, file.length - i))))
                        .build());
            }
            upload.onNext(UploadScanResultRequest.newBuilder()
                    .setDataChecksum(DataChecksum.newBuilder().setChecksum(crc.getValue()))
                    .build());
            upload.onCompleted();

            assertThat(done.get(5, TimeUnit.SECONDS)).isEqualTo(UploadScanResultResponse.getDefaultInstance());
            assertThat(metadata).singleElement().satisfies(m -> {
                assertThat(m.getExecutionId()).isEqualTo(7L);
                assertThat(m.getImporterType()).isEqualTo("HDFS");
                assertThat(m.getFileName()).isEqualTo("scan.csv");
            });
            assertThat(received.toByteArray()).isEqualTo(file);
            assertThat(checksum[0]).isEqualTo(crc.getValue());
        } finally {
            channel.shutdownNow();
            server.shutdownNow();
        }
    }

    @Test
    void variableContextsSurviveBinaryAndJsonRoundTrip() throws Exception {
        VariableContextResponse response = VariableContextResponse.newBuilder()
                .setExecutionId(42L)
                .addVariableContexts(VariableContext.newBuilder()
                        .setId("hdfs")
                        .addVariables(Variable.newBuilder().setKey("source").setStringValue("/data"))
                        .addVariables(Variable.newBuilder().setKey("retries").setIntValue(3))
                        .addVariables(Variable.newBuilder().setKey("paths")
                                .setStringListValue(ListVariable.newBuilder().addStringListValues("/a").addStringListValues("/b")))
                        .addVariables(Variable.newBuilder().setKey("unset").setEmptyValue(Empty.getDefaultInstance())))
                .build();

        assertThat(VariableContextResponse.parseFrom(response.toByteArray())).isEqualTo(response);
        String json = JsonFormat.printer().print(response);
        assertThat(json).contains("\"stringListValue\"", "\"emptyValue\"");
        VariableContextResponse.Builder parsed = VariableContextResponse.newBuilder();
        JsonFormat.parser().merge(json, parsed);
        assertThat(parsed.build()).isEqualTo(response);
        assertThat(parsed.getVariableContexts(0).getVariables(3).getValueCase()).isEqualTo(Variable.ValueCase.EMPTY_VALUE);
    }

    @Test
    void everyServiceOfTheContractMatchesItsGrpcClass() throws Exception {
        FileDescriptor[] files = {
                Cde.getDescriptor(), CdeGitFileLink.getDescriptor(), ClusterOuterClass.getDescriptor(),
                CommandOuterClass.getDescriptor(), Common.getDescriptor(), Credentials.getDescriptor(),
                Defintions.getDescriptor(), ExtensionData.getDescriptor(), FeatureFlags.getDescriptor(),
                Files.getDescriptor(), Github.getDescriptor(), Hdfs.getDescriptor(), Hive.getDescriptor(),
                IdGenerator.getDescriptor(), Instance.getDescriptor(), Ozone.getDescriptor(),
                Ranger.getDescriptor(), Scan.getDescriptor(), Vars.getDescriptor()};
        int services = 0;
        for (FileDescriptor file : files) {
            for (ServiceDescriptor service : file.getServices()) {
                Class<?> grpc = Class.forName(getClass().getPackageName() + "." + service.getName() + "Grpc");
                io.grpc.ServiceDescriptor bound = (io.grpc.ServiceDescriptor) grpc.getMethod("getServiceDescriptor").invoke(null);
                assertThat(bound.getName()).isEqualTo(service.getFullName());
                assertThat(bound.getMethods()).hasSameSizeAs(service.getMethods());
                for (io.grpc.MethodDescriptor<?, ?> method : bound.getMethods()) {
                    MethodDescriptor proto = ((ProtoMethodDescriptorSupplier) method.getSchemaDescriptor()).getMethodDescriptor();
                    assertThat(proto.getService()).isSameAs(service);
                    assertThat(method.getType().clientSendsOneMessage()).isEqualTo(!proto.isClientStreaming());
                    assertThat(method.getType().serverSendsOneMessage()).isEqualTo(!proto.isServerStreaming());
                }
                services++;
            }
        }
        assertThat(services).isEqualTo(21);
    }
}
