/*
 * Provides the gRPC client and server plumbing for a service with two unary calls.
 * SaveAgentInstance sends a SaveAgentInstanceRequest and gets Empty back, and GetMasterInstance
 * sends Empty and gets a GetMasterInstanceResponse. Each method descriptor, and the service
 * descriptor, is built lazily once under the class monitor and is then shared by every stub and by
 * server binding. Clients pick one of four stub styles wrapped around a Channel, and every stub
 * call opens a new call with the cached descriptor and that stub's CallOptions. On the server,
 * bindService wraps an AsyncService in MethodHandlers that pick the target method by an integer
 * id.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Static holder for descriptors, stub factories and server binding; it is never instantiated.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class CmaInstanceServiceGrpc {

  /**
   * Private because every member is static or a nested type.
   */
  private CmaInstanceServiceGrpc() {}

  /**
   * Prefix of each full method name; joined with a slash it gives, for example,
   * "cma.master_agent.v1.CmaInstanceService/SaveAgentInstance", which must match what the server
   * registers.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.CmaInstanceService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest,
      com.google.protobuf.Empty> getSaveAgentInstanceMethod;

  /**
   * Returns the shared descriptor for SaveAgentInstance and builds it on first use with
   * double-checked locking; the volatile field makes a fully built descriptor visible to other
   * threads without taking the lock.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveAgentInstance",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest,
      com.google.protobuf.Empty> getSaveAgentInstanceMethod() {
    // A local copy lets the fast path read the volatile field once and return that same value.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest, com.google.protobuf.Empty> getSaveAgentInstanceMethod;
    // Fast path: once the descriptor exists, no lock is taken.
    if ((getSaveAgentInstanceMethod = CmaInstanceServiceGrpc.getSaveAgentInstanceMethod) == null) {
      synchronized (CmaInstanceServiceGrpc.class) {
        // Checks again inside the lock because another thread may have built the descriptor while
        // this one waited, so only one instance is ever published.
        if ((getSaveAgentInstanceMethod = CmaInstanceServiceGrpc.getSaveAgentInstanceMethod) == null) {
          // Stores into both the static field and the local, so the return below uses the new
          // value without reading the volatile field again.
          CmaInstanceServiceGrpc.getSaveAgentInstanceMethod = getSaveAgentInstanceMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SaveAgentInstance"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new CmaInstanceServiceMethodDescriptorSupplier("SaveAgentInstance"))
              .build();
        }
      }
    }
    // Every caller gets the same descriptor instance, which the stubs, bindService and
    // getServiceDescriptor all rely on.
    return getSaveAgentInstanceMethod;
  }

  /**
   * Lazily built descriptor for GetMasterInstance, published through this volatile field in the
   * same way as the save descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse> getGetMasterInstanceMethod;

  /**
   * Same double-checked build as getSaveAgentInstanceMethod, but the request is Empty and the
   * response is GetMasterInstanceResponse; the marshallers are made from the default instances of
   * those two types.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetMasterInstance",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse> getGetMasterInstanceMethod() {
    // The local copy avoids a second volatile read on the fast path.
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse> getGetMasterInstanceMethod;
    if ((getGetMasterInstanceMethod = CmaInstanceServiceGrpc.getGetMasterInstanceMethod) == null) {
      synchronized (CmaInstanceServiceGrpc.class) {
        if ((getGetMasterInstanceMethod = CmaInstanceServiceGrpc.getGetMasterInstanceMethod) == null) {
          // Assigned under the class lock, which getServiceDescriptor also holds when it calls
          // this getter; Java monitors are reentrant, so that nesting does not deadlock.
          CmaInstanceServiceGrpc.getGetMasterInstanceMethod = getGetMasterInstanceMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetMasterInstance"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CmaInstanceServiceMethodDescriptorSupplier("GetMasterInstance"))
              .build();
        }
      }
    }
    return getGetMasterInstanceMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CmaInstanceServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub uses this factory to make the first stub with default CallOptions;
    // later copies with changed options come from the stub's own build method.
    io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceStub>() {
        @java.lang.Override
        public CmaInstanceServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CmaInstanceServiceStub(channel, callOptions);
        }
      };
    return CmaInstanceServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CmaInstanceServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Factory for the blocking V2 stub, whose calls wait for the reply and report failures as
    // checked StatusException.
    io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceBlockingV2Stub>() {
        @java.lang.Override
        public CmaInstanceServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CmaInstanceServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return CmaInstanceServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CmaInstanceServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for the older blocking stub, whose calls wait for the reply and report failures as
    // unchecked StatusRuntimeException.
    io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceBlockingStub>() {
        @java.lang.Override
        public CmaInstanceServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CmaInstanceServiceBlockingStub(channel, callOptions);
        }
      };
    return CmaInstanceServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CmaInstanceServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub, whose calls return a ListenableFuture at once instead of
    // waiting.
    io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CmaInstanceServiceFutureStub>() {
        @java.lang.Override
        public CmaInstanceServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CmaInstanceServiceFutureStub(channel, callOptions);
        }
      };
    return CmaInstanceServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract for the two RPCs; its default methods let an implementation override only
   * the calls it serves.
   */
  public interface AsyncService {

    /**
     * <pre>
     * Save Agent Instance data to the master
     * </pre>
     */
    default void saveAgentInstance(com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // When a server leaves this method as is, the caller gets an UNIMPLEMENTED status instead of
      // a hang or a crash.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveAgentInstanceMethod(), responseObserver);
    }

    /**
     * <pre>
     * Get Agent Instance data on the master
     * </pre>
     */
    default void getMasterInstance(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse> responseObserver) {
      // Same UNIMPLEMENTED fallback as saveAgentInstance, for the GetMasterInstance descriptor.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetMasterInstanceMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service CmaInstanceService.
   */
  public static abstract class CmaInstanceServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final so a subclass cannot change how it is registered; it passes itself as the AsyncService
     * to the static bindService.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return CmaInstanceServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service CmaInstanceService.
   */
  public static final class CmaInstanceServiceStub
      extends io.grpc.stub.AbstractAsyncStub<CmaInstanceServiceStub> {
    /**
     * Private, so instances come only from newStub or from build when options are changed.
     */
    private CmaInstanceServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the AbstractStub option methods to copy this stub onto the same channel with new
     * CallOptions.
     */
    @java.lang.Override
    protected CmaInstanceServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CmaInstanceServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Save Agent Instance data to the master
     * </pre>
     */
    public void saveAgentInstance(com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Starts the call and returns at once; the single response, or an error, is delivered to
      // responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveAgentInstanceMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Get Agent Instance data on the master
     * </pre>
     */
    public void getMasterInstance(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse> responseObserver) {
      // Same asynchronous pattern with an Empty request; the master's reply reaches
      // responseObserver's onNext and then onCompleted.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetMasterInstanceMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service CmaInstanceService.
   */
  public static final class CmaInstanceServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<CmaInstanceServiceBlockingV2Stub> {
    /**
     * Private; instances come from newBlockingV2Stub or from build.
     */
    private CmaInstanceServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies the stub with new CallOptions, for example after a deadline is set.
     */
    @java.lang.Override
    protected CmaInstanceServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CmaInstanceServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * <pre>
     * Save Agent Instance data to the master
     * </pre>
     */
    public com.google.protobuf.Empty saveAgentInstance(com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest request) throws io.grpc.StatusException {
      // Blocks the calling thread until the server answers; a non-OK status surfaces as
      // StatusException, which callers must handle.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSaveAgentInstanceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Get Agent Instance data on the master
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse getMasterInstance(com.google.protobuf.Empty request) throws io.grpc.StatusException {
      // Blocking fetch of the master's data; an error status is thrown as StatusException instead
      // of returning a response.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetMasterInstanceMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service CmaInstanceService.
   */
  public static final class CmaInstanceServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<CmaInstanceServiceBlockingStub> {
    /**
     * Private; instances come from newBlockingStub or from build.
     */
    private CmaInstanceServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies the stub with new CallOptions while keeping the same channel.
     */
    @java.lang.Override
    protected CmaInstanceServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CmaInstanceServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Save Agent Instance data to the master
     * </pre>
     */
    public com.google.protobuf.Empty saveAgentInstance(com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest request) {
      // Blocks until the reply arrives; unlike the V2 stub, failures are thrown as unchecked
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveAgentInstanceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Get Agent Instance data on the master
     * </pre>
     */
    public com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse getMasterInstance(com.google.protobuf.Empty request) {
      // Blocking fetch that returns the response directly or throws StatusRuntimeException on an
      // error status.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetMasterInstanceMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service CmaInstanceService.
   */
  public static final class CmaInstanceServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<CmaInstanceServiceFutureStub> {
    /**
     * Private; instances come from newFutureStub or from build.
     */
    private CmaInstanceServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies the stub with new CallOptions while keeping the same channel.
     */
    @java.lang.Override
    protected CmaInstanceServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CmaInstanceServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Save Agent Instance data to the master
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> saveAgentInstance(
        com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest request) {
      // Returns a future that completes with Empty or fails with the call's status; the call
      // starts immediately.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveAgentInstanceMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Get Agent Instance data on the master
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse> getMasterInstance(
        com.google.protobuf.Empty request) {
      // Returns a future for the master's response; callers attach listeners instead of blocking.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetMasterInstanceMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids that MethodHandlers switches on; each must be distinct and match a case in both invoke
   * methods and a registration in bindService.
   */
  private static final int METHODID_SAVE_AGENT_INSTANCE = 0;
  private static final int METHODID_GET_MASTER_INSTANCE = 1;

  /**
   * One handler per registered method; the stored methodId picks which AsyncService method a
   * request goes to, so one class serves both RPCs.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * Server implementation that receives the requests routed by this handler.
     */
    private final AsyncService serviceImpl;
    /**
     * Fixed at construction by bindService; it selects the switch case in invoke.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary entry point called by the gRPC server for each request on a method registered with
     * asyncUnaryCall.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Casts request and observer to the concrete types of the chosen RPC; they match the generic
      // types given for the same id in bindService.
      switch (methodId) {
        case METHODID_SAVE_AGENT_INSTANCE:
          serviceImpl.saveAgentInstance((com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_MASTER_INSTANCE:
          serviceImpl.getMasterInstance((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse>) responseObserver);
          break;
        // Reached only if a handler were built with an id outside the two cases, which bindService
        // does not do.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point; neither RPC is streaming, so every id falls to the default and
     * throws.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition by pairing each shared method descriptor with a unary handler for
   * the given service; adding an RPC needs a descriptor getter, an id, a switch case and an
   * addMethod here.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveAgentInstanceMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest,
              com.google.protobuf.Empty>(
                service, METHODID_SAVE_AGENT_INSTANCE)))
        .addMethod(
          getGetMasterInstanceMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.google.protobuf.Empty,
              com.wellerix.migration.cma.master_agent.v1.GetMasterInstanceResponse>(
                service, METHODID_GET_MASTER_INSTANCE)))
        .build();
  }

  /**
   * Links the gRPC descriptors to the protobuf schema in Instance's file descriptor, for tooling
   * such as server reflection.
   */
  private static abstract class CmaInstanceServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CmaInstanceServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The whole proto file, which holds both the request and response messages and this service.
      return com.wellerix.migration.cma.master_agent.v1.Instance.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short name; the protobuf lookup gives null if the file has no
      // service of that name.
      return getFileDescriptor().findServiceByName("CmaInstanceService");
    }
  }

  /**
   * File-level supplier attached to the ServiceDescriptor; it adds nothing to the base class.
   */
  private static final class CmaInstanceServiceFileDescriptorSupplier
      extends CmaInstanceServiceBaseDescriptorSupplier {
    CmaInstanceServiceFileDescriptorSupplier() {}
  }

  /**
   * Per-method supplier that keeps the RPC name so its protobuf method descriptor can be found
   * when asked.
   */
  private static final class CmaInstanceServiceMethodDescriptorSupplier
      extends CmaInstanceServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    CmaInstanceServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the method on each call rather than caching it; the lookup gives null for a name
      // the service does not declare.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Lazily built descriptor of the whole service, published through this volatile field.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the shared service descriptor that lists both methods, built once with double-checked
   * locking.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once so the fast path costs a single read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CmaInstanceServiceGrpc.class) {
        // Reads the field again under the lock in case another thread finished the build while
        // this one waited.
        result = serviceDescriptor;
        if (result == null) {
          // Calls both method getters while holding the class monitor; because the monitor is
          // reentrant, their own synchronized blocks do not block here.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new CmaInstanceServiceFileDescriptorSupplier())
              .addMethod(getSaveAgentInstanceMethod())
              .addMethod(getGetMasterInstanceMethod())
              .build();
        }
      }
    }
    return result;
  }
}
