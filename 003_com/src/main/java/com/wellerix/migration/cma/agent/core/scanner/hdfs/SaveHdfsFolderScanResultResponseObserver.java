package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import static com.wellerix.migration.cma.agent.core.scanner.hdfs.HdfsLocationMapper.toHdfsLocationWithoutId;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Collects saved locations from the master's response stream and lets the caller block until the
 * stream ends, either successfully or with an error.
 */
@Slf4j
public class SaveHdfsFolderScanResultResponseObserver implements StreamObserver<SaveHdfsFolderScanResultResponse> {

    private final Object lock = new Object();
    @Getter
    private boolean completed = false;
    @Getter
    private Throwable error;
    /**
     * Filled on the gRPC callback thread and read by the caller after awaitCompletion returns.
     * After an error it holds only what arrived before it.
     */
    @Getter
    private final List<HdfsLocation> savedHdfsLocations = new ArrayList<>();

    @Override
    public void onNext(SaveHdfsFolderScanResultResponse response) {
        log.trace("Received response: {}", response);
        // Responses without locations are skipped. Results accumulate across all responses in
        // arrival order.
        if (response.getSavedHdfsLocationsCount() == 0) {
            log.trace("No HDFS locations were saved in the response.");
            return;
        }
        log.trace("Received {} saved HDFS locations.", response.getSavedHdfsLocationsCount());
        savedHdfsLocations.addAll(response.getSavedHdfsLocationsList().stream()
                .map(hdfsLocation -> toHdfsLocationWithoutId(hdfsLocation, response.getManagedClusterId()))
                .toList());
    }

    @Override
    public void onError(Throwable throwable) {
        // Set the completion flag on error as well to avoid waiting indefinitely.
        log.error("Error occurred: {}", throwable.getMessage());
        synchronized (lock) {
            error = throwable;
            completed = true;
            // Notify all threads so the waiting thread is woken up.
            lock.notifyAll();
        }
    }

    @Override
    public void onCompleted() {
        log.trace("HDFS locations were uploaded successfully!");
        synchronized (lock) {
            completed = true;
            lock.notifyAll();
        }
    }

    /**
     * Blocks until onCompleted or onError sets completed. The loop re-checks the flag, so
     * completion before the wait begins or a spurious wakeup is handled. An interrupt ends the wait
     * and restores the thread's interrupt status.
     */
    public void awaitCompletion() {
        synchronized (lock) {
            while (!completed) {
                try {
                    lock.wait(); // Release the lock while waiting until notified.
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
