/*
 * Receives the responses of a gRPC component-version upload and lets a caller block until the
 * stream ends. The gRPC callbacks and awaitCompletion share the completed flag under one lock;
 * onError and onCompleted both set it and wake all waiters.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse;

import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveComponentVersionResponseObserver implements StreamObserver<SaveComponentVersionResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveComponentVersionResponseObserver.class);

    private final Object lock = new Object();
    private boolean completed = false;

    @Override
    public void onNext(SaveComponentVersionResponse saveComponentVersionResponse) {
        LOGGER.trace("Received response: {}", saveComponentVersionResponse);
    }

    @Override
    public void onError(Throwable throwable) {
        LOGGER.error("Error occurred: {}", throwable.getMessage());
        synchronized (lock) {
            completed = true;
            lock.notifyAll();
        }

    }

    @Override
    public void onCompleted() {
        LOGGER.trace("component.json uploaded successfully!");
        synchronized (lock) {
            completed = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns once either terminal callback has fired, so it does not tell success from failure.
     * If the waiting thread is interrupted, it restores the interrupt flag and returns early.
     */
    public void awaitCompletion() {
        synchronized (lock) {
            // The flag is checked again after each wakeup, because wait can return before a
            // callback has run.
            while(!completed){
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
