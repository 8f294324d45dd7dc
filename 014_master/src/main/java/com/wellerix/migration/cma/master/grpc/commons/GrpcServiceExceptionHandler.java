/*
 * Maps domain exceptions thrown from gRPC service methods to gRPC statuses whose description is
 * the exception message. Validation failures become INVALID_ARGUMENT, not-found becomes NOT_FOUND,
 * and other ApiException instances become INTERNAL.
 */
package com.wellerix.migration.cma.master.grpc.commons;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

import io.grpc.Status;

import net.devh.boot.grpc.server.advice.GrpcAdvice;
import net.devh.boot.grpc.server.advice.GrpcExceptionHandler;

@GrpcAdvice
public class GrpcServiceExceptionHandler {

    @GrpcExceptionHandler(ValidationException.class)
    public Status handleInvalidArguments(ValidationException e) {
        return Status.INVALID_ARGUMENT.withDescription(e.getMessage());
    }

    @GrpcExceptionHandler(NotFoundException.class)
    public Status handleNotFound(NotFoundException e) {
        return Status.NOT_FOUND.withDescription(e.getMessage());
    }

    /**
     * Catches ApiException cases not matched by the two handlers above and reports them as
     * INTERNAL.
     */
    @GrpcExceptionHandler(ApiException.class)
    public Status handleUnknownApiException(ApiException e) {
        return Status.INTERNAL.withDescription(e.getMessage());
    }
}
