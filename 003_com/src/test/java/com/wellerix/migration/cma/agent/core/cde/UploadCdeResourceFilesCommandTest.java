/*
 * Checks the agent's CDE resource upload for transition 11 against an in-process master whose file
 * service is the real FileMasterService, writing into a temp transition folder. The master's CDE
 * service returns two path mappings: one source lies under the agent's scan-data folder and one
 * lies outside it. The command fetches the mappings and uploads through the file service. The test
 * expects the first file at its target path under the resource folder, and no trace of the second.
 */
package com.wellerix.migration.cma.agent.core.cde;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.core.files.DownloadFileObserverFactory;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.grpc.files.FileMasterService;
import com.wellerix.migration.cma.master.grpc.files.HqlFileProvider;
import com.wellerix.migration.cma.master.grpc.files.TransitionDirProvider;
import com.wellerix.migration.cma.master.grpc.files.UploadFileObserverFactory;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePathMapping;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CDE resource upload as the master starts it in a transition step: the master names which scanned files go
 * where, and the agent uploads them, laid out that way, into the transition's folder through the master's own file
 * service; a source outside the agent's scan data is not sent.
 */
class UploadCdeResourceFilesCommandTest {

    /**
     * Holds both sides: the agent's data under agent/ and the master's transition folder under
     * master/.
     */
    @TempDir
    Path tmp;

    @Test
    void uploadsTheMappedResourceFilesIntoTheTransitionFolderOfTheMaster() throws Exception {
        Path agentData = tmp.resolve("agent/data");
        // The scanned file sits under agentData, the folder a mapped source has to lie in to be
        // sent.
        Path scanned = Files.createDirectories(agentData.resolve("sources/1_c1/4/cde/etl-pool"));
        Files.writeString(scanned.resolve("daily.py"), "dag = 'daily'\n");
        // This file lies outside agentData, so its mapping must be refused.
        Files.writeString(Files.createDirectories(tmp.resolve("elsewhere")).resolve("secret.txt"), "no\n");
        // The folder that the master's file service writes the uploads into.
        Path transitionDir = Files.createDirectories(tmp.resolve("master/transitions/11"));

        ApplicationProperties masterProperties = new ApplicationProperties();
        masterProperties.setHome(tmp.resolve("master").toString());
        TransitionDirProvider transitionDirs = mock(TransitionDirProvider.class);
        // The mock returns that folder for 6, the id of the command execution run below.
        when(transitionDirs.getTransitionDir(6L)).thenReturn(transitionDir.toString());
        String name = InProcessServerBuilder.generateName();
        Server master = InProcessServerBuilder.forName(name)
                .addService(new FileMasterService(new UploadFileObserverFactory(masterProperties,
                        mock(ClusterCommandExecutionProvider.class), transitionDirs),
                        mock(HqlFileProvider.class), transitionDirs, masterProperties))
                .addService(new CdeServiceGrpc.CdeServiceImplBase() {
                    @Override
                    public void getCdeResourcePathsForTransition(GetCdeResourcePathsRequest request,
                                                                 StreamObserver<GetCdeResourcePathsResponse> response) {
                        // The first mapping's target /dags/daily.py has a leading slash, yet the
                        // assertion expects it inside the resource folder.
                        response.onNext(GetCdeResourcePathsResponse.newBuilder()
                                .addPathMappings(CdeResourcePathMapping.newBuilder()
                                        .setSourcePath(scanned.resolve("daily.py").toString()).setTargetPath("/dags/daily.py"))
                                .addPathMappings(CdeResourcePathMapping.newBuilder()
                                        .setSourcePath(tmp.resolve("elsewhere/secret.txt").toString()).setTargetPath("secret.txt"))
                                .build());
                        response.onCompleted();
                    }
                })
                .build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        try {
            ApplicationProperties agentProperties = new ApplicationProperties();
            agentProperties.setHome(tmp.resolve("agent").toString());
            // agentData is passed last as the scan-data folder that mapped sources are checked
            // against.
            UploadCdeResourceFilesCommand command = new UploadCdeResourceFilesCommand(
                    new CdeMasterClient(CdeServiceGrpc.newStub(channel), CdeServiceGrpc.newBlockingStub(channel)),
                    new CdeFileServiceClient(FileServiceGrpc.newStub(channel),
                            new DownloadFileObserverFactory(agentProperties, mock(ClusterCommandExecutionProvider.class))),
                    new ScanProperties(), mock(ClusterCommandExecutionService.class), agentData.toString());

            // The command runs as execution 6 on cluster (1, c1), within transition 11 and step
            // 12.
            command.performCommand(ClusterCommandExecution.builder().id(6L).managedClusterId(new ManagedClusterPK(1L, "c1"))
                    .transitionId(11L).transitionStepId(12L).build());
        } finally {
            channel.shutdownNow();
            master.shutdownNow();
        }

        // The default resource folder name is taken from a fresh ScanProperties, which is the same
        // default the command was given.
        String folder = new ScanProperties().getCde().getResourceFilesDir();
        // The file is read back on the master's side, at the resource folder plus its target path,
        // and must have the same content.
        assertThat(transitionDir.resolve(folder + "/dags/daily.py")).hasContent("dag = 'daily'\n");
        // Nothing from the refused mapping may appear at the place its target would map to.
        assertThat(transitionDir.resolve(folder + "/secret.txt")).doesNotExist();
    }
}
