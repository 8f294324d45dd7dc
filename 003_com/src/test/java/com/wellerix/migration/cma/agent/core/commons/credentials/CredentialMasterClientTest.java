/*
 * Runs the agent's credential client against the master's real credential gRPC service over an
 * in-process channel, with only the master's CredentialService mocked. A single test covers three
 * answers in turn: a plain-text credential returned as is, a Vault entry whose paths the agent
 * resolves through a mocked Vault reader, and no credential at all. Each case builds a fresh
 * client from a blocking stub on the shared channel, passing null where no Vault reader is used.
 */
package com.wellerix.migration.cma.agent.core.commons.credentials;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.commons.credentials.VaultCredentialReader;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.grpc.commons.credentials.CredentialMasterService;
import com.wellerix.migration.cma.master_agent.v1.CredentialsServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;

import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The replication manager credential the agent gets from the master's own credential service (in process): as given
 * when the master keeps it in plain text, read from Vault by the agent when the master only hands out the agent's
 * Vault path, and none when the master has none.
 */
class CredentialMasterClientTest {

    /**
     * Mocked master-side service; stubbing it per call decides what the real gRPC service sends
     * back to the agent.
     */
    private final CredentialService credentials = mock(CredentialService.class);
    private Server server;
    private ManagedChannel channel;
    /**
     * Agent-side properties. Only the instance id is set, and every stub on the master mock
     * expects that id, agent-7, as its second argument.
     */
    private final ApplicationProperties agentProperties = new ApplicationProperties();

    @BeforeEach
    void start() throws Exception {
        String name = InProcessServerBuilder.generateName();
        server = InProcessServerBuilder.forName(name).addService(new CredentialMasterService(credentials)).build().start();
        channel = InProcessChannelBuilder.forName(name).build();
        agentProperties.getInstance().setId("agent-7");
    }

    @AfterEach
    void stop() {
        channel.shutdownNow();
        server.shutdownNow();
    }

    @Test
    void plainTextCredentialIsUsedAsGivenAVaultOneIsReadFromVaultAndAMissingOneIsNull() {
        // With no Vault reader, the client's call of true must reach the master as true with
        // agent-7, or the stub would not match.
        when(credentials.getReplicationmanagerCredential(true, "agent-7")).thenReturn(Credential.builder()
                .name("rm-app").accessKey("app-id").secretKey("app-secret").storeType(CredentialStoreType.PLAINTEXT).build());
        // A null Vault reader is what makes the client take the plain-text path.
        Credential plain = new CredentialMasterClient(CredentialsServiceGrpc.newBlockingStub(channel), null, agentProperties)
                .getReplicationmanagerCredential(true);
        assertThat(plain.getAccessKey()).isEqualTo("app-id");
        assertThat(plain.getSecretKey()).isEqualTo("app-secret");

        // with a Vault reader the agent never asks for the real secret; the master sends the agent's Vault path instead
        when(credentials.getReplicationmanagerCredential(false, "agent-7")).thenReturn(Credential.builder()
                .name("rm-app").accessKey("kv/cma/system/rm-app").secretKey("kv/cma/agents/agent-7/rm-app")
                .storeType(CredentialStoreType.VAULT).build());
        VaultCredentialReader vault = mock(VaultCredentialReader.class);
        // The reader is expected to be called with the name, the store type as text, the
        // secret-key path and then the access-key path. This order differs from the credential's
        // field order, and a call in any other order would not return this credential.
        when(vault.read("rm-app", "VAULT", "kv/cma/agents/agent-7/rm-app", "kv/cma/system/rm-app"))
                .thenReturn(Optional.of(Credential.builder().name("rm-app").accessKey("app-id").secretKey("from-vault").build()));
        Credential fromVault = new CredentialMasterClient(CredentialsServiceGrpc.newBlockingStub(channel), vault, agentProperties)
                .getReplicationmanagerCredential(true);
        assertThat(fromVault.getSecretKey()).isEqualTo("from-vault");

        // Restubbing the plain-text call to return null checks that an absent credential on the
        // master reaches the agent as null rather than as an empty credential.
        when(credentials.getReplicationmanagerCredential(true, "agent-7")).thenReturn(null);
        assertThat(new CredentialMasterClient(CredentialsServiceGrpc.newBlockingStub(channel), null, agentProperties)
                .getReplicationmanagerCredential(true)).isNull();
    }
}
