/*
 * File client for Spark files. Its uploads add the transition-directory flag to the metadata, on
 * top of the execution-directory flag set by the base client. Its downloads ask the master for a
 * named Spark directory of an execution and wait until the observer has written the result.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.master_agent.v1.DownloadFileRequest;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetSparkFile;
import com.wellerix.migration.cma.master_agent.v1.UploadFileMetadata;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class SparkFileServiceClient extends FileServiceClient {

    public SparkFileServiceClient(@GrpcClient("cma-master") FileServiceGrpc.FileServiceStub fileServiceStub,
                                  DownloadFileObserverFactory downloadFileObserverFactory) {
        super(fileServiceStub, downloadFileObserverFactory);
    }

    /**
     * Customizes the metadata for Spark file uploads by setting the destination to the transition directory.
     * @param builder The metadata builder to customize
     * @return The customized metadata builder
     */
    @Override
    protected UploadFileMetadata.Builder customizeMetadata(UploadFileMetadata.Builder builder) {
        return builder.setToTransitionDir(true);
    }

    /**
     * The directory name is passed through as given; callers supply either the dependent-files or
     * the script-files directory from the scan properties.
     */
    public void downloadSparkFiles(long executionId, String sparkDirectoryName) {
        var downloadFileObserver = downloadFile(DownloadFileRequest.newBuilder()
                .setGetSparkFile(GetSparkFile.newBuilder()
                        .setExecutionId(executionId)
                        .setDirectoryName(sparkDirectoryName)
                        .build())
                .build());
        // Blocks until the download is written; failures surface as ApiException from
        // awaitCompletion.
        downloadFileObserver.awaitCompletion();
    }
}
