package com.wellerix.migration.cma.master.grpc;

import io.grpc.ForwardingServerCall;
import io.grpc.ForwardingServerCallListener;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.extern.slf4j.Slf4j;

/**
 * Last line of defence for the master's gRPC services: an exception that escapes a service method
 * or a request observer (and that no GrpcAdvice handled) is logged and ends the call with a status
 * derived from it, instead of leaving the agent waiting on a call that never closes. A
 * StatusRuntimeException keeps its status; anything else becomes INTERNAL with its message.
 */
@Slf4j
public class GlobalExceptionInterceptor implements ServerInterceptor {

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        ClosingAwareServerCall<ReqT, RespT> closingAwareCall = new ClosingAwareServerCall<>(call);
        ServerCall.Listener<ReqT> delegate;
        try {
            delegate = next.startCall(closingAwareCall, headers);
        } catch (RuntimeException e) {
            closingAwareCall.closeWith(e);
            return new ServerCall.Listener<>() {
            };
        }
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<>(delegate) {
            @Override
            public void onMessage(ReqT message) {
                try {
                    super.onMessage(message);
                } catch (RuntimeException e) {
                    closingAwareCall.closeWith(e);
                }
            }

            @Override
            public void onHalfClose() {
                try {
                    super.onHalfClose();
                } catch (RuntimeException e) {
                    closingAwareCall.closeWith(e);
                }
            }

            @Override
            public void onReady() {
                try {
                    super.onReady();
                } catch (RuntimeException e) {
                    closingAwareCall.closeWith(e);
                }
            }

            @Override
            public void onCancel() {
                try {
                    super.onCancel();
                } catch (RuntimeException e) {
                    log.error("Error while cancelling the gRPC call {}", call.getMethodDescriptor().getFullMethodName(), e);
                }
            }

            @Override
            public void onComplete() {
                try {
                    super.onComplete();
                } catch (RuntimeException e) {
                    log.error("Error while completing the gRPC call {}", call.getMethodDescriptor().getFullMethodName(), e);
                }
            }
        };
    }

    /**
     * Remembers whether the call was closed, so an exception after the service already closed it
     * is only logged: closing a call twice throws.
     */
    private static final class ClosingAwareServerCall<ReqT, RespT>
            extends ForwardingServerCall.SimpleForwardingServerCall<ReqT, RespT> {

        private final AtomicBoolean closed = new AtomicBoolean(false);

        ClosingAwareServerCall(ServerCall<ReqT, RespT> delegate) {
            super(delegate);
        }

        @Override
        public void close(Status status, Metadata trailers) {
            if (closed.compareAndSet(false, true)) {
                super.close(status, trailers);
            }
        }

        void closeWith(RuntimeException e) {
            String method = getMethodDescriptor().getFullMethodName();
            log.error("Unhandled error in the gRPC call {}", method, e);
            Status status = Status.fromThrowable(e);
            if (status.getCode() == Status.Code.UNKNOWN) {
                status = Status.INTERNAL.withDescription(e.getMessage()).withCause(e);
            }
            if (closed.get()) {
                return;
            }
            close(status, new Metadata());
        }
    }
}
