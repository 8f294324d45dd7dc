/*
 * Defines the client-streaming gRPC call SaveCommandState of CommandStateService: a client sends a
 * stream of CommandStatusRequest messages and the server answers with one CommandStatusResponse.
 * The method and service descriptors are built lazily, once, and then shared by every stub and by
 * the server binding. Clients get a stub over a Channel from one of the factory methods. Servers
 * extend CommandStateServiceImplBase or implement AsyncService and register through bindService,
 * which sends each incoming call to MethodHandlers by method id. Only the async and blocking-v2
 * stubs expose saveCommandState; the blocking and future stubs have no call methods.
 */
package com.wellerix.migration.cma.master_agent.v1;

@io.grpc.stub.annotations.GrpcGenerated
public final class CommandStateServiceGrpc {

  private CommandStateServiceGrpc() {}

  /**
   * Used both as the ServiceDescriptor name and as the prefix of the full method name, giving
   * "cma.master_agent.v1.CommandStateService/SaveCommandState".
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.CommandStateService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<CommandStatusRequest,
      CommandStatusResponse> getSaveCommandStateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveCommandState",
      requestType = CommandStatusRequest.class,
      responseType = CommandStatusResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<CommandStatusRequest,
      CommandStatusResponse> getSaveCommandStateMethod() {
    // Double-checked locking. The volatile field is copied into a local, so the usual path costs
    // one volatile read. The second check inside the lock stops two racing threads from each
    // building and publishing a descriptor.
    io.grpc.MethodDescriptor<CommandStatusRequest, CommandStatusResponse> getSaveCommandStateMethod;
    if ((getSaveCommandStateMethod = CommandStateServiceGrpc.getSaveCommandStateMethod) == null) {
      synchronized (CommandStateServiceGrpc.class) {
        if ((getSaveCommandStateMethod = CommandStateServiceGrpc.getSaveCommandStateMethod) == null) {
          // CLIENT_STREAMING must agree with the @RpcMethod annotation and with the
          // asyncClientStreamingCall and blockingClientStreamingCall helpers used below. The
          // protobuf default instances serve as the parsers for each direction.
          CommandStateServiceGrpc.getSaveCommandStateMethod = getSaveCommandStateMethod =
              io.grpc.MethodDescriptor.<CommandStatusRequest, CommandStatusResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SaveCommandState"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CommandStatusRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CommandStatusResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CommandStateServiceMethodDescriptorSupplier("SaveCommandState"))
              .build();
        }
      }
    }
    return getSaveCommandStateMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CommandStateServiceStub newStub(io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceStub>() {
        @java.lang.Override
        public CommandStateServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandStateServiceStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub builds the stub through the factory with default CallOptions; later
    // option changes go through the stub's build method instead.
    return CommandStateServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style (v2) stub that supports all call types for the service
   */
  public static CommandStateServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceBlockingV2Stub>() {
        @java.lang.Override
        public CommandStateServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandStateServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return CommandStateServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CommandStateServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceBlockingStub>() {
        @java.lang.Override
        public CommandStateServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandStateServiceBlockingStub(channel, callOptions);
        }
      };
    return CommandStateServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CommandStateServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandStateServiceFutureStub>() {
        @java.lang.Override
        public CommandStateServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandStateServiceFutureStub(channel, callOptions);
        }
      };
    return CommandStateServiceFutureStub.newStub(factory, channel);
  }

  public interface AsyncService {

    default io.grpc.stub.StreamObserver<CommandStatusRequest> saveCommandState(
        io.grpc.stub.StreamObserver<CommandStatusResponse> responseObserver) {
      // An implementation that does not override this method still binds, but each call is
      // answered with an UNIMPLEMENTED status.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveCommandStateMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service CommandStateService.
   */
  public static abstract class CommandStateServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot change how they are registered; the static bindService does the
     * wiring.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return CommandStateServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service CommandStateService.
   */
  public static final class CommandStateServiceStub
      extends io.grpc.stub.AbstractAsyncStub<CommandStateServiceStub> {
    private CommandStateServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub whenever an option is changed, for example a deadline. It returns a
     * new stub on the same channel and leaves this one unchanged.
     */
    @java.lang.Override
    protected CommandStateServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandStateServiceStub(channel, callOptions);
    }

    /**
     * Returns the observer the caller writes requests into. The caller must call onCompleted to
     * end the request stream, and the single response or an error then arrives on
     * responseObserver.
     */
    public io.grpc.stub.StreamObserver<CommandStatusRequest> saveCommandState(
        io.grpc.stub.StreamObserver<CommandStatusResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSaveCommandStateMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service CommandStateService.
   */
  public static final class CommandStateServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<CommandStateServiceBlockingV2Stub> {
    private CommandStateServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CommandStateServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandStateServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * Returns a call object that the caller writes requests to and then reads the single response
     * from, blocking the calling thread while it waits.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<CommandStatusRequest, CommandStatusResponse>
        saveCommandState() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSaveCommandStateMethod(), getCallOptions());
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service CommandStateService.
   */
  public static final class CommandStateServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<CommandStateServiceBlockingStub> {
    /**
     * Has no saveCommandState: the call streams requests, which this stub style cannot send. It
     * still holds a channel and options, and build copies them for option changes.
     */
    private CommandStateServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CommandStateServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandStateServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service CommandStateService.
   */
  public static final class CommandStateServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<CommandStateServiceFutureStub> {
    /**
     * Like the blocking stub, this stub has no call methods for this service and only keeps the
     * channel and options.
     */
    private CommandStateServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CommandStateServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandStateServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * The only method id. It selects the case in MethodHandlers.invoke and must match the id passed
   * in bindService.
   */
  private static final int METHODID_SAVE_COMMAND_STATE = 0;

  /**
   * Implements all four handler interfaces so that one class can serve any call type. bindService
   * wraps it only in asyncClientStreamingCall, so for this service only the observer-returning
   * invoke is reached.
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
      // No method in this service is unary or server-streaming, so reaching this switch means a
      // wrong binding, and it fails with AssertionError.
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
        case METHODID_SAVE_COMMAND_STATE:
          // The unchecked casts hold because METHODID_SAVE_COMMAND_STATE is only ever bound with
          // CommandStatusRequest and CommandStatusResponse.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveCommandState(
              (io.grpc.stub.StreamObserver<CommandStatusResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // The method descriptor added here is the same shared instance that getServiceDescriptor
    // lists, so the service definition and its descriptor name the same method.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveCommandStateMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              CommandStatusRequest,
              CommandStatusResponse>(
                service, METHODID_SAVE_COMMAND_STATE)))
        .build();
  }

  /**
   * Lets reflection-based tooling map the service and its methods back to the proto schema held by
   * CommandOuterClass.
   */
  private static abstract class CommandStateServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CommandStateServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return CommandOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the file descriptor has no service of this name, and
      // that null is passed on to callers.
      return getFileDescriptor().findServiceByName("CommandStateService");
    }
  }

  private static final class CommandStateServiceFileDescriptorSupplier
      extends CommandStateServiceBaseDescriptorSupplier {
    CommandStateServiceFileDescriptorSupplier() {}
  }

  private static final class CommandStateServiceMethodDescriptorSupplier
      extends CommandStateServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * The proto method name to look up, here "SaveCommandState", as passed by
     * getSaveCommandStateMethod.
     */
    private final java.lang.String methodName;

    CommandStateServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Shared, lazily built descriptor of the whole service. It uses the same volatile double-checked
   * pattern as the method descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CommandStateServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Calls getSaveCommandStateMethod while holding the class lock. That method locks the
          // same class, which is safe because Java monitors are re-entrant.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new CommandStateServiceFileDescriptorSupplier())
              .addMethod(getSaveCommandStateMethod())
              .build();
        }
      }
    }
    return result;
  }
}
