/*
 * Exercises the agent's file clients against the master's real file gRPC service over an
 * in-process channel. The master and the agent each get their own home, data folder and
 * source-data path template under a temporary folder. The execution provider and the transition
 * and HQL folder lookups are mocked, so each test decides where files come from and go to. One
 * test uploads a scan folder and downloads HQL files, and one runs the Spark file collection
 * through ansible-playbook. The last shuts the server down first to check that a failed download
 * surfaces as an exception within a time limit.
 */
package com.wellerix.migration.cma.agent.core.files;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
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
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File transfer between the agent and the master's own file service (in process): the agent uploads a scan result
 * folder zipped in CRC-checked chunks into the execution's folder on the master, and downloads the HQL files of an
 * execution into its own data folder; on a transition's source, the shipped playbook collects the files the Spark run
 * scripts read and the agent uploads them into the transition's folder on the master.
 */
class FileTransferWithMasterTest {

    /**
     * Fresh for each test; every path the master and the agent write to sits under it.
     */
    @TempDir
    Path tmp;

    private Server server;
    private ManagedChannel channel;
    private FileServiceClient client;
    private ApplicationProperties masterProperties;
    private ApplicationProperties agentProperties;
    private HqlFileProvider hqlFileProvider;
    private TransitionDirProvider transitionDirProvider;
    private FileServiceGrpc.FileServiceStub stub;
    private DownloadFileObserverFactory downloads;

    /**
     * Builds properties rooted at home. The source-data path keeps its ${sourceId} and
     * ${sourceCommandExecutionId} placeholders for the code under test to fill in; for example,
     * server 1, cluster c1 and execution 5 give data/sources/1_c1/5.
     */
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
        // Execution 5 belongs to server 1 and cluster c1; both the master's upload factory and the
        // agent's download factory are given this provider.
        when(executions.getCommandExecution(5L)).thenReturn(ClusterCommandExecution.builder().id(5L)
                .managedClusterId(new ManagedClusterPK(1L, "c1")).build());
        transitionDirProvider = mock(TransitionDirProvider.class);
        hqlFileProvider = mock(HqlFileProvider.class);

        // The master's service is built from real components; only the lookups passed into it are
        // mocks.
        FileMasterService master = new FileMasterService(
                new UploadFileObserverFactory(masterProperties, executions, transitionDirProvider),
                hqlFileProvider, transitionDirProvider, masterProperties);
        String name = InProcessServerBuilder.generateName();
        server = InProcessServerBuilder.forName(name).addService(master).build().start();
        channel = InProcessChannelBuilder.forName(name).build();
        // The same async stub backs both the plain file client and the Spark file client.
        stub = FileServiceGrpc.newStub(channel);
        downloads = new DownloadFileObserverFactory(agentProperties, executions);
        client = new FileServiceClient(stub, downloads);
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

        // The assertions below expect the zip and its unpacked contents side by side on the
        // master.
        client.uploadFile(5L, scanResult, true);

        // Execution 5 of server 1 and cluster c1 resolves to sources/1_c1/5 under the master's
        // data folder.
        Path received = tmp.resolve("master/data/sources/1_c1/5");
        assertThat(received.resolve("hdfs-scan.zip")).exists();
        assertThat(received.resolve("hdfs-scan/hdfs.csv")).hasContent(rows);

        Path hqls = Files.createDirectories(tmp.resolve("master/data/transitions/3/hqls"));
        Files.writeString(hqls.resolve("create_db.hql"), "CREATE DATABASE sales;\n");
        // The HQL folder for execution 9 is the master's transitions/3/hqls; the download is
        // expected at the same relative path under the agent's data folder, next to its zip.
        when(hqlFileProvider.getHqlDir(9L)).thenReturn(hqls.toString());

        client.downloadHqlFiles(9L);

        assertThat(tmp.resolve("agent/data/transitions/3/hqls.zip")).exists();
        assertThat(tmp.resolve("agent/data/transitions/3/hqls/create_db.hql")).hasContent("CREATE DATABASE sales;\n");
    }

    @Test
    void theSourcesAgentCollectsTheFilesTheSparkRunScriptsReadAndUploadsThemIntoTheTransitionFolderOfTheMaster() throws Exception {
        // the run script the master exported for the transition of the command's step, reading a file of the node
        Path transition = Files.createDirectories(tmp.resolve("master/data/transitions/3/sparkScripts")).getParent();
        // A jar on the node that the run script references by an absolute file: URL.
        Path jar = Files.writeString(Files.createDirectories(tmp.resolve("node/jobs")).resolve("daily.jar"), "jar");
        // The script lists the jar in local_files and passes it to spark3-submit, with an empty
        // file_mappings block.
        Files.writeString(transition.resolve("sparkScripts/run_spark3-daily-app-1.sh"),
                "file_mappings=(\n\n)\nlocal_files=(\n\"file:%s\"\n)\nspark3-submit --class Daily file:%s\n".formatted(jar, jar));
        // Execution 5's transition folder is the master's transitions/3, the parent of
        // sparkScripts.
        when(transitionDirProvider.getTransitionDir(5L)).thenReturn(transition.toString());
        ScanProperties scanProperties = new ScanProperties();
        SparkFileServiceClient sparkClient = new SparkFileServiceClient(stub, downloads);
        ClusterCommandExecution execution = ClusterCommandExecution.builder().id(5L).managedClusterId(new ManagedClusterPK(1L, "c1")).build();

        // the command on the source: the scripts downloaded, the shipped playbook run in the run's folder, the files uploaded
        new DownloadSparkScriptsAction(sparkClient, scanProperties).performServerAction(execution);
        // The run folder on the agent is computed the same way as on the master, sources/1_c1/5
        // under its data folder.
        Path run = tmp.resolve("agent/data/sources/1_c1/5");
        Path playbook = Files.createDirectories(run.resolve("commands")).resolve("spark-files-collect.yml");
        // The playbook is copied from the module's resources, so this relative path resolves
        // against the directory the test runs in.
        Files.copy(Path.of("src/main/resources/cma-ansible/commands/spark-files-collect.yml"), playbook);
        // Needs ansible-playbook on the PATH. The inline inventory localhost with its trailing
        // comma is read as a host list rather than a file name, and inheritIO sends the playbook's
        // output to the test log.
        Process ansible = new ProcessBuilder("ansible-playbook", "-i", "localhost,", playbook.toString()).inheritIO().start();
        // A nonzero exit fails the test before the upload runs.
        assertThat(ansible.waitFor()).isZero();
        new UploadSparkFilesAction(agentProperties, scanProperties, sparkClient).performServerAction(execution);

        // Because the jar path is absolute, spark followed by it gives
        // spark/.../node/jobs/daily.jar under the transition folder: the file arrives under its
        // full node path.
        assertThat(transition.resolve("spark" + jar)).hasContent("jar");
    }

    @Test
    void aDownloadWhoseStreamFailsFailsTheCaller() {
        // With the server gone, the download's stream fails. The caller must get an ApiException
        // rather than wait forever, which the ten-second preemptive timeout enforces.
        server.shutdownNow();

        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThatThrownBy(() -> client.downloadHqlFiles(9L)).isInstanceOf(ApiException.class));
    }
}
