/*
 * Client stubs and server binding for a gRPC service with one unary call, SaveCdeGitFileLinks,
 * which sends a SaveCdeGitFileLinksRequest and returns a protobuf Empty. The method descriptor and
 * the service descriptor are each built on first use under a lock on this class, then cached in
 * volatile fields that every stub and server binding shares. Clients pick one of four stub styles
 * built over a Channel. Servers implement AsyncService or extend the base class, and bindService
 * routes incoming calls to that implementation through MethodHandlers, keyed by method id.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Empty;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.StatusException;
import io.grpc.protobuf.ProtoFileDescriptorSupplier;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.protobuf.ProtoServiceDescriptorSupplier;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractBlockingStub;
import io.grpc.stub.AbstractFutureStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import io.grpc.stub.annotations.GrpcGenerated;
import io.grpc.stub.annotations.RpcMethod;

@GrpcGenerated
public final class CdeGitFileLinkServiceGrpc {
    /**
     * Must equal the service name used when building both descriptors below, which in turn must
     * match the package and service name in the proto file descriptor.
     */
    public static final String SERVICE_NAME = "cma.master_agent.v1.CdeGitFileLinkService";
    /**
     * Null until the first getSaveCdeGitFileLinksMethod call. It is volatile so that a thread
     * reading it as non-null also sees the fully built descriptor.
     */
    private static volatile MethodDescriptor<SaveCdeGitFileLinksRequest, Empty> getSaveCdeGitFileLinksMethod;
    /**
     * Has the same value as the literal 0 that bindService passes and that MethodHandlers switches
     * on; all three must agree or calls never reach saveCdeGitFileLinks.
     */
    private static final int METHODID_SAVE_CDE_GIT_FILE_LINKS = 0;
    /**
     * Cache for getServiceDescriptor, null until its first call, published the same way as the
     * method descriptor.
     */
    private static volatile ServiceDescriptor serviceDescriptor;

    private CdeGitFileLinkServiceGrpc() {
    }

    /**
     * Returns the unary method descriptor, building it once. Its full name joins service and
     * method with a slash, as in the annotation. Request and response are marshalled with protobuf
     * marshallers made from their default instances, and local tracing sampling is on.
     */
    @RpcMethod(fullMethodName = "cma.master_agent.v1.CdeGitFileLinkService/SaveCdeGitFileLinks", requestType = SaveCdeGitFileLinksRequest.class, responseType = Empty.class, methodType = MethodDescriptor.MethodType.UNARY)
    public static MethodDescriptor<SaveCdeGitFileLinksRequest, Empty> getSaveCdeGitFileLinksMethod() {
        // Copying the volatile field into a local means the common, already-built path costs one
        // volatile read.
        MethodDescriptor<SaveCdeGitFileLinksRequest, Empty> getSaveCdeGitFileLinksMethod;
        if ((getSaveCdeGitFileLinksMethod = CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod) == null) {
            synchronized (CdeGitFileLinkServiceGrpc.class) {
                // Checking again inside the lock stops two racing threads from each building and
                // publishing a separate descriptor.
                if ((getSaveCdeGitFileLinksMethod = CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod) == null) {
                    // The chained assignment publishes the descriptor to the field and keeps it in
                    // the local that is returned.
                    CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod = getSaveCdeGitFileLinksMethod = MethodDescriptor.<SaveCdeGitFileLinksRequest, Empty>newBuilder().setType(MethodDescriptor.MethodType.UNARY).setFullMethodName(MethodDescriptor.generateFullMethodName("cma.master_agent.v1.CdeGitFileLinkService", "SaveCdeGitFileLinks")).setSampledToLocalTracing(true).setRequestMarshaller(ProtoUtils.marshaller(SaveCdeGitFileLinksRequest.getDefaultInstance())).setResponseMarshaller(ProtoUtils.marshaller(Empty.getDefaultInstance())).setSchemaDescriptor(new CdeGitFileLinkServiceMethodDescriptorSupplier("SaveCdeGitFileLinks")).build();
                }
            }
        }
        return getSaveCdeGitFileLinksMethod;
    }

    /**
     * Async stub, whose results arrive on a StreamObserver. The factory lets the stub base class
     * make copies with changed CallOptions, for example a deadline.
     */
    public static CdeGitFileLinkServiceStub newStub(final Channel channel) {
        final AbstractStub.StubFactory<CdeGitFileLinkServiceStub> factory = new AbstractStub.StubFactory<CdeGitFileLinkServiceStub>() {
            public CdeGitFileLinkServiceStub newStub(final Channel channel, final CallOptions callOptions) {
                return new CdeGitFileLinkServiceStub(channel, callOptions);
            }
        };
        return CdeGitFileLinkServiceStub.newStub(factory, channel);
    }

    /**
     * Blocking stub whose call declares the checked StatusException on failure.
     */
    public static CdeGitFileLinkServiceBlockingV2Stub newBlockingV2Stub(final Channel channel) {
        final AbstractStub.StubFactory<CdeGitFileLinkServiceBlockingV2Stub> factory = new AbstractStub.StubFactory<CdeGitFileLinkServiceBlockingV2Stub>() {
            public CdeGitFileLinkServiceBlockingV2Stub newStub(final Channel channel, final CallOptions callOptions) {
                return new CdeGitFileLinkServiceBlockingV2Stub(channel, callOptions);
            }
        };
        return CdeGitFileLinkServiceBlockingV2Stub.newStub(factory, channel);
    }

    /**
     * Blocking stub whose call reports failures as an unchecked StatusRuntimeException.
     */
    public static CdeGitFileLinkServiceBlockingStub newBlockingStub(final Channel channel) {
        final AbstractStub.StubFactory<CdeGitFileLinkServiceBlockingStub> factory = new AbstractStub.StubFactory<CdeGitFileLinkServiceBlockingStub>() {
            public CdeGitFileLinkServiceBlockingStub newStub(final Channel channel, final CallOptions callOptions) {
                return new CdeGitFileLinkServiceBlockingStub(channel, callOptions);
            }
        };
        return CdeGitFileLinkServiceBlockingStub.newStub(factory, channel);
    }

    /**
     * Stub whose call returns at once with a ListenableFuture that completes with the Empty reply
     * or the failure.
     */
    public static CdeGitFileLinkServiceFutureStub newFutureStub(final Channel channel) {
        final AbstractStub.StubFactory<CdeGitFileLinkServiceFutureStub> factory = new AbstractStub.StubFactory<CdeGitFileLinkServiceFutureStub>() {
            public CdeGitFileLinkServiceFutureStub newStub(final Channel channel, final CallOptions callOptions) {
                return new CdeGitFileLinkServiceFutureStub(channel, callOptions);
            }
        };
        return CdeGitFileLinkServiceFutureStub.newStub(factory, channel);
    }

    public interface AsyncService
    {
        /**
         * Unless overridden, answers every call with an UNIMPLEMENTED status, so the server still
         * replies to the caller.
         */
        default void saveCdeGitFileLinks(SaveCdeGitFileLinksRequest request, StreamObserver<Empty> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod(), responseObserver);
        }
    }

    /**
     * bindService is final, so subclasses only override saveCdeGitFileLinks, and binding always
     * goes through the static bindService.
     */
    public abstract static class CdeGitFileLinkServiceImplBase implements BindableService, AsyncService {
        public final ServerServiceDefinition bindService() {
            return CdeGitFileLinkServiceGrpc.bindService(this);
        }
    }

    public static final class CdeGitFileLinkServiceStub extends AbstractAsyncStub<CdeGitFileLinkServiceStub> {
        private CdeGitFileLinkServiceStub(final Channel channel, final CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Called by the stub base class when it makes a reconfigured copy; keeping the same
         * channel is what lets with-style options chain.
         */
        protected CdeGitFileLinkServiceStub build(final Channel channel, final CallOptions callOptions) {
            return new CdeGitFileLinkServiceStub(channel, callOptions);
        }

        public void saveCdeGitFileLinks(final SaveCdeGitFileLinksRequest request, final StreamObserver<Empty> responseObserver) {
            // Starts a new call for each request on the channel, carrying this stub's options.
            ClientCalls.asyncUnaryCall(this.getChannel().newCall(CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod(), this.getCallOptions()), request, responseObserver);
        }
    }

    public static final class CdeGitFileLinkServiceBlockingV2Stub extends AbstractBlockingStub<CdeGitFileLinkServiceBlockingV2Stub> {
        private CdeGitFileLinkServiceBlockingV2Stub(final Channel channel, final CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected CdeGitFileLinkServiceBlockingV2Stub build(final Channel channel, final CallOptions callOptions) {
            return new CdeGitFileLinkServiceBlockingV2Stub(channel, callOptions);
        }

        public Empty saveCdeGitFileLinks(final SaveCdeGitFileLinksRequest request) throws StatusException {
            // Blocks the calling thread until the server answers.
            return ClientCalls.blockingV2UnaryCall(this.getChannel(), CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod(), this.getCallOptions(), request);
        }
    }

    public static final class CdeGitFileLinkServiceBlockingStub extends AbstractBlockingStub<CdeGitFileLinkServiceBlockingStub> {
        private CdeGitFileLinkServiceBlockingStub(final Channel channel, final CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected CdeGitFileLinkServiceBlockingStub build(final Channel channel, final CallOptions callOptions) {
            return new CdeGitFileLinkServiceBlockingStub(channel, callOptions);
        }

        public Empty saveCdeGitFileLinks(final SaveCdeGitFileLinksRequest request) {
            // Blocks until the server replies and returns the Empty response.
            return ClientCalls.blockingUnaryCall(this.getChannel(), CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod(), this.getCallOptions(), request);
        }
    }

    public static final class CdeGitFileLinkServiceFutureStub extends AbstractFutureStub<CdeGitFileLinkServiceFutureStub> {
        private CdeGitFileLinkServiceFutureStub(final Channel channel, final CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected CdeGitFileLinkServiceFutureStub build(final Channel channel, final CallOptions callOptions) {
            return new CdeGitFileLinkServiceFutureStub(channel, callOptions);
        }

        public ListenableFuture<Empty> saveCdeGitFileLinks(final SaveCdeGitFileLinksRequest request) {
            // Starts the call and returns without waiting for the server.
            return ClientCalls.futureUnaryCall(this.getChannel().newCall(CdeGitFileLinkServiceGrpc.getSaveCdeGitFileLinksMethod(), this.getCallOptions()), request);
        }
    }

    /**
     * Adapts an AsyncService to the server call handlers. It implements all four handler shapes,
     * but bindService only registers it as a unary handler.
     */
    private static final class MethodHandlers<Req, Resp> implements ServerCalls.UnaryMethod<Req, Resp>, ServerCalls.ServerStreamingMethod<Req, Resp>, ServerCalls.ClientStreamingMethod<Req, Resp>, ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final AsyncService serviceImpl;
        private final int methodId;

        MethodHandlers(final AsyncService serviceImpl, final int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        public void invoke(final Req request, final StreamObserver<Resp> responseObserver) {
            switch (this.methodId) {
                case 0: {
                    // Id 0 is the only id; the casts hold because bindService pairs id 0 with the
                    // SaveCdeGitFileLinks descriptor.
                    this.serviceImpl.saveCdeGitFileLinks((SaveCdeGitFileLinksRequest)request, (StreamObserver<Empty>) responseObserver);
                    return;
                }
                default: {
                    // Reached only if a handler is made with an id other than 0.
                    throw new AssertionError();
                }
            }
        }

        /**
         * This form serves streaming calls. The service has none, so every id lands in default and
         * throws.
         */
        public StreamObserver<Req> invoke(final StreamObserver<Resp> responseObserver) {
            switch (this.methodId) {
                default: {
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * Builds the server definition from the shared service descriptor and adds one unary handler
     * with id 0. The method added is the same cached descriptor the service descriptor lists,
     * since both come from getSaveCdeGitFileLinksMethod.
     */
    public static final ServerServiceDefinition bindService(final AsyncService service) {
        return ServerServiceDefinition.builder(getServiceDescriptor()).addMethod(getSaveCdeGitFileLinksMethod(), ServerCalls.asyncUnaryCall(new MethodHandlers<>(service, 0))).build();
    }

    /**
     * Gives reflection-based tools the proto file and service descriptors, taken from
     * CdeGitFileLink's file descriptor.
     */
    private abstract static class CdeGitFileLinkServiceBaseDescriptorSupplier implements ProtoFileDescriptorSupplier, ProtoServiceDescriptorSupplier {
        CdeGitFileLinkServiceBaseDescriptorSupplier() {
        }

        public Descriptors.FileDescriptor getFileDescriptor() {
            return CdeGitFileLink.getDescriptor();
        }

        public Descriptors.ServiceDescriptor getServiceDescriptor() {
            // findServiceByName returns null if that name is absent from the file descriptor.
            return this.getFileDescriptor().findServiceByName("CdeGitFileLinkService");
        }
    }

    private static final class CdeGitFileLinkServiceFileDescriptorSupplier extends CdeGitFileLinkServiceBaseDescriptorSupplier {
        CdeGitFileLinkServiceFileDescriptorSupplier() {
        }
    }

    private static final class CdeGitFileLinkServiceMethodDescriptorSupplier extends CdeGitFileLinkServiceBaseDescriptorSupplier implements ProtoMethodDescriptorSupplier {
        private final String methodName;

        CdeGitFileLinkServiceMethodDescriptorSupplier(final String methodName) {
            this.methodName = methodName;
        }

        public Descriptors.MethodDescriptor getMethodDescriptor() {
            // Looks up the method by the name given at construction, for example
            // SaveCdeGitFileLinks.
            return this.getServiceDescriptor().findMethodByName(this.methodName);
        }
    }

    /**
     * Builds the service descriptor once, with the same double-checked locking as the method
     * descriptor. Inside the lock it calls getSaveCdeGitFileLinksMethod, which takes the same
     * class lock again; Java monitors are reentrant, so this does not deadlock.
     */
    public static ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor result;
        if ((result = CdeGitFileLinkServiceGrpc.serviceDescriptor) == null) {
            synchronized (CdeGitFileLinkServiceGrpc.class) {
                if ((result = CdeGitFileLinkServiceGrpc.serviceDescriptor) == null) {
                    CdeGitFileLinkServiceGrpc.serviceDescriptor = (result = ServiceDescriptor.newBuilder("cma.master_agent.v1.CdeGitFileLinkService").setSchemaDescriptor(new CdeGitFileLinkServiceFileDescriptorSupplier()).addMethod(getSaveCdeGitFileLinksMethod()).build());
                }
            }
        }
        return result;
    }
}
