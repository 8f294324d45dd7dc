/*
 * Lets a caller block until a gRPC upload call ends. onError and onCompleted set completed under
 * the shared lock and wake all waiters, and onError also records the throwable for getError.
 * awaitCompletion waits on that same lock until completed is true. onNext only logs each response.
 */
package com.wellerix.migration.cma.agent.core.scanner;

import com.wellerix.migration.cma.master_agent.v1.UploadScanResultResponse;

import io.grpc.stub.StreamObserver;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveScanResultResponseObserver implements StreamObserver<UploadScanResultResponse> {
    private final Object lock = new Object();
    /**
     * Read and written only while holding lock, so a completion that arrives before
     * awaitCompletion is still seen.
     */
    private boolean completed = false;
    @Getter
    private Throwable error;

    @Override
    public void onNext(UploadScanResultResponse response) {
        log.trace("Received response: {}", response);
    }

    @Override
    public void onError(Throwable throwable) {
        log.error("Error occurred: {}", throwable.getMessage());
        synchronized (lock) {
            error = throwable;
            completed = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onCompleted() {
        log.trace("scan result uploaded successfully!");
        synchronized (lock) {
            completed = true;
            lock.notifyAll();
        }
    }

    /**
     * If the thread is interrupted, this returns before the call has ended, so getError may still
     * be null.
     */
    public void awaitCompletion() {
        synchronized (lock) {
            // The loop re-checks the flag after every wakeup, and skips waiting entirely when the
            // call has already ended.
            while (!completed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // restore the interrupt flag and stop waiting
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
