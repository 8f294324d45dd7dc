/*
 * Client and server plumbing for a gRPC service with one unary method that takes a
 * ReplicationmanagerCredentialRequest and returns a CredentialResponse. The method descriptor and
 * the service descriptor are each built lazily under double-checked locking and cached in volatile
 * static fields. Both descriptors reach the proto schema through Credentials.getDescriptor().
 * Clients choose one of four stub styles: async callback, blocking, blocking V2 with a checked
 * StatusException, or ListenableFuture. Each stub opens a call on its channel with the shared
 * method descriptor and its own CallOptions. Servers implement AsyncService or extend
 * CredentialsServiceImplBase, then bindService registers a MethodHandlers instance that dispatches
 * incoming calls by method id to that implementation.
 */
package com.wellerix.migration.cma.master_agent.v1;

@io.grpc.stub.annotations.GrpcGenerated
public final class CredentialsServiceGrpc {

  private CredentialsServiceGrpc() {}

  /**
   * Prefix of the wire path; the single method is addressed as
   * cma.master_agent.v1.CredentialsService/GetReplicationmanagerCredential.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.CredentialsService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ReplicationmanagerCredentialRequest,
      CredentialResponse> getGetReplicationmanagerCredentialMethod;

  /**
   * The annotation records the same name, types and kind as the descriptor built below, and the
   * two must agree.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetReplicationmanagerCredential",
      requestType = ReplicationmanagerCredentialRequest.class,
      responseType = CredentialResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReplicationmanagerCredentialRequest,
      CredentialResponse> getGetReplicationmanagerCredentialMethod() {
    // A local copy lets the fast path perform just one volatile read and return without taking the
    // lock once the descriptor exists.
    io.grpc.MethodDescriptor<ReplicationmanagerCredentialRequest, CredentialResponse> getGetReplicationmanagerCredentialMethod;
    if ((getGetReplicationmanagerCredentialMethod = CredentialsServiceGrpc.getGetReplicationmanagerCredentialMethod) == null) {
      synchronized (CredentialsServiceGrpc.class) {
        // Re-read inside the lock so that when two threads both see null, only the first builds
        // the descriptor and the second reuses it.
        if ((getGetReplicationmanagerCredentialMethod = CredentialsServiceGrpc.getGetReplicationmanagerCredentialMethod) == null) {
          // Marshallers use the default instances as prototypes for parsing bytes. The schema
          // supplier resolves the proto method by name only when reflection asks for it.
          CredentialsServiceGrpc.getGetReplicationmanagerCredentialMethod = getGetReplicationmanagerCredentialMethod =
              io.grpc.MethodDescriptor.<ReplicationmanagerCredentialRequest, CredentialResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetReplicationmanagerCredential"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReplicationmanagerCredentialRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CredentialResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CredentialsServiceMethodDescriptorSupplier("GetReplicationmanagerCredential"))
              .build();
        }
      }
    }
    return getGetReplicationmanagerCredentialMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CredentialsServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub calls this factory with its own starting CallOptions. Per-call options
    // such as deadlines are added later through the stub's with-methods.
    io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceStub>() {
        @java.lang.Override
        public CredentialsServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CredentialsServiceStub(channel, callOptions);
        }
      };
    return CredentialsServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking v2-style stub that supports unary and streaming output calls on the service
   */
  public static CredentialsServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, but it yields the V2 blocking stub, whose call throws a
    // checked StatusException.
    io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceBlockingV2Stub>() {
        @java.lang.Override
        public CredentialsServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CredentialsServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return CredentialsServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CredentialsServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern; failures from this stub's call surface as unchecked
    // StatusRuntimeException.
    io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceBlockingStub>() {
        @java.lang.Override
        public CredentialsServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CredentialsServiceBlockingStub(channel, callOptions);
        }
      };
    return CredentialsServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CredentialsServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern; this stub returns a ListenableFuture instead of blocking the caller.
    io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CredentialsServiceFutureStub>() {
        @java.lang.Override
        public CredentialsServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CredentialsServiceFutureStub(channel, callOptions);
        }
      };
    return CredentialsServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract with a default body, so an implementation that does not override the
   * method still compiles.
   */
  public interface AsyncService {

    default void getReplicationmanagerCredential(ReplicationmanagerCredentialRequest request,
        io.grpc.stub.StreamObserver<CredentialResponse> responseObserver) {
      // Replies with an UNIMPLEMENTED status, so a server that skips the override still answers
      // the client instead of hanging.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetReplicationmanagerCredentialMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service CredentialsService.
   */
  public static abstract class CredentialsServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final so a subclass cannot change the binding; it passes itself as the AsyncService, and its
     * overrides become the handlers.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return CredentialsServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service CredentialsService.
   */
  public static final class CredentialsServiceStub
      extends io.grpc.stub.AbstractAsyncStub<CredentialsServiceStub> {
    private CredentialsServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-method derives a copy with changed options.
     * Returning the concrete type keeps the RPC method available on that copy.
     */
    @java.lang.Override
    protected CredentialsServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CredentialsServiceStub(channel, callOptions);
    }

    /**
     * Returns at once; the response or error arrives later on responseObserver, on a thread chosen
     * by the channel's executor.
     */
    public void getReplicationmanagerCredential(ReplicationmanagerCredentialRequest request,
        io.grpc.stub.StreamObserver<CredentialResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetReplicationmanagerCredentialMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service CredentialsService.
   */
  public static final class CredentialsServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<CredentialsServiceBlockingV2Stub> {
    private CredentialsServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CredentialsServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CredentialsServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * Blocks the calling thread; a non-OK status is thrown as the checked StatusException.
     */
    public CredentialResponse getReplicationmanagerCredential(ReplicationmanagerCredentialRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetReplicationmanagerCredentialMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service CredentialsService.
   */
  public static final class CredentialsServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<CredentialsServiceBlockingStub> {
    private CredentialsServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CredentialsServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CredentialsServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the response arrives, and throws StatusRuntimeException on a
     * non-OK status.
     */
    public CredentialResponse getReplicationmanagerCredential(ReplicationmanagerCredentialRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetReplicationmanagerCredentialMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service CredentialsService.
   */
  public static final class CredentialsServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<CredentialsServiceFutureStub> {
    private CredentialsServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CredentialsServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CredentialsServiceFutureStub(channel, callOptions);
    }

    /**
     * The future completes with the response, or fails with the call's status error.
     */
    public com.google.common.util.concurrent.ListenableFuture<CredentialResponse> getReplicationmanagerCredential(
        ReplicationmanagerCredentialRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetReplicationmanagerCredentialMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch key shared by bindService and MethodHandlers.invoke; it is the only id, since the
   * service has one method.
   */
  private static final int METHODID_GET_REPLICATIONMANAGER_CREDENTIAL = 0;

  /**
   * A single handler class implements all four call shapes, so one type can back any method kind.
   * Here only the unary request path is reached.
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
      // bindService registers only id 0, so reaching the default branch means the table and this
      // switch are out of sync.
      switch (methodId) {
        case METHODID_GET_REPLICATIONMANAGER_CREDENTIAL:
          // The casts hold because bindService pairs this id with the matching request and
          // response types.
          serviceImpl.getReplicationmanagerCredential((ReplicationmanagerCredentialRequest) request,
              (io.grpc.stub.StreamObserver<CredentialResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No streaming methods exist, so this overload has no cases, and any call to it throws
      // AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs the method descriptor with a unary server handler that wraps MethodHandlers. The service
   * descriptor built below must list exactly the methods added here.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getGetReplicationmanagerCredentialMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ReplicationmanagerCredentialRequest,
              CredentialResponse>(
                service, METHODID_GET_REPLICATIONMANAGER_CREDENTIAL)))
        .build();
  }

  /**
   * Feeds proto reflection, for example server reflection, with descriptors taken from
   * Credentials. findServiceByName returns null if the name is absent from the schema.
   */
  private static abstract class CredentialsServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CredentialsServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Credentials.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("CredentialsService");
    }
  }

  private static final class CredentialsServiceFileDescriptorSupplier
      extends CredentialsServiceBaseDescriptorSupplier {
    CredentialsServiceFileDescriptorSupplier() {}
  }

  /**
   * Carries one method's name so its proto MethodDescriptor can be found on demand;
   * findMethodByName returns null for an unknown name.
   */
  private static final class CredentialsServiceMethodDescriptorSupplier
      extends CredentialsServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    CredentialsServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached once built; volatile so other threads see a fully built object after the unlocked read.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Same double-checked locking as the method getter. The nested call there locks the same
      // class monitor again, which is allowed because Java monitors are reentrant.
      synchronized (CredentialsServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new CredentialsServiceFileDescriptorSupplier())
              .addMethod(getGetReplicationmanagerCredentialMethod())
              .build();
        }
      }
    }
    return result;
  }
}
