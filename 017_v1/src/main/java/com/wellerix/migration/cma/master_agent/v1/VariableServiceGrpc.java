/*
 * Provides the client and server bindings for a gRPC service with one unary call,
 * GetVariableContexts, which takes a VariableContextRequest and returns a VariableContextResponse.
 * A single MethodDescriptor is built on first use and cached in a volatile static field. Every
 * client stub and the server binding share it, so both sides agree on the full method name and the
 * protobuf marshallers. Clients get one of four stub kinds from the static factories over a
 * Channel. Servers implement AsyncService or extend VariableServiceImplBase, then register through
 * bindService, which sends incoming calls to MethodHandlers by numeric method id.
 */
package com.wellerix.migration.cma.master_agent.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class VariableServiceGrpc {

  /**
   * The class holds only static members and nested types, so it is never instantiated.
   */
  private VariableServiceGrpc() {}

  /**
   * generateFullMethodName joins this name and "GetVariableContexts" with a slash, giving
   * "cma.master_agent.v1.VariableService/GetVariableContexts", the path that both clients and the
   * server match calls on.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.VariableService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.VariableContextRequest,
      com.wellerix.migration.cma.master_agent.v1.VariableContextResponse> getGetVariableContextsMethod;

  /**
   * Builds the descriptor at most once with double-checked locking. The unsynchronized read serves
   * every call after the first. The second read inside the lock stops two threads that both saw
   * null from each publishing a separate instance. Because the field is volatile, other threads
   * see the descriptor only once it is fully built.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetVariableContexts",
      requestType = com.wellerix.migration.cma.master_agent.v1.VariableContextRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.VariableContextResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.VariableContextRequest,
      com.wellerix.migration.cma.master_agent.v1.VariableContextResponse> getGetVariableContextsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.VariableContextRequest, com.wellerix.migration.cma.master_agent.v1.VariableContextResponse> getGetVariableContextsMethod;
    if ((getGetVariableContextsMethod = VariableServiceGrpc.getGetVariableContextsMethod) == null) {
      synchronized (VariableServiceGrpc.class) {
        if ((getGetVariableContextsMethod = VariableServiceGrpc.getGetVariableContextsMethod) == null) {
          // The request and response default instances act as parsing prototypes for the
          // marshallers. The schema supplier lets reflection tools look up this method's protobuf
          // descriptor by its simple name.
          VariableServiceGrpc.getGetVariableContextsMethod = getGetVariableContextsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.VariableContextRequest, com.wellerix.migration.cma.master_agent.v1.VariableContextResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetVariableContexts"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.VariableContextRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.VariableContextResponse.getDefaultInstance()))
              .setSchemaDescriptor(new VariableServiceMethodDescriptorSupplier("GetVariableContexts"))
              .build();
        }
      }
    }
    return getGetVariableContextsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static VariableServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub calls this factory with default CallOptions. Each factory below has the
    // same shape and differs only in the stub class it creates.
    io.grpc.stub.AbstractStub.StubFactory<VariableServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<VariableServiceStub>() {
        @java.lang.Override
        public VariableServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new VariableServiceStub(channel, callOptions);
        }
      };
    return VariableServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static VariableServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // This stub's unary call declares the checked StatusException, so callers must handle failures
    // at compile time.
    io.grpc.stub.AbstractStub.StubFactory<VariableServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<VariableServiceBlockingV2Stub>() {
        @java.lang.Override
        public VariableServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new VariableServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return VariableServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static VariableServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // This stub reports failed calls through the unchecked StatusRuntimeException thrown by
    // blockingUnaryCall.
    io.grpc.stub.AbstractStub.StubFactory<VariableServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<VariableServiceBlockingStub>() {
        @java.lang.Override
        public VariableServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new VariableServiceBlockingStub(channel, callOptions);
        }
      };
    return VariableServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static VariableServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // This stub's calls return at once with a ListenableFuture instead of blocking or taking an
    // observer.
    io.grpc.stub.AbstractStub.StubFactory<VariableServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<VariableServiceFutureStub>() {
        @java.lang.Override
        public VariableServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new VariableServiceFutureStub(channel, callOptions);
        }
      };
    return VariableServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract that MethodHandlers dispatches to.
   */
  public interface AsyncService {

    default void getVariableContexts(com.wellerix.migration.cma.master_agent.v1.VariableContextRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.VariableContextResponse> responseObserver) {
      // If an implementation doesn't override this method, each call is answered with status
      // UNIMPLEMENTED rather than being left hanging.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetVariableContextsMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service VariableService.
   */
  public static abstract class VariableServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass registers through the same static binding and only needs to
     * override getVariableContexts.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return VariableServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service VariableService.
   */
  public static final class VariableServiceStub
      extends io.grpc.stub.AbstractAsyncStub<VariableServiceStub> {
    /**
     * Instances come only from the newStub factory or from build.
     */
    private VariableServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when an option such as a deadline is changed, so each derived copy
     * keeps this stub type.
     */
    @java.lang.Override
    protected VariableServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new VariableServiceStub(channel, callOptions);
    }

    public void getVariableContexts(com.wellerix.migration.cma.master_agent.v1.VariableContextRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.VariableContextResponse> responseObserver) {
      // Opens a new ClientCall with this stub's options and returns without waiting. The response
      // or the error is delivered later to responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetVariableContextsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service VariableService.
   */
  public static final class VariableServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<VariableServiceBlockingV2Stub> {
    private VariableServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected VariableServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new VariableServiceBlockingV2Stub(channel, callOptions);
    }

    public com.wellerix.migration.cma.master_agent.v1.VariableContextResponse getVariableContexts(com.wellerix.migration.cma.master_agent.v1.VariableContextRequest request) throws io.grpc.StatusException {
      // Blocks the calling thread until the response arrives. A failed call is thrown as a
      // StatusException.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetVariableContextsMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service VariableService.
   */
  public static final class VariableServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<VariableServiceBlockingStub> {
    private VariableServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected VariableServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new VariableServiceBlockingStub(channel, callOptions);
    }

    public com.wellerix.migration.cma.master_agent.v1.VariableContextResponse getVariableContexts(com.wellerix.migration.cma.master_agent.v1.VariableContextRequest request) {
      // Blocks the calling thread until the response arrives. A non-OK status is thrown as a
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetVariableContextsMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service VariableService.
   */
  public static final class VariableServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<VariableServiceFutureStub> {
    private VariableServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected VariableServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new VariableServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.VariableContextResponse> getVariableContexts(
        com.wellerix.migration.cma.master_agent.v1.VariableContextRequest request) {
      // The returned future completes with the response or fails with the call's status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetVariableContextsMethod(), getCallOptions()), request);
    }
  }

  /**
   * The only method id. MethodHandlers switches on it, and bindService pairs it with the single
   * registered method.
   */
  private static final int METHODID_GET_VARIABLE_CONTEXTS = 0;

  /**
   * Adapts an AsyncService to gRPC's server handler interfaces by switching on methodId. It
   * implements all four handler shapes, but only the unary invoke has a case.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts match because bindService builds this handler with
      // METHODID_GET_VARIABLE_CONTEXTS only alongside the GetVariableContexts request and response
      // types. Any other id throws AssertionError.
      switch (methodId) {
        case METHODID_GET_VARIABLE_CONTEXTS:
          serviceImpl.getVariableContexts((com.wellerix.migration.cma.master_agent.v1.VariableContextRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.VariableContextResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // This is the streaming entry point. The service has no streaming methods, so every id
      // reaches AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Combines the shared service descriptor with one method entry: a MethodHandlers for
   * METHODID_GET_VARIABLE_CONTEXTS, wrapped by asyncUnaryCall. It uses the same MethodDescriptor
   * instance that getServiceDescriptor lists.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getGetVariableContextsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.VariableContextRequest,
              com.wellerix.migration.cma.master_agent.v1.VariableContextResponse>(
                service, METHODID_GET_VARIABLE_CONTEXTS)))
        .build();
  }

  /**
   * Looks up the service descriptor by name in the file descriptor held by Vars. Protobuf's
   * findServiceByName returns null when no service has that name.
   */
  private static abstract class VariableServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    VariableServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Vars.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("VariableService");
    }
  }

  /**
   * The supplier attached to the ServiceDescriptor, using only the base lookups.
   */
  private static final class VariableServiceFileDescriptorSupplier
      extends VariableServiceBaseDescriptorSupplier {
    VariableServiceFileDescriptorSupplier() {}
  }

  /**
   * The supplier attached to the MethodDescriptor. It also resolves one method by its simple name,
   * which findMethodByName returns null for if absent.
   */
  private static final class VariableServiceMethodDescriptorSupplier
      extends VariableServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    VariableServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, published once by getServiceDescriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method descriptor. The build calls
   * getGetVariableContextsMethod while holding the class lock. Java monitors are reentrant, so
   * that method's nested synchronized block on the same class cannot deadlock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (VariableServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new VariableServiceFileDescriptorSupplier())
              .addMethod(getGetVariableContextsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
