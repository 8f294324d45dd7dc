/*
 * Defines the gRPC contract for one unary call, GenerateServerId, which takes a
 * GenerateServerIdRequest and returns a GenerateServerIdResponse, and supplies both the client
 * side and the server side of it. Clients get one of four stub kinds from a Channel, and each stub
 * starts calls using the shared method descriptor plus its own CallOptions. Servers extend
 * ClusterServerServiceImplBase or implement AsyncService; bindService then wraps the
 * implementation in MethodHandlers, which route incoming calls by a numeric method id. The method
 * descriptor and the service descriptor are each built lazily, only once, and cached in volatile
 * static fields, and the service descriptor holds that same method descriptor instance.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * <pre>
 * *
 * ClusterServerService listens for generate ServerId requests.
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class ClusterServerServiceGrpc {

  /**
   * The class holds only static members and nested types, so the private constructor keeps it from
   * being instantiated.
   */
  private ClusterServerServiceGrpc() {}

  /**
   * Prefixes the full method name, giving
   * "cma.master_agent.v1.ClusterServerService/GenerateServerId". Client and server must agree on
   * this exact string, or calls cannot be routed to the method.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.ClusterServerService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest,
      com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse> getGenerateServerIdMethod;

  /**
   * Uses double-checked locking. The first read of the volatile field skips the lock once the
   * descriptor exists. The second read, inside the synchronized block, makes sure only one of
   * several threads racing on first use builds it. The descriptor sets the unary type and
   * marshallers made from the default request and response instances. It also gets a schema
   * supplier that names the method, so the protobuf descriptor can be found by reflection.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GenerateServerId",
      requestType = com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest,
      com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse> getGenerateServerIdMethod() {
    // Local copy, so the volatile field is read once per check rather than on every use.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest, com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse> getGenerateServerIdMethod;
    if ((getGenerateServerIdMethod = ClusterServerServiceGrpc.getGenerateServerIdMethod) == null) {
      synchronized (ClusterServerServiceGrpc.class) {
        if ((getGenerateServerIdMethod = ClusterServerServiceGrpc.getGenerateServerIdMethod) == null) {
          // Assigning the finished descriptor to the volatile field publishes it, so any thread
          // that later reads a non-null value sees a fully built object.
          ClusterServerServiceGrpc.getGenerateServerIdMethod = getGenerateServerIdMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest, com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GenerateServerId"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ClusterServerServiceMethodDescriptorSupplier("GenerateServerId"))
              .build();
        }
      }
    }
    return getGenerateServerIdMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ClusterServerServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub.newStub create the stub with default CallOptions. Stubs built
    // this way share the channel, and each configuration change yields a new stub instead of
    // altering this one.
    io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceStub>() {
        @java.lang.Override
        public ClusterServerServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ClusterServerServiceStub(channel, callOptions);
        }
      };
    return ClusterServerServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ClusterServerServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, producing the blocking variant whose call reports failures
    // as a checked exception.
    io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceBlockingV2Stub>() {
        @java.lang.Override
        public ClusterServerServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ClusterServerServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return ClusterServerServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ClusterServerServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the blocking variant whose call reports failures as an
    // unchecked exception.
    io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceBlockingStub>() {
        @java.lang.Override
        public ClusterServerServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ClusterServerServiceBlockingStub(channel, callOptions);
        }
      };
    return ClusterServerServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ClusterServerServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the stub whose call returns a ListenableFuture.
    io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ClusterServerServiceFutureStub>() {
        @java.lang.Override
        public ClusterServerServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ClusterServerServiceFutureStub(channel, callOptions);
        }
      };
    return ClusterServerServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * *
   * ClusterServerService listens for generate ServerId requests.
   * </pre>
   */
  public interface AsyncService {

    /**
     * <pre>
     * Generate ServerId based on passes params.
     * </pre>
     */
    default void generateServerId(com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse> responseObserver) {
      // When a server does not override this method, the call is answered with an UNIMPLEMENTED
      // status instead of being left without a reply.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGenerateServerIdMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service ClusterServerService.
   * <pre>
   * *
   * ClusterServerService listens for generate ServerId requests.
   * </pre>
   */
  public static abstract class ClusterServerServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Marked final so subclasses cannot change how the service is registered. It passes this
     * instance to the static bindService as the implementation.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return ClusterServerServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ClusterServerService.
   * <pre>
   * *
   * ClusterServerService listens for generate ServerId requests.
   * </pre>
   */
  public static final class ClusterServerServiceStub
      extends io.grpc.stub.AbstractAsyncStub<ClusterServerServiceStub> {
    private ClusterServerServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-style method, such as setting a deadline, needs a
     * copy of the stub carrying changed CallOptions.
     */
    @java.lang.Override
    protected ClusterServerServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ClusterServerServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Generate ServerId based on passes params.
     * </pre>
     */
    public void generateServerId(com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse> responseObserver) {
      // Starts the call and returns at once. The result arrives later on responseObserver, either
      // as onNext followed by onCompleted, or as onError with the failure status.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGenerateServerIdMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ClusterServerService.
   * <pre>
   * *
   * ClusterServerService listens for generate ServerId requests.
   * </pre>
   */
  public static final class ClusterServerServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<ClusterServerServiceBlockingV2Stub> {
    private ClusterServerServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ClusterServerServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ClusterServerServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * <pre>
     * Generate ServerId based on passes params.
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse generateServerId(com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest request) throws io.grpc.StatusException {
      // Blocks the calling thread until the response arrives. A failed call surfaces as a checked
      // StatusException, which callers must handle.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGenerateServerIdMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service ClusterServerService.
   * <pre>
   * *
   * ClusterServerService listens for generate ServerId requests.
   * </pre>
   */
  public static final class ClusterServerServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<ClusterServerServiceBlockingStub> {
    private ClusterServerServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ClusterServerServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ClusterServerServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Generate ServerId based on passes params.
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse generateServerId(com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest request) {
      // Blocks until the response arrives. A failed call surfaces as an unchecked
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGenerateServerIdMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ClusterServerService.
   * <pre>
   * *
   * ClusterServerService listens for generate ServerId requests.
   * </pre>
   */
  public static final class ClusterServerServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<ClusterServerServiceFutureStub> {
    private ClusterServerServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ClusterServerServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ClusterServerServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Generate ServerId based on passes params.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse> generateServerId(
        com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest request) {
      // Returns immediately. The future completes with the response, or fails with a status
      // exception if the call fails.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGenerateServerIdMethod(), getCallOptions()), request);
    }
  }

  /**
   * MethodHandlers switches on this id, and bindService creates the handler with it. Zero is the
   * only id defined.
   */
  private static final int METHODID_GENERATE_SERVER_ID = 0;

  /**
   * One handler class implements all four call shapes, so a single dispatcher type can serve any
   * method. The methodId fixed at construction decides which service method gets called.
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
      // bindService builds the handler with id 0, so each incoming request reaches
      // generateServerId after casting to the concrete request and observer types. Any other id
      // throws AssertionError, because no other method is defined.
      switch (methodId) {
        case METHODID_GENERATE_SERVER_ID:
          serviceImpl.generateServerId((com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No streaming methods exist, so every id throws AssertionError here. bindService registers
      // the handler only as a unary method.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition from the cached service descriptor and adds the single method
   * with a unary handler. The builder requires each added method to match one in the service
   * descriptor. That holds because both use the same getGenerateServerIdMethod instance.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getGenerateServerIdMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GenerateServerIdRequest,
              com.wellerix.migration.cma.master_agent.v1.GenerateServerIdResponse>(
                service, METHODID_GENERATE_SERVER_ID)))
        .build();
  }

  /**
   * Links the gRPC descriptors to the protobuf schema. The file descriptor comes from
   * ClusterOuterClass, and the service is then looked up inside it by its simple name.
   */
  private static abstract class ClusterServerServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    ClusterServerServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.wellerix.migration.cma.master_agent.v1.ClusterOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the name is absent, so this string must match the
      // service name in the schema.
      return getFileDescriptor().findServiceByName("ClusterServerService");
    }
  }

  private static final class ClusterServerServiceFileDescriptorSupplier
      extends ClusterServerServiceBaseDescriptorSupplier {
    ClusterServerServiceFileDescriptorSupplier() {}
  }

  /**
   * Extends the base lookup down to a single method, whose name is passed in when the method
   * descriptor is built. Here that name is "GenerateServerId".
   */
  private static final class ClusterServerServiceMethodDescriptorSupplier
      extends ClusterServerServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    ClusterServerServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // findMethodByName returns null for an unknown name, so the stored name must match the
      // schema exactly.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, filled once by getServiceDescriptor using the same double-checked
   * locking as the method descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local, so the fast path performs a single volatile
    // read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ClusterServerServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // getGenerateServerIdMethod may take the same class lock while this thread already holds
          // it. Java monitors are reentrant, so this nested locking does not deadlock.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ClusterServerServiceFileDescriptorSupplier())
              .addMethod(getGenerateServerIdMethod())
              .build();
        }
      }
    }
    return result;
  }
}
