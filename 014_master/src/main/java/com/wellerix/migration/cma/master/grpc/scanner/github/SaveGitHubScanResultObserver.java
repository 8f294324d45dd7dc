/*
 * Buffers a client stream of GitHub scan batches and saves them in one step. Each onNext converts
 * the batch's file messages and appends them to an in-memory list, taking the cluster key, repo
 * URL and branch from the first message only. onCompleted hands everything to
 * GitHubScanResultHandler and answers with an empty reply, or with an error if saving fails.
 */
package com.wellerix.migration.cma.master.grpc.scanner.github;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Observer for handling streamed GitHub scan results from the agent.
 * Note: This is NOT a Spring component as it's instantiated per gRPC call.
 */
@Slf4j
public class SaveGitHubScanResultObserver implements StreamObserver<SaveGitHubScanResultsRequest> {

    private final GitHubScanResultHandler gitHubScanResultHandler;
    private final StreamObserver<Empty> responseObserver;
    /**
     * Holds every file of the stream until onCompleted, so the whole scan sits in memory.
     */
    private final List<GitHubFile> allFiles = new ArrayList<>();

    /**
     * Stays null until the first message arrives and marks whether the header fields were read.
     */
    private ManagedClusterPK managedClusterPK;
    private String repoUrl;
    private String branch;

    public SaveGitHubScanResultObserver(GitHubScanResultHandler gitHubScanResultHandler,
                                        StreamObserver<Empty> responseObserver) {
        this.gitHubScanResultHandler = gitHubScanResultHandler;
        this.responseObserver = responseObserver;
    }

    @Override
    public void onNext(SaveGitHubScanResultsRequest request) {
        log.debug("Received batch of {} GitHub files", request.getFilesCount());

        // Cluster, URL and branch in later messages are ignored, even if they differ.
        if (managedClusterPK == null) {
            managedClusterPK = ManagedClusterPK.builder()
                    .serverId(request.getManagedClusterId().getServerId())
                    .clusterId(request.getManagedClusterId().getClusterId())
                    .build();
            repoUrl = request.getRepoUrl();
            branch = request.getBranch();
        }

        for (GitHubFileMessage fileMessage : request.getFilesList()) {
            allFiles.add(convertToEntity(fileMessage));
        }
    }

    /**
     * Only logs; the buffered files never reach the handler, since that call happens only in
     * onCompleted.
     */
    @Override
    public void onError(Throwable t) {
        log.error("Error receiving GitHub scan results", t);
    }

    @Override
    public void onCompleted() {
        log.info("Completed receiving GitHub scan results. Total files: {}", allFiles.size());
        try {
            // If the stream carried no messages, the cluster key, URL and branch are still null
            // here and the list is empty.
            gitHubScanResultHandler.handleScanResults(managedClusterPK, repoUrl, branch, allFiles);
            responseObserver.onNext(Empty.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (Exception e) {
            log.error("Error saving GitHub scan results", e);
            responseObserver.onError(e);
        }
    }

    /**
     * Protobuf reads unset numbers as 0 and unset strings as empty, so a size of 0 or less and an
     * empty SHA are stored as null; a real zero-byte file also gets a null size.
     */
    private GitHubFile convertToEntity(GitHubFileMessage message) {
        return GitHubFile.builder()
                .path(message.getPath())
                .isDirectory(message.getIsDirectory())
                .fileSize(message.getFileSize() > 0 ? message.getFileSize() : null)
                .sha(!message.getSha().isEmpty() ? message.getSha() : null)
                .build();
    }
}
