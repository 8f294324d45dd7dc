/*
 * Tests that a scan report the agent finds in an execution's folder ends up with the master's
 * importer, and that a failed upload is reported to the caller. Each test starts its own
 * in-process gRPC server around ScanResultMasterService on a freshly generated name, points a
 * client stub at it, and shuts both down in a finally block. The master side is mostly mocks: an
 * execution provider, an application context listing the importers, and an importer whose report
 * folder is a temp directory the assertions read.
 */
package com.wellerix.migration.cma.agent.core.scanner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.core.scanner.hdfs.HdfsDataScanResultImporter;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.master.grpc.scanner.ScanResultMasterService;
import com.wellerix.migration.cma.master_agent.v1.ScanServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A scan-result importer as a command's post action: the agent zips the report's CSV files (and a report's .md
 * description) and streams them to the master's own scan service (in process), which unpacks them into its report
 * folder and hands them to its importer.
 */
class ScanResultUploadToMasterTest {

    /**
     * Non-static, so JUnit gives each test method a new directory; the master's and the agent's
     * folders both live under it.
     */
    @TempDir
    Path tmp;

    @Test
    void hdfsReportCsvFilesReachTheMasterImporterAndTheExecutionCompletes() throws Exception {
        // Execution 42 on cluster (1, "c1"); the agent's report folder below sits under 1_c1/42 so
        // that it matches the path template filled in for this execution.
        ClusterCommandExecution execution = ClusterCommandExecution.builder().id(42L)
                .managedClusterId(new ManagedClusterPK(1L, "c1")).commandType("hdfs-scan").build();
        ClusterCommandExecutionProvider masterExecutions = mock(ClusterCommandExecutionProvider.class);
        when(masterExecutions.getCommandExecution(42L)).thenReturn(execution);
        Path masterReportDir = Files.createDirectories(tmp.resolve("master/report"));
        List<String> imported = new ArrayList<>();
        SourceClusterScanResultImporter masterImporter = mock(SourceClusterScanResultImporter.class);
        when(masterImporter.getType()).thenReturn(ScanRoleType.HDFS_DATA);
        when(masterImporter.getReportDirPath(any())).thenReturn(masterReportDir.toString());
        // The answer reads the CSV while importResult runs, so a recorded entry shows the file was
        // already unpacked into the master's folder when the importer was called.
        doAnswer(call -> imported.add(Files.readString(masterReportDir.resolve("hdfs_dirs.csv"))))
                .when(masterImporter).importResult(execution);
        ApplicationContext masterContext = mock(ApplicationContext.class);
        // The master looks up its importer among the beans of this type; getType returning
        // HDFS_DATA is what lets it match the HDFS report.
        when(masterContext.getBeansOfType(SourceClusterScanResultImporter.class)).thenReturn(Map.of("hdfs", masterImporter));

        // A generated name keeps this server apart from any other in-process server in the same
        // JVM.
        String name = InProcessServerBuilder.generateName();
        Server server = InProcessServerBuilder.forName(name)
                .addService(new ScanResultMasterService(masterContext, masterExecutions)).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        try {
            // the report as the cluster scan leaves it in the execution's folder on the agent
            ApplicationProperties agentProperties = new ApplicationProperties();
            // The agent fills ${sourceId} and ${sourceCommandExecutionId} from the execution to
            // find the report.
            agentProperties.getAnsible().getSourceData().setPath(tmp.resolve("agent/sources/${sourceId}/${sourceCommandExecutionId}").toString());
            Path report = Files.createDirectories(tmp.resolve("agent/sources/1_c1/42/cluster-scan/cdh-discovery/hdfs"));
            // A header plus 200 rows of 13 bytes each gives 11 + 2600 = 2611 bytes of CSV.
            String csv = "path,owner\n" + "/data/a,hdfs\n".repeat(200);
            Files.writeString(report.resolve("hdfs_dirs.csv"), csv);
            // Neither a CSV nor an .md file, so it must not be sent; the assertion further down
            // checks that it is absent on the master.
            Files.writeString(report.resolve("notes.txt"), "not a report");
            Files.writeString(report.resolve("hdfs_dirs.md"), "# The folders");

            HdfsDataScanResultImporter importer = new HdfsDataScanResultImporter(
                    new ScanResultMasterClient(ScanServiceGrpc.newStub(channel)), mock(ClusterCommandExecutionProvider.class),
                    agentProperties, new ScanProperties());
            // The field is not a constructor argument, so it is set directly and points the
            // importer's home at the temp directory.
            ReflectionTestUtils.setField(importer, "cmaHomeDir", tmp.toString());

            // The assertions come straight after this call, so they rely on it returning only once
            // the master has imported the report and updated the execution.
            importer.performServerAction(execution);

            // Exactly one import happened, and it saw the same bytes the agent wrote.
            assertThat(imported).containsExactly(csv);
            assertThat(masterReportDir.resolve("notes.txt")).doesNotExist();
            assertThat(masterReportDir.resolve("hdfs_dirs.md")).hasContent("# The folders");
            // The master marks execution 42 COMPLETED, passing null for both trailing arguments.
            verify(masterExecutions).updateClusterCommandExecution(42L, ClusterCommandExecutionState.COMPLETED, null, null);
        } finally {
            // Run in finally so that a failed assertion still releases the channel and the server.
            channel.shutdownNow();
            server.shutdownNow();
        }
    }

    @Test
    void anUploadTheMasterAnswersWithAnErrorFails() throws Exception {
        // a master without an importer for the report's type answers the upload with an error
        String name = InProcessServerBuilder.generateName();
        // A bare mock context returns an empty map from getBeansOfType, so the master has no
        // importer for HDFS_DATA.
        Server server = InProcessServerBuilder.forName(name).addService(new ScanResultMasterService(
                mock(ApplicationContext.class), mock(ClusterCommandExecutionProvider.class))).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        try {
            // A three-byte payload; the test checks only how the client reports the master's
            // error.
            Path report = Files.writeString(tmp.resolve("42_scan_results.zip"), "zip");

            // The client turns the master's error reply into ApiException instead of returning
            // normally.
            assertThatThrownBy(() -> new ScanResultMasterClient(ScanServiceGrpc.newStub(channel))
                    .uploadScanResult(42L, report, ScanRoleType.HDFS_DATA)).isInstanceOf(ApiException.class);
        } finally {
            channel.shutdownNow();
            server.shutdownNow();
        }
    }
}
