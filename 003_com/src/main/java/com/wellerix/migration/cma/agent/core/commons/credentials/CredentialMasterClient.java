/*
 * Fetches the replication manager credential from master with one blocking gRPC call and turns the
 * reply into a Credential. The Vault reader is optional: when it is present the request asks for
 * non-real credentials, and any reply whose store type is not PLAINTEXT is resolved through that
 * reader. Null is returned when the reply has an empty name, when a non-plaintext reply arrives
 * with no reader, or when the Vault read comes back empty. Otherwise the plaintext fields are
 * copied into a new Credential.
 */
package com.wellerix.migration.cma.agent.core.commons.credentials;

import com.wellerix.migration.cma.agent.commons.credentials.VaultCredentialReader;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master_agent.v1.CredentialResponse;
import com.wellerix.migration.cma.master_agent.v1.CredentialsServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ReplicationmanagerCredentialRequest;

import java.util.Optional;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class CredentialMasterClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(CredentialMasterClient.class);
    /**
     * Blocking stub for the cma-master channel; every call in this class waits for master's reply
     * on the calling thread.
     */
    private final CredentialsServiceGrpc.CredentialsServiceBlockingStub credentialsServiceBlockingStub;
    /** Null when Vault is not enabled. */
    @Nullable
    private final VaultCredentialReader vaultCredentialReader;
    private final ApplicationProperties applicationProperties;

    public CredentialMasterClient(@GrpcClient("cma-master") CredentialsServiceGrpc.CredentialsServiceBlockingStub credentialsServiceBlockingStub,
                                  @Nullable VaultCredentialReader vaultCredentialReader,
                                  ApplicationProperties applicationProperties) {
        this.credentialsServiceBlockingStub = credentialsServiceBlockingStub;
        this.vaultCredentialReader = vaultCredentialReader;
        this.applicationProperties = applicationProperties;
    }

    /**
     * The real argument only takes effect when no Vault reader is configured. The result may be
     * null, so callers must check it.
     */
    public Credential getReplicationmanagerCredential(boolean real) {

        // Request non-real credentials when Vault is in use.
        boolean useVault = vaultCredentialReader != null;
        // A missing or blank instance id is sent as an empty string, because generated protobuf
        // setters reject null.
        String agentInstanceId = Optional.ofNullable(applicationProperties.getInstance().getId())
                .filter(StringUtils::isNotBlank)
                .orElse("");

        // For example, with a Vault reader and real=true the request still carries real=false;
        // with no reader it carries true.
        ReplicationmanagerCredentialRequest request = ReplicationmanagerCredentialRequest
                .newBuilder()
                .setReal(!useVault && real)
                .setAgentInstanceId(agentInstanceId)
                .build();

        CredentialResponse response = credentialsServiceBlockingStub.getReplicationmanagerCredential(request);

        // Special case: return null on empty response, i.e. no error but also no creds available for the Agent.
        if (response.getName().isEmpty()) {
            return null;
        }

        // Non-plaintext credentials are resolved through Vault.
        if (!CredentialStoreType.PLAINTEXT.name().equals(response.getStoreType())) {
            if (vaultCredentialReader == null) {
                LOGGER.warn("Master returned a VAULT credential but no VaultCredentialReader is configured; path: {}",
                        response.getSecretKey());
                return null;
            }
            // The reply's name, store type, secret key and access key are passed to the reader,
            // and the secret key field is also the path written to the logs.
            Credential vaultCredential = vaultCredentialReader.read(response.getName(), response.getStoreType(),
                    response.getSecretKey(), response.getAccessKey()).orElse(null);
            if (vaultCredential == null) {
                LOGGER.warn("Master returned a VAULT credential but Vault read returned empty; path: {}",
                        response.getSecretKey());
            }
            return vaultCredential;
        }

        // Plaintext replies are copied field by field, and the type is always
        // REPLICATION_MANAGER_APP whatever master sent.
        Credential.CredentialBuilder credentialBuilder = Credential.builder()
                .accessKey(response.getAccessKey())
                .secretKey(response.getSecretKey())
                .type(CredentialType.REPLICATION_MANAGER_APP)
                .name(response.getName());

        if (!response.getStoreType().isBlank()) {
            credentialBuilder.storeType(CredentialStoreType.valueOf(response.getStoreType()));
        }

        return credentialBuilder.build();
    }
}
