/*
 * Base for gRPC request observers. Subclasses implement onNextImpl, and onNext wraps it so any
 * exception is logged and sent to the response observer as an error. onError only logs, while
 * onCompleted logs and completes the response stream without sending a message.
 */
package com.wellerix.migration.cma.master.grpc.commons;

import io.grpc.stub.StreamObserver;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public abstract class BaseStreamObserver<REQUEST, RESPONSE> implements StreamObserver<REQUEST> {

    protected final StreamObserver<RESPONSE> responseObserver;

    protected abstract void onNextImpl(REQUEST request);

    @Override
    public void onNext(REQUEST request)  {
        try {
            onNextImpl(request);
        } catch (Exception e) {
            log.error("An error occurred while processing result request", e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        log.error("An error occurred while saving the result", throwable);
    }

    @Override
    public void onCompleted() {
        log.trace("Result saved successfully!");
        responseObserver.onCompleted();
    }
}
