/*
 * Describes the single client-streaming SavePolicies RPC of cma.master_agent.v1.PolicyScanService
 * and connects it to gRPC on both the client and the server side. Clients get a stub from one of
 * the new...Stub factories over a Channel. Of these, only the async stub and the V2 blocking stub
 * can open SavePolicies calls, using the method descriptor that getSavePoliciesMethod builds
 * lazily. Servers subclass PolicyScanServiceImplBase or implement AsyncService, then register the
 * result of bindService, which routes incoming streams through MethodHandlers by a numeric method
 * id. The method and service descriptors are cached in volatile static fields, each built once
 * under a lock on this class, and the service descriptor embeds the method descriptor.
 */
package com.wellerix.migration.cma.master_agent.v1;

@io.grpc.stub.annotations.GrpcGenerated
public final class PolicyScanServiceGrpc {

  private PolicyScanServiceGrpc() {}

  /**
   * Prefixes every full method name, giving cma.master_agent.v1.PolicyScanService/SavePolicies, so
   * it must match on client and server for calls to be routed.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.PolicyScanService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest,
      com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse> getSavePoliciesMethod;

  /**
   * Returns the cached descriptor, building it on first use. The volatile field is read once into
   * a local, and only if it is null does the thread lock the class and read it again, so
   * concurrent first callers build one shared instance. The descriptor marks the call
   * CLIENT_STREAMING and marshals both messages with protobuf, using their default instances as
   * prototypes for parsing.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SavePolicies",
      requestType = com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest,
      com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse> getSavePoliciesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest, com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse> getSavePoliciesMethod;
    // Copying into a local means the fast path, once the field is set, costs a single volatile
    // read.
    if ((getSavePoliciesMethod = PolicyScanServiceGrpc.getSavePoliciesMethod) == null) {
      synchronized (PolicyScanServiceGrpc.class) {
        // Checks again under the lock, because another thread may have built and published the
        // descriptor while this one waited.
        if ((getSavePoliciesMethod = PolicyScanServiceGrpc.getSavePoliciesMethod) == null) {
          // The builder chain finishes before the assignment, so other threads that read the
          // volatile field only ever see a fully built descriptor.
          PolicyScanServiceGrpc.getSavePoliciesMethod = getSavePoliciesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest, com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SavePolicies"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new PolicyScanServiceMethodDescriptorSupplier("SavePolicies"))
              .build();
        }
      }
    }
    return getSavePoliciesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PolicyScanServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub.newStub create this concrete stub type on the
    // channel with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceStub>() {
        @java.lang.Override
        public PolicyScanServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PolicyScanServiceStub(channel, callOptions);
        }
      };
    return PolicyScanServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PolicyScanServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Uses the same pattern as newStub; this stub family is the one that can run SavePolicies from
    // blocking code.
    io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceBlockingV2Stub>() {
        @java.lang.Override
        public PolicyScanServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PolicyScanServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return PolicyScanServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PolicyScanServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Stubs of this type declare no RPC methods, so they cannot call SavePolicies; use newStub or
    // newBlockingV2Stub for that.
    io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceBlockingStub>() {
        @java.lang.Override
        public PolicyScanServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PolicyScanServiceBlockingStub(channel, callOptions);
        }
      };
    return PolicyScanServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PolicyScanServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Stubs of this type also declare no RPC methods, so SavePolicies is not reachable through
    // them.
    io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PolicyScanServiceFutureStub>() {
        @java.lang.Override
        public PolicyScanServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PolicyScanServiceFutureStub(channel, callOptions);
        }
      };
    return PolicyScanServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract: the default savePolicies answers each call with an UNIMPLEMENTED status,
   * so an implementation overrides only the methods it actually serves.
   */
  public interface AsyncService {

    /**
     * <pre>
     * save policies
     * </pre>
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest> savePolicies(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSavePoliciesMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service PolicyScanService.
   */
  public static abstract class PolicyScanServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Declared final so subclasses cannot change how they are registered; it delegates to the
     * static bindService, which routes calls to this instance's overrides.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return PolicyScanServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service PolicyScanService.
   */
  public static final class PolicyScanServiceStub
      extends io.grpc.stub.AbstractAsyncStub<PolicyScanServiceStub> {
    /**
     * Private, so instances come only from newStub or from build when call options change.
     */
    private PolicyScanServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build to make a copy on the same channel with changed CallOptions, for
     * example after a deadline is set.
     */
    @java.lang.Override
    protected PolicyScanServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new PolicyScanServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * save policies
     * </pre>
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest> savePolicies(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse> responseObserver) {
      // Starts the call at once and returns the observer used to send requests. The client calls
      // onNext for each request and onCompleted to end the stream, after which the single response
      // or an error arrives on responseObserver.
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSavePoliciesMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service PolicyScanService.
   */
  public static final class PolicyScanServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<PolicyScanServiceBlockingV2Stub> {
    private PolicyScanServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected PolicyScanServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new PolicyScanServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * <pre>
     * save policies
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest,
        com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse> savePolicies() {
      // Returns a handle through which the caller writes requests and then reads the one response,
      // blocking the calling thread while it waits.
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSavePoliciesMethod(), getCallOptions());
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service PolicyScanService.
   */
  public static final class PolicyScanServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<PolicyScanServiceBlockingStub> {
    private PolicyScanServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected PolicyScanServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new PolicyScanServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service PolicyScanService.
   */
  public static final class PolicyScanServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<PolicyScanServiceFutureStub> {
    private PolicyScanServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected PolicyScanServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new PolicyScanServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * Key that MethodHandlers switches on; with a single RPC, 0 is the only id in use.
   */
  private static final int METHODID_SAVE_POLICIES = 0;

  /**
   * Implements all four handler shapes so any method id can be passed to whichever ServerCalls
   * adapter matches its call type. For SavePolicies, only the invoke that takes a response
   * observer and returns a request observer is used.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * Target implementation that receives the dispatched calls; the handler holds a reference to
     * it and does not copy it.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // This service has no unary or server-streaming methods, so any call here falls to default
      // and throws AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SAVE_POLICIES:
          // The unchecked casts hold because bindService creates this handler with Req and Resp
          // set to the SavePolicies message types.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.savePolicies(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the definition a server registers. For each new call, the client-streaming adapter
   * passes the response observer to MethodHandlers, which returns the implementation's observer to
   * receive the request stream.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSavePoliciesMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest,
              com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse>(
                service, METHODID_SAVE_POLICIES)))
        .build();
  }

  /**
   * Supplies proto descriptors for tools such as reflection; the service is looked up by name in
   * the file descriptor from Ranger.getDescriptor, and protobuf returns null if that name is
   * absent.
   */
  private static abstract class PolicyScanServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    PolicyScanServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.wellerix.migration.cma.master_agent.v1.Ranger.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("PolicyScanService");
    }
  }

  /**
   * Adds nothing to the base class; it serves as the file and service schema attached to the
   * service descriptor.
   */
  private static final class PolicyScanServiceFileDescriptorSupplier
      extends PolicyScanServiceBaseDescriptorSupplier {
    PolicyScanServiceFileDescriptorSupplier() {}
  }

  /**
   * Adds lookup of a single method by name, so the SavePolicies method descriptor can point at its
   * own proto method schema.
   */
  private static final class PolicyScanServiceMethodDescriptorSupplier
      extends PolicyScanServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    PolicyScanServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, built lazily by getServiceDescriptor with the same double-checked
   * locking as the method descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Both lazy getters lock the same class object, and this one calls getSavePoliciesMethod while
   * holding that lock; Java monitors are reentrant, so the nested lock is taken again without
   * blocking.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (PolicyScanServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new PolicyScanServiceFileDescriptorSupplier())
              .addMethod(getSavePoliciesMethod())
              .build();
        }
      }
    }
    return result;
  }
}
