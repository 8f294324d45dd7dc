/*
 * Trace-logs the full method name of each outgoing gRPC call while the channel creates it, and
 * returns the call unchanged.
 */
package com.wellerix.migration.cma.agent.core;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.MethodDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogGrpcInterceptor implements ClientInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogGrpcInterceptor.class);

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
            MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        LOGGER.trace("start {}", method.getFullMethodName());
        // newCall only creates the call object, and the caller starts it later, so the "end" line
        // marks creation, not completion.
        ClientCall<ReqT, RespT> response = next.newCall(method, callOptions);
        LOGGER.trace("end {}", method.getFullMethodName());
        return response;
    }
}
