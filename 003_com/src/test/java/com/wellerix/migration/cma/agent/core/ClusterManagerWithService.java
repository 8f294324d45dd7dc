/*
 * The constructor writes a one-cluster model file into dir, starts the stub server on it, and
 * builds the URL from the port the server reports. The order is required: the credential mock is
 * keyed by that URL, so it can only be set up after the server has started. The mock goes into a
 * new Spring context that is handed to ApplicationContextProvider, where code looking up
 * CredentialProvider will find it. Cluster and Server objects matching the model are then built.
 * close stops the stub, so the class is meant for try-with-resources.
 */
package com.wellerix.migration.cma.agent.core;

import com.wellerix.migration.cma.master.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.stubs.cmserver.CmServer;

import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.springframework.context.support.GenericApplicationContext;

/**
 * The cluster-manager stand-in (stubs/cm-server) with one cluster "c1" that runs one service whose role sits on
 * this machine, and the agent's view of that cluster: its server (password in the credential store the agent's
 * REST helpers read) and its services.
 */
public final class ClusterManagerWithService implements AutoCloseable {

    /**
     * Owned by this object and stopped in close.
     */
    private final CmServer server;
    private final Cluster cluster;

    /**
     * @param serviceConfig the service's config items as JSON, e.g. {@code {"name":"x","value":"1"}}
     */
    public ClusterManagerWithService(Path dir, String serviceType, String roleType, String serviceConfig) throws Exception {
        // The service name is the lowercased type, for example "HDFS" gives service "hdfs" and
        // role "hdfs-1".
        String serviceName = serviceType.toLowerCase();
        // serviceConfig is pasted as-is into the items array. It must be zero or more JSON objects
        // separated by commas, and an empty string gives no items.
        Path model = Files.writeString(dir.resolve("cm-model.json"), """
                {"apiVersion": "v44", "users": [{"name": "admin", "password": "admin"}],
                 "hosts": [{"hostId": "h1", "hostname": "localhost", "ipAddress": "127.0.0.1"}],
                 "clusters": [{"name": "c1", "fullVersion": "7.1.9",
                   "services": [{"name": "%s", "type": "%s", "config": {"items": [%s]},
                                 "roles": [{"name": "%s-1", "type": "%s", "hostRef": {"hostId": "h1"}}]}]}]}
                """.formatted(serviceName, serviceType, serviceConfig, serviceName, roleType));
        server = new CmServer(CmServer.loadModel(model.toFile()));
        // Asks for port 0 and builds the URL from the port that start returns.
        String url = "http://localhost:" + server.start(0);

        CredentialProvider credentials = mock(CredentialProvider.class);
        // Answers only for this exact URL with type SERVER. The secret "admin" matches the admin
        // user's password in the model.
        when(credentials.getRealCredential(eq(url), eq(CredentialType.SERVER)))
                .thenReturn(Credential.builder().name(url).type(CredentialType.SERVER).secretKey("admin").build());
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(CredentialProvider.class, () -> credentials);
        // The context is refreshed before it is handed to ApplicationContextProvider.
        context.refresh();
        new ApplicationContextProvider().setApplicationContext(context);

        // Server id 1 and protocol http line up with serverId 1 in the cluster and service below,
        // and with the stub's plain-HTTP URL.
        Server cmServer = Server.builder().id(1L).serverUrl(url).username("admin").protocol("http").build();
        cluster = Cluster.builder().serverId(1L).clusterId("c1").kerberized(false).currentVersion("7.1.9").server(cmServer)
                .services(List.of(ClusterService.builder().serverId(1L).clusterId("c1")
                        .serviceName(serviceName).serviceType(serviceType).build()))
                .build();
    }

    public Cluster cluster() {
        return cluster;
    }

    @Override
    public void close() {
        // Stops only the stub server. The context given to ApplicationContextProvider is left in
        // place.
        server.stop();
    }
}
