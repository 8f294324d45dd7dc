/*
 * Serves replication manager credentials over gRPC and is registered only when cma.instance.type
 * is master. Each request's real flag and agent instance id are passed to CredentialService. A
 * missing credential is answered with an empty default response. Otherwise each field is copied
 * with nulls turned into empty strings, and the store type is sent as its enum name. Both paths
 * send one response and then complete the stream.
 */
package com.wellerix.migration.cma.master.grpc.commons.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master_agent.v1.CredentialResponse;
import com.wellerix.migration.cma.master_agent.v1.CredentialsServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ReplicationmanagerCredentialRequest;

import io.grpc.stub.StreamObserver;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@Slf4j
public class CredentialMasterService extends CredentialsServiceGrpc.CredentialsServiceImplBase {

    private final CredentialService credentialService;

    public CredentialMasterService(CredentialService credentialService) {
        this.credentialService = credentialService;
    }

    @Override
    public void getReplicationmanagerCredential(ReplicationmanagerCredentialRequest request,
                                                StreamObserver<CredentialResponse> responseObserver) {
        log.info("Received request for replication manager credential, real: {}", request.getReal());
        Credential credential = credentialService.getReplicationmanagerCredential(request.getReal(), request.getAgentInstanceId());

        // The default instance carries empty values in every field, so the caller receives a
        // response rather than an error when no credential exists.
        if (credential == null) {
            responseObserver.onNext(CredentialResponse.getDefaultInstance());
            responseObserver.onCompleted();
            return;
        }

        // Each value is guarded because protobuf builder setters throw NullPointerException on
        // null; for example, a credential with no store type sends storeType as an empty string.
        CredentialResponse response = CredentialResponse.newBuilder()
                .setAccessKey(Optional.ofNullable(credential.getAccessKey()).orElse(""))
                .setStoreType(Optional.ofNullable(credential.getStoreType()).map(Enum::name).orElse(""))
                .setName(Optional.ofNullable(credential.getName()).orElse(""))
                .setSecretKey(Optional.ofNullable(credential.getSecretKey()).orElse("")).build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }
}
