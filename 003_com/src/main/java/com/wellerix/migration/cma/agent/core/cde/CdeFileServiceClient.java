/*
 * Agent-side gRPC client for the cma-master file service that handles CDE files, built on the
 * shared FileServiceClient. Its customizeMetadata override sets the transition-directory flag on
 * the upload metadata that the base class passes through it. downloadCdeFiles requests the CDE
 * files of one execution and directory, then blocks until the download observer completes.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.agent.core.files.DownloadFileObserver;
import com.wellerix.migration.cma.agent.core.files.DownloadFileObserverFactory;
import com.wellerix.migration.cma.agent.core.files.FileServiceClient;
import com.wellerix.migration.cma.master_agent.v1.DownloadFileRequest;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetCdeFile;
import com.wellerix.migration.cma.master_agent.v1.UploadFileMetadata;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CdeFileServiceClient extends FileServiceClient {

    public CdeFileServiceClient(@GrpcClient("cma-master") FileServiceGrpc.FileServiceStub fileServiceStub,
                                DownloadFileObserverFactory downloadFileObserverFactory) {
        super(fileServiceStub, downloadFileObserverFactory);
    }

    @Override
    protected UploadFileMetadata.Builder customizeMetadata(UploadFileMetadata.Builder builder) {
        // Returns the same builder with the flag set, so the base class can go on building the
        // metadata from it.
        return builder.setToTransitionDir(true);
    }

    public void downloadCdeFiles(long executionId, String directoryName) {
        DownloadFileRequest gitRequest = DownloadFileRequest.newBuilder()
                .setGetCdeFile(GetCdeFile.newBuilder()
                        .setExecutionId(executionId)
                        .setDirectoryName(directoryName)
                        .build())
                .build();
        // The request carries a GetCdeFile with the execution id and directory name.
        DownloadFileObserver downloadFileObserver = downloadFile(gitRequest);
        // Blocks the calling thread, so the method returns only after the observer reports that
        // the download has finished.
        downloadFileObserver.awaitCompletion();
    }
}
