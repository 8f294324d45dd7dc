/*
 * Bridges the agent to the master service over gRPC. Scan results go up through a client-streaming
 * call. Files are converted to messages and sent in batches, the stream is half-closed, and the
 * caller then blocks on a latch until the master completes or fails the call. The response
 * observer runs on a gRPC thread and shares the latch and an error list with the caller. PR target
 * paths come back from a single blocking request on the second stub.
 */
package com.wellerix.migration.cma.agent.core.github;

import com.wellerix.migration.cma.agent.core.git.GitProviderException;
import com.wellerix.migration.cma.agent.core.git.model.GitFile;
import com.wellerix.migration.cma.agent.core.git.model.GitScanResult;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsResponse;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.GitHubServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class GitHubMasterClient {

    /**
     * Files per streamed request; 250 files go out as three messages of 100, 100 and 50, each
     * repeating the cluster id, repo URL and branch.
     */
    private static final int BATCH_SIZE = 100;

    private final GitHubServiceGrpc.GitHubServiceStub gitHubServiceStub;
    private final GitHubServiceGrpc.GitHubServiceBlockingStub gitHubServiceBlockingStub;

    /**
     * Both stubs use the same "cma-master" client configuration: the async one for the upload
     * stream, the blocking one for target-path lookups.
     */
    public GitHubMasterClient(
            @GrpcClient("cma-master") GitHubServiceGrpc.GitHubServiceStub gitHubServiceStub,
            @GrpcClient("cma-master") GitHubServiceGrpc.GitHubServiceBlockingStub gitHubServiceBlockingStub) {
        this.gitHubServiceStub = gitHubServiceStub;
        this.gitHubServiceBlockingStub = gitHubServiceBlockingStub;
    }

    /**
     * Saves GitHub scan results to the master service.
     * Uses streaming to send files in batches.
     *
     * @param managedClusterPK the cluster primary key
     * @param scanResult the scan result containing repository files
     * @throws GitProviderException if the save operation fails
     */
    public void saveGitHubScanResults(ManagedClusterPK managedClusterPK, GitScanResult scanResult) {
        log.info("Sending GitHub scan results to master for cluster: {}", managedClusterPK);

        // Released by whichever terminal callback, onError or onCompleted, the call ends with.
        final CountDownLatch finishLatch = new CountDownLatch(1);
        // Written on the gRPC callback thread and read only after the latch await, which makes the
        // write visible to the caller.
        final List<Throwable> errors = new ArrayList<>();

        StreamObserver<Empty> responseObserver = new StreamObserver<>() {
            @Override
            public void onNext(Empty value) {
                log.trace("Received response from master");
            }

            @Override
            public void onError(Throwable t) {
                log.error("Error sending GitHub scan results", t);
                errors.add(t);
                finishLatch.countDown();
            }

            @Override
            public void onCompleted() {
                log.info("Successfully sent GitHub scan results to master");
                finishLatch.countDown();
            }
        };

        StreamObserver<SaveGitHubScanResultsRequest> requestObserver =
                gitHubServiceStub.saveGitHubScanResults(responseObserver);

        try {
            // Create managed cluster ID
            ManagedClusterId managedClusterId = ManagedClusterId.newBuilder()
                    .setServerId(managedClusterPK.getServerId())
                    .setClusterId(managedClusterPK.getClusterId())
                    .build();

            // Send files in batches
            List<GitFile> files = scanResult.getFiles();
            // With no files the loop sends no message, so the master receives only a half-close,
            // carrying no cluster id, repo URL or branch.
            int totalFiles = files.size();
            int sentFiles = 0;

            for (int i = 0; i < totalFiles; i += BATCH_SIZE) {
                int end = Math.min(i + BATCH_SIZE, totalFiles);
                // subList is a view of the scan's list, and end is clamped so that the last batch
                // may be shorter.
                List<GitFile> batch = files.subList(i, end);

                // Convert GitFile to GitHubFileMessage
                List<GitHubFileMessage> fileMessages = batch.stream()
                        .map(this::toFileMessage)
                        .toList();

                // Create and send request
                SaveGitHubScanResultsRequest request = SaveGitHubScanResultsRequest.newBuilder()
                        .setManagedClusterId(managedClusterId)
                        .setRepoUrl(scanResult.getRepoUrl())
                        .setBranch(scanResult.getBranch())
                        .addAllFiles(fileMessages)
                        .build();

                requestObserver.onNext(request);
                sentFiles += batch.size();

                // The total is a ceiling division: 250 files give (250 + 99) / 100 = 3 batches.
                log.debug("Sent batch {}/{} ({} files)",
                        (i / BATCH_SIZE + 1),
                        (totalFiles + BATCH_SIZE - 1) / BATCH_SIZE,
                        sentFiles);
            }

            // Complete and wait
            requestObserver.onCompleted();
            // Waits after half-closing because the master reports success or failure only through
            // the response observer; five minutes without either ends in a timeout error.
            if (!finishLatch.await(5, TimeUnit.MINUTES)) {
                throw new GitProviderException("Timeout waiting for master response");
            }

            if (!errors.isEmpty()) {
                // Only the first error is reported, kept as the cause.
                throw new GitProviderException("Error sending scan results: " + errors.get(0).getMessage(), errors.get(0));
            }

            log.info("Successfully sent {} files to master", totalFiles);

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GitProviderException("Interrupted while sending scan results", e);
        } catch (RuntimeException e) {
            requestObserver.onError(e);
            throw e;
        }
    }

    /**
     * Protobuf setters reject null, so a missing SHA becomes an empty string and the size is set
     * only when present; a null path would still throw.
     */
    private GitHubFileMessage toFileMessage(GitFile file) {
        GitHubFileMessage.Builder builder = GitHubFileMessage.newBuilder()
                .setPath(file.getPath())
                .setIsDirectory(file.isDirectory())
                .setSha(nullToEmpty(file.getSha()));

        if (file.getFileSize() != null) {
            builder.setFileSize(file.getFileSize());
        }

        return builder.build();
    }

    private String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Fetches target paths for a GitHub PR from the master service.
     *
     * @param transitionId The transition ID
     * @param transitionStepId The transition step ID
     * @return the response from master containing the target paths
     * @throws GitProviderException if the operation fails
     */
    public GetGitHubPrTargetPathsResponse getGitHubPrTargetPaths(Long transitionId, Long transitionStepId) {
        log.info("Fetching GitHub PR target paths from master for transition: {}, step: {}", transitionId, transitionStepId);

        // The builder runs outside the try, so a failure here, such as unboxing a null id, is not
        // wrapped in GitProviderException.
        GetGitHubPrTargetPathsRequest request = GetGitHubPrTargetPathsRequest.newBuilder()
                .setTransitionId(transitionId)
                .setTransitionStepId(transitionStepId)
                .build();

        // Any failure of the blocking call, typically a gRPC status exception, is logged and
        // rethrown as GitProviderException with the original as its cause.
        try {
            GetGitHubPrTargetPathsResponse response = gitHubServiceBlockingStub.getGitHubPrTargetPaths(request);
            log.info("Received {} target paths from master", response.getTargetPathsCount());
            return response;
        } catch (Exception e) {
            log.error("Failed to get GitHub PR target paths from master", e);
            throw new GitProviderException("Failed to get target paths from master: " + e.getMessage(), e);
        }
    }
}
