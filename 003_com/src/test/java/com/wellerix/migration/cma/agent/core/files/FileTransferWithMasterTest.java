package com.wellerix.migration.cma.agent.core.files;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.grpc.files.FileMasterService;
import com.wellerix.migration.cma.master.grpc.files.HqlFileProvider;
import com.wellerix.migration.cma.master.grpc.files.TransitionDirProvider;
import com.wellerix.migration.cma.master.grpc.files.UploadFileObserverFactory;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File transfer between the agent and the master's own file service (in process): the agent uploads a scan result
 * folder zipped in CRC-checked chunks into the execution's folder on the master, and downloads the HQL files of an
 * execution into its own data folder.
 */
class FileTransferWithMasterTest {

    @TempDir
    Path tmp;

    private Server server;
    private ManagedChannel channel;
    private FileServiceClient client;
    private ApplicationProperties masterProperties;
    private ApplicationProperties agentProperties;
    private HqlFileProvider hqlFileProvider;

    private ApplicationProperties properties(Path home) {
        ApplicationProperties properties = new ApplicationProperties();
        properties.setHome(home.toString());
        properties.getData().setDir(home.resolve("data").toString());
        properties.getAnsible().getSourceData().setPath(home.resolve("data/sources/${sourceId}/${sourceCommandExecutionId}").toString());
        return properties;
    }

    @BeforeEach
    void start() throws Exception {
        masterProperties = properties(tmp.resolve("master"));
        agentProperties = properties(tmp.resolve("agent"));
        ClusterCommandExecutionProvider executions = mock(ClusterCommandExecutionProvider.class);
        when(executions.getCommandExecution(5L)).thenReturn(ClusterCommandExecution.builder().id(5L)
                .managedClusterId(new ManagedClusterPK(1L, "c1")).build());
        TransitionDirProvider transitionDirProvider = mock(TransitionDirProvider.class);
        hqlFileProvider = mock(HqlFileProvider.class);

        FileMasterService master = new FileMasterService(
                new UploadFileObserverFactory(masterProperties, executions, transitionDirProvider),
                hqlFileProvider, transitionDirProvider, masterProperties);
        String name = InProcessServerBuilder.generateName();
        server = InProcessServerBuilder.forName(name).addService(master).build().start();
        channel = InProcessChannelBuilder.forName(name).build();
        client = new FileServiceClient(FileServiceGrpc.newStub(channel), new DownloadFileObserverFactory(agentProperties, executions));
    }

    @AfterEach
    void stop() {
        channel.shutdownNow();
        server.shutdownNow();
    }

    @Test
    void uploadsAFolderIntoTheExecutionFolderOfTheMasterAndDownloadsHqlFilesIntoTheAgentDataFolder() throws Exception {
        Path scanResult = Files.createDirectories(tmp.resolve("agent/out/hdfs-scan"));
        // more than one 1 KiB chunk
        String rows = "path,size\n" + "/data/a,1\n".repeat(400);
        Files.writeString(scanResult.resolve("hdfs.csv"), rows);

        client.uploadFile(5L, scanResult, true);

        Path received = tmp.resolve("master/data/sources/1_c1/5");
        assertThat(received.resolve("hdfs-scan.zip")).exists();
        assertThat(received.resolve("hdfs-scan/hdfs.csv")).hasContent(rows);

        Path hqls = Files.createDirectories(tmp.resolve("master/data/transitions/3/hqls"));
        Files.writeString(hqls.resolve("create_db.hql"), "CREATE DATABASE sales;\n");
        when(hqlFileProvider.getHqlDir(9L)).thenReturn(hqls.toString());

        client.downloadHqlFiles(9L);

        assertThat(tmp.resolve("agent/data/transitions/3/hqls.zip")).exists();
        assertThat(tmp.resolve("agent/data/transitions/3/hqls/create_db.hql")).hasContent("CREATE DATABASE sales;\n");
    }
}
