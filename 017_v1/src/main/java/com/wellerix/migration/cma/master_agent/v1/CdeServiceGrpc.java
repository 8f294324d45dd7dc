/*
 * Defines the gRPC client and server bindings for a service with two calls: a client-streaming
 * call that sends many scan-result requests and gets one response, and a unary call that asks for
 * resource paths. Static getters build each MethodDescriptor on first use and cache it in a
 * volatile field under double-checked locking. The client stubs start calls on a Channel with
 * those descriptors. On the server side, bindService wraps an AsyncService in MethodHandlers keyed
 * by integer method ids. getServiceDescriptor groups both descriptors with a schema supplier that
 * reads the protobuf file descriptor from Cde.
 */
package com.wellerix.migration.cma.master_agent.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 *
 *
 * <pre>
 * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class CdeServiceGrpc {

  /**
   * Private so the class only serves as a holder for static members and nested types.
   */
  private CdeServiceGrpc() {}

  /**
   * Joined with each method name by generateFullMethodName, e.g.
   * "cma.master_agent.v1.CdeService/SaveCdeScanResults"; client and server must agree on this
   * exact string or calls will not match.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.CdeService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<
          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest,
          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
      getSaveCdeScanResultsMethod;

  /**
   * Returns the cached descriptor for the client-streaming call, building it on the first call;
   * every stub and bindService goes through this getter rather than the field.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveCdeScanResults",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<
          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest,
          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
      getSaveCdeScanResultsMethod() {
    // Local copy so the fast path reads the volatile field only once.
    io.grpc.MethodDescriptor<
            com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest,
            com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
        getSaveCdeScanResultsMethod;
    // Lock-free first check; once the descriptor exists, callers never synchronize.
    if ((getSaveCdeScanResultsMethod = CdeServiceGrpc.getSaveCdeScanResultsMethod) == null) {
      synchronized (CdeServiceGrpc.class) {
        // Checked again under the lock because another thread may have built the descriptor
        // between the first check and acquiring the lock.
        if ((getSaveCdeScanResultsMethod = CdeServiceGrpc.getSaveCdeScanResultsMethod) == null) {
          // Writes the field and the local in one step; the volatile write publishes the fully
          // built descriptor to other threads. CLIENT_STREAMING means the client sends any number
          // of requests and the server answers once, and the marshallers use the default instances
          // as parsing prototypes.
          CdeServiceGrpc.getSaveCdeScanResultsMethod = getSaveCdeScanResultsMethod =
              io.grpc.MethodDescriptor
                  .<com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest,
                      com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
                      newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
                  .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveCdeScanResults"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(
                      io.grpc.protobuf.ProtoUtils.marshaller(
                          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest
                              .getDefaultInstance()))
                  .setResponseMarshaller(
                      io.grpc.protobuf.ProtoUtils.marshaller(
                          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse
                              .getDefaultInstance()))
                  .setSchemaDescriptor(new CdeServiceMethodDescriptorSupplier("SaveCdeScanResults"))
                  .build();
        }
      }
    }
    // Returns the local, not the field, so no second volatile read is needed.
    return getSaveCdeScanResultsMethod;
  }

  /**
   * Cached descriptor for the unary call; it stays null until its getter first runs.
   */
  private static volatile io.grpc.MethodDescriptor<
          com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest,
          com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
      getGetCdeResourcePathsForTransitionMethod;

  /**
   * Same lazy, double-checked scheme as the scan-results getter, but typed UNARY: one request, one
   * response.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetCdeResourcePathsForTransition",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<
          com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest,
          com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
      getGetCdeResourcePathsForTransitionMethod() {
    io.grpc.MethodDescriptor<
            com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest,
            com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
        getGetCdeResourcePathsForTransitionMethod;
    if ((getGetCdeResourcePathsForTransitionMethod =
            CdeServiceGrpc.getGetCdeResourcePathsForTransitionMethod)
        == null) {
      synchronized (CdeServiceGrpc.class) {
        // Re-read under the lock so that two racing threads build only one descriptor.
        if ((getGetCdeResourcePathsForTransitionMethod =
                CdeServiceGrpc.getGetCdeResourcePathsForTransitionMethod)
            == null) {
          // Published through the volatile field only after build() has finished.
          CdeServiceGrpc.getGetCdeResourcePathsForTransitionMethod =
              getGetCdeResourcePathsForTransitionMethod =
                  io.grpc.MethodDescriptor
                      .<com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest,
                          com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
                          newBuilder()
                      .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                      .setFullMethodName(
                          generateFullMethodName(SERVICE_NAME, "GetCdeResourcePathsForTransition"))
                      .setSampledToLocalTracing(true)
                      .setRequestMarshaller(
                          io.grpc.protobuf.ProtoUtils.marshaller(
                              com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest
                                  .getDefaultInstance()))
                      .setResponseMarshaller(
                          io.grpc.protobuf.ProtoUtils.marshaller(
                              com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse
                                  .getDefaultInstance()))
                      .setSchemaDescriptor(
                          new CdeServiceMethodDescriptorSupplier("GetCdeResourcePathsForTransition"))
                      .build();
        }
      }
    }
    // Hands back the local copy, which is non-null on every path.
    return getGetCdeResourcePathsForTransitionMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CdeServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub.newStub create the stub with the caller's channel and default
    // CallOptions; build later makes copies with changed options.
    io.grpc.stub.AbstractStub.StubFactory<CdeServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CdeServiceStub>() {
        @java.lang.Override
        public CdeServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CdeServiceStub(channel, callOptions);
        }
      };
    return CdeServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static CdeServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern; this stub blocks the calling thread and exposes both calls, including
    // the client-streaming one.
    io.grpc.stub.AbstractStub.StubFactory<CdeServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CdeServiceBlockingV2Stub>() {
        @java.lang.Override
        public CdeServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CdeServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return CdeServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CdeServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // This stub offers only the unary call; the client-streaming call has no method here.
    io.grpc.stub.AbstractStub.StubFactory<CdeServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CdeServiceBlockingStub>() {
        @java.lang.Override
        public CdeServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CdeServiceBlockingStub(channel, callOptions);
        }
      };
    return CdeServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CdeServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Futures suit single responses, so only the unary call is offered.
    io.grpc.stub.AbstractStub.StubFactory<CdeServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CdeServiceFutureStub>() {
        @java.lang.Override
        public CdeServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CdeServiceFutureStub(channel, callOptions);
        }
      };
    return CdeServiceFutureStub.newStub(factory, channel);
  }

  /**
   *
   *
   * <pre>
   * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
   * </pre>
   */
  public interface AsyncService {

    /**
     * Unless overridden, this fails the call with an UNIMPLEMENTED status and still returns a
     * request observer, so the server can accept and discard incoming messages.
     */
    default io.grpc.stub.StreamObserver<
            com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest>
        saveCdeScanResults(
            io.grpc.stub.StreamObserver<
                    com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
                responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(
          getSaveCdeScanResultsMethod(), responseObserver);
    }

    /**
     * Unless overridden, the unary call is answered with an UNIMPLEMENTED status on
     * responseObserver.
     */
    default void getCdeResourcePathsForTransition(
        com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest request,
        io.grpc.stub.StreamObserver<
                com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
            responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
          getGetCdeResourcePathsForTransitionMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service CdeService.
   *
   * <pre>
   * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
   * </pre>
   */
  public abstract static class CdeServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final so every subclass binds through the static bindService, which maps both calls to this
     * instance's overrides.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return CdeServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service CdeService.
   *
   * <pre>
   * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
   * </pre>
   */
  public static final class CdeServiceStub
      extends io.grpc.stub.AbstractAsyncStub<CdeServiceStub> {
    /**
     * Private; instances come only from newStub and from build.
     */
    private CdeServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this to make a copy with new CallOptions, e.g. after withDeadline,
     * leaving the original stub unchanged.
     */
    @java.lang.Override
    protected CdeServiceStub build(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CdeServiceStub(channel, callOptions);
    }

    /**
     * Returns the observer for outgoing requests: call onNext for each request and then
     * onCompleted. The single response or the error arrives on responseObserver.
     */
    public io.grpc.stub.StreamObserver<
            com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest>
        saveCdeScanResults(
            io.grpc.stub.StreamObserver<
                    com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
                responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSaveCdeScanResultsMethod(), getCallOptions()), responseObserver);
    }

    public void getCdeResourcePathsForTransition(
        com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest request,
        io.grpc.stub.StreamObserver<
                com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
            responseObserver) {
      // Sends one request without blocking; the response and completion, or an error, are
      // delivered to responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetCdeResourcePathsForTransitionMethod(), getCallOptions()),
          request,
          responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service CdeService.
   *
   * <pre>
   * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
   * </pre>
   */
  public static final class CdeServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<CdeServiceBlockingV2Stub> {
    /**
     * Blocking stub whose calls report failure through checked exceptions.
     */
    private CdeServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CdeServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CdeServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * Returns a BlockingClientCall through which the caller writes requests and then reads the one
     * response, blocking on each step.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<
            com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest,
            com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>
        saveCdeScanResults() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSaveCdeScanResultsMethod(), getCallOptions());
    }

    /**
     * Blocks until the response arrives; a failed call surfaces as a checked StatusException
     * rather than a runtime exception.
     */
    public com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse
        getCdeResourcePathsForTransition(
            com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest request)
            throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetCdeResourcePathsForTransitionMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service CdeService.
   *
   * <pre>
   * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
   * </pre>
   */
  public static final class CdeServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<CdeServiceBlockingStub> {
    /**
     * Private; built only through newBlockingStub and build.
     */
    private CdeServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CdeServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CdeServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the response arrives; failures are thrown as the unchecked
     * StatusRuntimeException.
     */
    public com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse
        getCdeResourcePathsForTransition(
            com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetCdeResourcePathsForTransitionMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service CdeService.
   *
   * <pre>
   * CdeService manages the data exchange (scan results and required folders) between the master agent and the agent.
   * </pre>
   */
  public static final class CdeServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<CdeServiceFutureStub> {
    /**
     * Private; built only through newFutureStub and build.
     */
    private CdeServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CdeServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CdeServiceFutureStub(channel, callOptions);
    }

    /**
     * Returns at once; the future completes with the response or fails with the call's status.
     */
    public com.google.common.util.concurrent.ListenableFuture<
            com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>
        getCdeResourcePathsForTransition(
            com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetCdeResourcePathsForTransitionMethod(), getCallOptions()),
          request);
    }
  }

  /**
   * The ids only select a branch in MethodHandlers and must stay distinct. Each one pairs with the
   * wrapper used for it in bindService: id 0 with the unary wrapper, id 1 with the
   * client-streaming wrapper.
   */
  private static final int METHODID_GET_CDE_RESOURCE_PATHS_FOR_TRANSITION = 0;
  private static final int METHODID_SAVE_CDE_SCAN_RESULTS = 1;

  /**
   * Implements all four handler shapes so that a single class can back any call. Which invoke runs
   * depends on the ServerCalls wrapper chosen in bindService.
   */
  private static final class MethodHandlers<Req, Resp>
      implements io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
          io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
          io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
          io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation that each call is dispatched to; one handler is created per method and
     * shares this reference.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Single-request entry point, reached only through the unary wrapper; only the unary id is
     * valid here, so any other id signals a binding mismatch.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_GET_CDE_RESOURCE_PATHS_FOR_TRANSITION:
          // The casts hold because bindService pairs this id with the GetCdeResourcePaths types.
          serviceImpl.getCdeResourcePathsForTransition(
              (com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest) request,
              (io.grpc.stub.StreamObserver<
                      com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>)
                  responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point, reached through the client-streaming wrapper. It returns the
     * implementation's request observer, which the server feeds with each incoming message.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SAVE_CDE_SCAN_RESULTS:
          return (io.grpc.stub.StreamObserver<Req>)
              serviceImpl.saveCdeScanResults(
                  (io.grpc.stub.StreamObserver<
                          com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>)
                      responseObserver);
        default:
          // Reached only if a non-streaming id were bound to a streaming wrapper.
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs each descriptor with a handler and the matching ServerCalls wrapper. If an id and a
   * wrapper were swapped, calls would hit the AssertionError branches at run time, not at binding.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
            getSaveCdeScanResultsMethod(),
            io.grpc.stub.ServerCalls.asyncClientStreamingCall(
                new MethodHandlers<
                    com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest,
                    com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse>(
                    service, METHODID_SAVE_CDE_SCAN_RESULTS)))
        .addMethod(
            getGetCdeResourcePathsForTransitionMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
                new MethodHandlers<
                    com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest,
                    com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse>(
                    service, METHODID_GET_CDE_RESOURCE_PATHS_FOR_TRANSITION)))
        .build();
  }

  /**
   * Gives gRPC reflection access to the protobuf schema: it takes the file descriptor from Cde and
   * finds the service by the name "CdeService", which is null if the file has no such service.
   */
  private abstract static class CdeServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier,
          io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CdeServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Cde.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("CdeService");
    }
  }

  /**
   * Used only as the schema for the whole service in getServiceDescriptor; it adds nothing to the
   * base.
   */
  private static final class CdeServiceFileDescriptorSupplier
      extends CdeServiceBaseDescriptorSupplier {
    CdeServiceFileDescriptorSupplier() {}
  }

  /**
   * One instance per method, created in each descriptor getter, so that tools can resolve that
   * method's proto definition.
   */
  private static final class CdeServiceMethodDescriptorSupplier
      extends CdeServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Must equal the proto method name exactly, or getMethodDescriptor returns null.
     */
    private final String methodName;

    CdeServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, built once on demand like the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Used by bindService, so the server binds every method under one descriptor that lists both
   * calls.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Read the volatile field once so the common path needs no lock.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CdeServiceGrpc.class) {
        // Re-read under the lock because another thread may have finished building it already.
        result = serviceDescriptor;
        if (result == null) {
          // Calling both method getters here makes the service descriptor reuse the same cached
          // MethodDescriptor instances that the stubs use.
          serviceDescriptor =
              result =
                  io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
                      .setSchemaDescriptor(new CdeServiceFileDescriptorSupplier())
                      .addMethod(getSaveCdeScanResultsMethod())
                      .addMethod(getGetCdeResourcePathsForTransitionMethod())
                      .build();
        }
      }
    }
    return result;
  }
}
