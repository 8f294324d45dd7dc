/*
 * Defines the client and server bindings for the gRPC service
 * cma.master_agent.v1.ManagedClusterService, which has three unary calls and one client-streaming
 * call. Each call's MethodDescriptor is built lazily on first use, cached in a volatile static
 * field and shared by the four client stub kinds, the server binding and the service descriptor. A
 * client gets a stub from one of the static factory methods on a Channel, and each stub method
 * opens a new call with the cached descriptor and the stub's current CallOptions. On the server,
 * bindService wraps an AsyncService in MethodHandlers keyed by an integer method id, and each
 * handler's invoke switches on that id to reach the matching service method. Protobuf schema
 * descriptors come from the ClusterOuterClass file descriptor through the descriptor supplier
 * classes.
 */
package com.wellerix.migration.cma.master_agent.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * <pre>
 * MCS (Managed cluster service) deals with operations on the managed cluster
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class ManagedClusterServiceGrpc {

  /**
   * The private constructor keeps the class from being instantiated, so every member is reached
   * statically.
   */
  private ManagedClusterServiceGrpc() {}

  /**
   * Every full method name is this service name, a slash and the method name, for example
   * cma.master_agent.v1.ManagedClusterService/SaveManagedCluster; client and server must agree on
   * it for calls to be routed.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.ManagedClusterService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest,
      com.google.protobuf.Empty> getSaveManagedClusterMethod;

  /**
   * Builds the SaveManagedCluster descriptor at most once per class load with double-checked
   * locking, then hands out the same instance on every later call.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveManagedCluster",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest,
      com.google.protobuf.Empty> getSaveManagedClusterMethod() {
    // The volatile field is read once into this local, so the common path after initialisation
    // costs a single volatile read and returns a consistent value.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest, com.google.protobuf.Empty> getSaveManagedClusterMethod;
    if ((getSaveManagedClusterMethod = ManagedClusterServiceGrpc.getSaveManagedClusterMethod) == null) {
      // The lock is the class object, the same monitor used by the other descriptor getters and by
      // getServiceDescriptor, so only one thread builds any descriptor at a time.
      synchronized (ManagedClusterServiceGrpc.class) {
        // A second check is needed because another thread may have built and published the
        // descriptor between the unlocked check and taking the lock; without it two distinct
        // descriptors could escape.
        if ((getSaveManagedClusterMethod = ManagedClusterServiceGrpc.getSaveManagedClusterMethod) == null) {
          // The chained assignment publishes through the volatile field and keeps the local for
          // the return; the marshallers use the default message instances to parse and serialize,
          // and the schema supplier resolves the protobuf method only when asked.
          ManagedClusterServiceGrpc.getSaveManagedClusterMethod = getSaveManagedClusterMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveManagedCluster"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new ManagedClusterServiceMethodDescriptorSupplier("SaveManagedCluster"))
              .build();
        }
      }
    }
    // Returns the local rather than rereading the field, which avoids a second volatile read.
    return getSaveManagedClusterMethod;
  }

  /**
   * Cache for the client-streaming SaveComponentVersions descriptor; null until the first call of
   * its getter.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse> getSaveComponentVersionsMethod;

  /**
   * Same lazy double-checked construction as the unary getters, but the descriptor is
   * CLIENT_STREAMING, so a call carries any number of requests and ends with one
   * SaveComponentVersionResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveComponentVersions",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse> getSaveComponentVersionsMethod() {
    // Local copy of the volatile cache, read once so the fast path needs a single volatile read.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest, com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse> getSaveComponentVersionsMethod;
    if ((getSaveComponentVersionsMethod = ManagedClusterServiceGrpc.getSaveComponentVersionsMethod) == null) {
      // Rechecking under the shared class lock prevents two threads from each building and
      // publishing their own descriptor.
      synchronized (ManagedClusterServiceGrpc.class) {
        if ((getSaveComponentVersionsMethod = ManagedClusterServiceGrpc.getSaveComponentVersionsMethod) == null) {
          ManagedClusterServiceGrpc.getSaveComponentVersionsMethod = getSaveComponentVersionsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest, com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveComponentVersions"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ManagedClusterServiceMethodDescriptorSupplier("SaveComponentVersions"))
              .build();
        }
      }
    }
    // The returned instance is the one every stub and the server binding use for this method.
    return getSaveComponentVersionsMethod;
  }

  /**
   * Cache for the ManagedClusterExists descriptor, written once under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest,
      com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse> getManagedClusterExistsMethod;

  /**
   * Lazily builds the unary ManagedClusterExists descriptor; the name string passed to the schema
   * supplier must match the method name in the proto service or its lookup finds nothing.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ManagedClusterExists",
      requestType = com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest,
      com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse> getManagedClusterExistsMethod() {
    // Local copy of the volatile cache so the initialised path reads it only once.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest, com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse> getManagedClusterExistsMethod;
    if ((getManagedClusterExistsMethod = ManagedClusterServiceGrpc.getManagedClusterExistsMethod) == null) {
      // The class lock guards construction; the inner null check decides whether this thread
      // builds.
      synchronized (ManagedClusterServiceGrpc.class) {
        if ((getManagedClusterExistsMethod = ManagedClusterServiceGrpc.getManagedClusterExistsMethod) == null) {
          ManagedClusterServiceGrpc.getManagedClusterExistsMethod = getManagedClusterExistsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest, com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ManagedClusterExists"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ManagedClusterServiceMethodDescriptorSupplier("ManagedClusterExists"))
              .build();
        }
      }
    }
    // Returns the descriptor cached on the first call.
    return getManagedClusterExistsMethod;
  }

  /**
   * Cache for the SaveOnpremClassicCluster descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> getSaveOnpremClassicClusterMethod;

  /**
   * Lazily builds the unary SaveOnpremClassicCluster descriptor using the same double-checked
   * pattern and the same class lock as the other getters.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveOnpremClassicCluster",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> getSaveOnpremClassicClusterMethod() {
    // Read once so that the fast path after initialisation does not touch the volatile field
    // again.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest, com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> getSaveOnpremClassicClusterMethod;
    if ((getSaveOnpremClassicClusterMethod = ManagedClusterServiceGrpc.getSaveOnpremClassicClusterMethod) == null) {
      // Construction happens under the class monitor, and the recheck inside ensures a single
      // published instance.
      synchronized (ManagedClusterServiceGrpc.class) {
        if ((getSaveOnpremClassicClusterMethod = ManagedClusterServiceGrpc.getSaveOnpremClassicClusterMethod) == null) {
          ManagedClusterServiceGrpc.getSaveOnpremClassicClusterMethod = getSaveOnpremClassicClusterMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest, com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveOnpremClassicCluster"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ManagedClusterServiceMethodDescriptorSupplier("SaveOnpremClassicCluster"))
              .build();
        }
      }
    }
    // Callers always receive the single cached instance from this point on.
    return getSaveOnpremClassicClusterMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ManagedClusterServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory gives the library a way to construct this stub type, since the stub
    // constructor is private.
    io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceStub>() {
        @java.lang.Override
        public ManagedClusterServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Each request for a stub yields a fresh instance bound to the given channel and call
          // options.
          return new ManagedClusterServiceStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub invokes the factory with the channel and default call options; per-call
    // settings are added later through the with-methods, which go through build.
    return ManagedClusterServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static ManagedClusterServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Factory for the blocking stub whose methods throw checked StatusException and which also
    // exposes the client-streaming call.
    io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceBlockingV2Stub>() {
        @java.lang.Override
        public ManagedClusterServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ManagedClusterServiceBlockingV2Stub(channel, callOptions);
        }
      };
    // Builds the stub on the channel with default call options.
    return ManagedClusterServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ManagedClusterServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for the older blocking stub, which offers only the three unary methods.
    io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceBlockingStub>() {
        @java.lang.Override
        public ManagedClusterServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ManagedClusterServiceBlockingStub(channel, callOptions);
        }
      };
    // Builds the stub on the channel with default call options.
    return ManagedClusterServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ManagedClusterServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub, which also offers only the unary methods.
    io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ManagedClusterServiceFutureStub>() {
        @java.lang.Override
        public ManagedClusterServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ManagedClusterServiceFutureStub(channel, callOptions);
        }
      };
    // Builds the stub on the channel with default call options.
    return ManagedClusterServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * MCS (Managed cluster service) deals with operations on the managed cluster
   * </pre>
   */
  public interface AsyncService {

    /**
     * <pre>
     * Saves managed cluster data
     * </pre>
     */
    default void saveManagedCluster(com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Unless an implementation overrides this default, the client receives an UNIMPLEMENTED
      // status for this call.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveManagedClusterMethod(), responseObserver);
    }

    /**
     * <pre>
     * Saves component data
     * </pre>
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest> saveComponentVersions(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse> responseObserver) {
      // Without an override the call is closed with UNIMPLEMENTED and the returned observer
      // discards whatever requests the client sends.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveComponentVersionsMethod(), responseObserver);
    }

    /**
     * <pre>
     * Checks if a managed cluster exists
     * </pre>
     */
    default void managedClusterExists(com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse> responseObserver) {
      // Default reply is an UNIMPLEMENTED status, so a server that binds the service without
      // overriding this still answers the call.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getManagedClusterExistsMethod(), responseObserver);
    }

    /**
     * <pre>
     * Saves an on prem classic cluster
     * </pre>
     */
    default void saveOnpremClassicCluster(com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> responseObserver) {
      // Default reply is an UNIMPLEMENTED status until an implementation overrides this method.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveOnpremClassicClusterMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service ManagedClusterService.
   * <pre>
   * MCS (Managed cluster service) deals with operations on the managed cluster
   * </pre>
   */
  public static abstract class ManagedClusterServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Made final so that subclasses cannot change the routing; they override the AsyncService
     * methods instead.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Passes this object to the static bindService, which registers all four methods with
      // handlers that call back into it.
      return ManagedClusterServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ManagedClusterService.
   * <pre>
   * MCS (Managed cluster service) deals with operations on the managed cluster
   * </pre>
   */
  public static final class ManagedClusterServiceStub
      extends io.grpc.stub.AbstractAsyncStub<ManagedClusterServiceStub> {
    /**
     * Private, so instances come only from newStub or from build when a with-method derives a
     * copy.
     */
    private ManagedClusterServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-method changes call options, producing a new stub
     * on the same channel; the original stub is left unchanged.
     */
    @java.lang.Override
    protected ManagedClusterServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The copy carries the updated options into every call it opens.
      return new ManagedClusterServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Saves managed cluster data
     * </pre>
     */
    public void saveManagedCluster(com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Each invocation opens a new ClientCall with the current call options, sends the single
      // request and delivers the response or error to the observer without blocking.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveManagedClusterMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Saves component data
     * </pre>
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest> saveComponentVersions(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse> responseObserver) {
      // The returned observer is the request side: the caller sends each
      // SaveComponentVersionRequest with onNext and must call onCompleted before the server's
      // single response arrives at responseObserver.
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSaveComponentVersionsMethod(), getCallOptions()), responseObserver);
    }

    /**
     * <pre>
     * Checks if a managed cluster exists
     * </pre>
     */
    public void managedClusterExists(com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse> responseObserver) {
      // Opens a new call per invocation; the answer or failure status reaches the observer
      // asynchronously.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getManagedClusterExistsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Saves an on prem classic cluster
     * </pre>
     */
    public void saveOnpremClassicCluster(com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> responseObserver) {
      // Non-blocking unary call; the response observer receives either one response with
      // completion or an error.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveOnpremClassicClusterMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ManagedClusterService.
   * <pre>
   * MCS (Managed cluster service) deals with operations on the managed cluster
   * </pre>
   */
  public static final class ManagedClusterServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<ManagedClusterServiceBlockingV2Stub> {
    /**
     * Private constructor; copies with other options are made through build.
     */
    private ManagedClusterServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the library when a with-method needs a copy carrying new call options.
     */
    @java.lang.Override
    protected ManagedClusterServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ManagedClusterServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * <pre>
     * Saves managed cluster data
     * </pre>
     */
    public com.google.protobuf.Empty saveManagedCluster(com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest request) throws io.grpc.StatusException {
      // Blocks the calling thread until the reply arrives, and reports a failed call as a checked
      // StatusException rather than an unchecked one.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSaveManagedClusterMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Saves component data
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest, com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse>
        saveComponentVersions() {
      // Returns a BlockingClientCall handle through which the caller writes requests, half-closes
      // and then reads the single response, all while blocking.
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSaveComponentVersionsMethod(), getCallOptions());
    }

    /**
     * <pre>
     * Checks if a managed cluster exists
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse managedClusterExists(com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest request) throws io.grpc.StatusException {
      // Blocks for the reply; a non-OK status surfaces as StatusException.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getManagedClusterExistsMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Saves an on prem classic cluster
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse saveOnpremClassicCluster(com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest request) throws io.grpc.StatusException {
      // Blocks until the server replies and throws StatusException on a failed call.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSaveOnpremClassicClusterMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service ManagedClusterService.
   * <pre>
   * MCS (Managed cluster service) deals with operations on the managed cluster
   * </pre>
   */
  public static final class ManagedClusterServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<ManagedClusterServiceBlockingStub> {
    /**
     * Private constructor; this stub has no client-streaming method because it offers only calls
     * that send a single request.
     */
    private ManagedClusterServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by the with-methods to derive a stub with changed call options.
     */
    @java.lang.Override
    protected ManagedClusterServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ManagedClusterServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Saves managed cluster data
     * </pre>
     */
    public com.google.protobuf.Empty saveManagedCluster(com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest request) {
      // Blocks until the response arrives; a failed call is thrown as the unchecked
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveManagedClusterMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Checks if a managed cluster exists
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse managedClusterExists(com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest request) {
      // Blocking unary call; errors arrive as StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getManagedClusterExistsMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Saves an on prem classic cluster
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse saveOnpremClassicCluster(com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest request) {
      // Waits for the server's response and throws StatusRuntimeException if the call fails.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveOnpremClassicClusterMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ManagedClusterService.
   * <pre>
   * MCS (Managed cluster service) deals with operations on the managed cluster
   * </pre>
   */
  public static final class ManagedClusterServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<ManagedClusterServiceFutureStub> {
    /**
     * Private constructor; this stub likewise exposes only the unary methods.
     */
    private ManagedClusterServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the with-methods to create a copy carrying new call options.
     */
    @java.lang.Override
    protected ManagedClusterServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ManagedClusterServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Saves managed cluster data
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> saveManagedCluster(
        com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest request) {
      // Returns at once with a ListenableFuture that completes with the response, or fails with
      // the call's status; cancelling the future cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveManagedClusterMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Checks if a managed cluster exists
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse> managedClusterExists(
        com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest request) {
      // The future resolves to the ManagedClusterExistsResponse or fails with the call's error
      // status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getManagedClusterExistsMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Saves an on prem classic cluster
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse> saveOnpremClassicCluster(
        com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest request) {
      // Non-blocking call whose outcome is read from the returned future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveOnpremClassicClusterMethod(), getCallOptions()), request);
    }
  }

  /**
   * Method ids route dispatch inside MethodHandlers; the unary methods take 0 to 2 and the
   * streaming method takes 3, so the numbering does not follow declaration order, and each id must
   * stay distinct.
   */
  private static final int METHODID_SAVE_MANAGED_CLUSTER = 0;
  private static final int METHODID_MANAGED_CLUSTER_EXISTS = 1;
  private static final int METHODID_SAVE_ONPREM_CLASSIC_CLUSTER = 2;
  private static final int METHODID_SAVE_COMPONENT_VERSIONS = 3;

  /**
   * One handler class serves every call kind; the server library calls whichever invoke overload
   * matches the call type it was registered with in bindService.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation that receives the dispatched calls.
     */
    private final AsyncService serviceImpl;
    /**
     * Chooses which service method each invoke forwards to.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Request-and-observer overload used for the three unary methods; the unchecked casts hold
     * because bindService pairs each id with that method's own request and response types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // For example, a handler built with METHODID_MANAGED_CLUSTER_EXISTS, id 1, forwards to
      // managedClusterExists.
      switch (methodId) {
        case METHODID_SAVE_MANAGED_CLUSTER:
          serviceImpl.saveManagedCluster((com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_MANAGED_CLUSTER_EXISTS:
          serviceImpl.managedClusterExists((com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse>) responseObserver);
          break;
        case METHODID_SAVE_ONPREM_CLASSIC_CLUSTER:
          serviceImpl.saveOnpremClassicCluster((com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse>) responseObserver);
          break;
        // Reached only if a handler is paired with an id that has no unary case here, such as the
        // streaming id 3.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Observer-only overload used for client-streaming calls; it returns the implementation's
     * request observer so the library can feed it incoming messages.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only SaveComponentVersions, id 3, is a streaming method, so it is the only case.
      switch (methodId) {
        case METHODID_SAVE_COMPONENT_VERSIONS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveComponentVersions(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse>) responseObserver);
        // Any unary id arriving here is a mismatch between handler and call type.
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Registers each of the four methods with the wrapper that matches its call type and a
   * MethodHandlers carrying its id; the resulting definition is what a gRPC server adds to serve
   * this service.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Uses the shared service descriptor so the registered methods are the same descriptor
    // instances the clients use.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveManagedClusterMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest,
              com.google.protobuf.Empty>(
                service, METHODID_SAVE_MANAGED_CLUSTER)))
        .addMethod(
          getSaveComponentVersionsMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveComponentVersionResponse>(
                service, METHODID_SAVE_COMPONENT_VERSIONS)))
        .addMethod(
          getManagedClusterExistsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsRequest,
              com.wellerix.migration.cma.master_agent.v1.ManagedClusterExistsResponse>(
                service, METHODID_MANAGED_CLUSTER_EXISTS)))
        .addMethod(
          getSaveOnpremClassicClusterMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterResponse>(
                service, METHODID_SAVE_ONPREM_CLASSIC_CLUSTER)))
        .build();
  }

  /**
   * Common base for the schema suppliers; it locates the service inside the protobuf file
   * descriptor so tools such as server reflection can read its schema.
   */
  private static abstract class ManagedClusterServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    ManagedClusterServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The file descriptor comes from the ClusterOuterClass message class that holds this
      // service's proto file.
      return com.wellerix.migration.cma.master_agent.v1.ClusterOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looked up by plain service name within the file; protobuf returns null if no service of
      // that name exists.
      return getFileDescriptor().findServiceByName("ManagedClusterService");
    }
  }

  /**
   * File and service level supplier attached to the whole service descriptor.
   */
  private static final class ManagedClusterServiceFileDescriptorSupplier
      extends ManagedClusterServiceBaseDescriptorSupplier {
    ManagedClusterServiceFileDescriptorSupplier() {}
  }

  /**
   * Method-level supplier attached to each MethodDescriptor, holding the name it resolves on
   * demand.
   */
  private static final class ManagedClusterServiceMethodDescriptorSupplier
      extends ManagedClusterServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Must equal a method name in the proto service for the lookup to succeed.
     */
    private final java.lang.String methodName;

    ManagedClusterServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the method within the service on each call; the result is not cached.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the service descriptor, built once under the same class lock as the method
   * descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor that lists all four methods, using double-checked locking as the method
   * getters do.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Single volatile read on the fast path once the descriptor exists.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Locking the class is reentrant, so the nested descriptor getters called below can take the
      // same monitor again without deadlock.
      synchronized (ManagedClusterServiceGrpc.class) {
        // Rechecks after taking the lock in case another thread finished the build first.
        result = serviceDescriptor;
        if (result == null) {
          // The added methods are the cached method descriptors, so clients, server binding and
          // service descriptor all share the same instances.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ManagedClusterServiceFileDescriptorSupplier())
              .addMethod(getSaveManagedClusterMethod())
              .addMethod(getSaveComponentVersionsMethod())
              .addMethod(getManagedClusterExistsMethod())
              .addMethod(getSaveOnpremClassicClusterMethod())
              .build();
        }
      }
    }
    // Returns the local, which holds the published descriptor.
    return result;
  }
}
