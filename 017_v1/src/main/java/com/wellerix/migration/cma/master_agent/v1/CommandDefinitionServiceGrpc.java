/*
 * Describes the gRPC CommandDefinitionService, whose two unary calls each take a save request and
 * return protobuf Empty, and connects it to clients and servers. Two static getters build the
 * method descriptors lazily, and those descriptors are shared by every stub, by the server binding
 * and by the service descriptor. Clients get one of four stub styles from the factory methods:
 * async, blocking, blocking-v2 or future. Servers implement AsyncService or extend the ImplBase,
 * and bindService routes incoming calls through MethodHandlers by integer method id.
 */
package com.wellerix.migration.cma.master_agent.v1;

@io.grpc.stub.annotations.GrpcGenerated
public final class CommandDefinitionServiceGrpc {

  private CommandDefinitionServiceGrpc() {}

  /**
   * Prefix for every full method name. generateFullMethodName joins it with a slash, so the first
   * call is addressed as cma.master_agent.v1.CommandDefinitionService/SaveClusterCommandTypes,
   * which matches the string in the RpcMethod annotation below.
   */
  public static final String SERVICE_NAME = "cma.master_agent.v1.CommandDefinitionService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<SaveClusterCommandTypesRequest,
      com.google.protobuf.Empty> getSaveClusterCommandTypesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveClusterCommandTypes",
      requestType = SaveClusterCommandTypesRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SaveClusterCommandTypesRequest,
      com.google.protobuf.Empty> getSaveClusterCommandTypesMethod() {
    // Reading the volatile field once into a local means the common path, once the descriptor
    // exists, costs a single volatile read and no locking.
    io.grpc.MethodDescriptor<SaveClusterCommandTypesRequest, com.google.protobuf.Empty> getSaveClusterCommandTypesMethod;
    // First, unlocked check. When it is non-null the cached descriptor is returned without
    // entering the synchronized block.
    if ((getSaveClusterCommandTypesMethod = CommandDefinitionServiceGrpc.getSaveClusterCommandTypesMethod) == null) {
      synchronized (CommandDefinitionServiceGrpc.class) {
        // Checked again under the class lock, because another thread may have built and published
        // the descriptor while this one was waiting. Without this re-check a second descriptor
        // instance could replace the first.
        if ((getSaveClusterCommandTypesMethod = CommandDefinitionServiceGrpc.getSaveClusterCommandTypesMethod) == null) {
          // The descriptor is assigned to the volatile field and the local in one expression. The
          // volatile write publishes the fully built object to other threads.
          CommandDefinitionServiceGrpc.getSaveClusterCommandTypesMethod = getSaveClusterCommandTypesMethod =
              io.grpc.MethodDescriptor.<SaveClusterCommandTypesRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SaveClusterCommandTypes"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveClusterCommandTypesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new CommandDefinitionServiceMethodDescriptorSupplier("SaveClusterCommandTypes"))
              .build();
        }
      }
    }
    return getSaveClusterCommandTypesMethod;
  }

  /**
   * Cached descriptor for the second call. It is lazily initialised under the same class lock as
   * the first descriptor and the service descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<SaveClusterCommandSettingDefinitionsRequest,
      com.google.protobuf.Empty> getSaveClusterCommandSettingDefinitionsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveClusterCommandSettingDefinitions",
      requestType = SaveClusterCommandSettingDefinitionsRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SaveClusterCommandSettingDefinitionsRequest,
      com.google.protobuf.Empty> getSaveClusterCommandSettingDefinitionsMethod() {
    // Same double-checked pattern as the first getter. Only the request type and the method name
    // differ.
    io.grpc.MethodDescriptor<SaveClusterCommandSettingDefinitionsRequest, com.google.protobuf.Empty> getSaveClusterCommandSettingDefinitionsMethod;
    if ((getSaveClusterCommandSettingDefinitionsMethod = CommandDefinitionServiceGrpc.getSaveClusterCommandSettingDefinitionsMethod) == null) {
      synchronized (CommandDefinitionServiceGrpc.class) {
        if ((getSaveClusterCommandSettingDefinitionsMethod = CommandDefinitionServiceGrpc.getSaveClusterCommandSettingDefinitionsMethod) == null) {
          CommandDefinitionServiceGrpc.getSaveClusterCommandSettingDefinitionsMethod = getSaveClusterCommandSettingDefinitionsMethod =
              io.grpc.MethodDescriptor.<SaveClusterCommandSettingDefinitionsRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SaveClusterCommandSettingDefinitions"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveClusterCommandSettingDefinitionsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new CommandDefinitionServiceMethodDescriptorSupplier("SaveClusterCommandSettingDefinitions"))
              .build();
        }
      }
    }
    return getSaveClusterCommandSettingDefinitionsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CommandDefinitionServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub uses this factory to create the initial stub with default CallOptions.
    // Later with* calls on the stub go through build instead.
    io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceStub>() {
        @java.lang.Override
        public CommandDefinitionServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandDefinitionServiceStub(channel, callOptions);
        }
      };
    return CommandDefinitionServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking v2-style stub that supports unary and streaming output calls on the service
   */
  public static CommandDefinitionServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // The v2 blocking stub reports call failures as the checked StatusException, as its method
    // signatures declare.
    io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceBlockingV2Stub>() {
        @java.lang.Override
        public CommandDefinitionServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandDefinitionServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return CommandDefinitionServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CommandDefinitionServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The classic blocking stub has the same calls but signals failure through blockingUnaryCall's
    // unchecked StatusRuntimeException.
    io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceBlockingStub>() {
        @java.lang.Override
        public CommandDefinitionServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandDefinitionServiceBlockingStub(channel, callOptions);
        }
      };
    return CommandDefinitionServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CommandDefinitionServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The future stub supports unary calls only. Both calls here are unary, so it covers the whole
    // service.
    io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CommandDefinitionServiceFutureStub>() {
        @java.lang.Override
        public CommandDefinitionServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CommandDefinitionServiceFutureStub(channel, callOptions);
        }
      };
    return CommandDefinitionServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract. Each default method answers with UNIMPLEMENTED, so an implementor
   * overrides only the calls it handles and any call left alone fails cleanly for the client.
   */
  public interface AsyncService {

    default void saveClusterCommandTypes(SaveClusterCommandTypesRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Completes the call on the observer with an UNIMPLEMENTED status that names this method's
      // descriptor.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveClusterCommandTypesMethod(), responseObserver);
    }

    default void saveClusterCommandSettingDefinitions(SaveClusterCommandSettingDefinitionsRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveClusterCommandSettingDefinitionsMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service CommandDefinitionService.
   */
  public static abstract class CommandDefinitionServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final so that subclasses cannot change the method table. It delegates to the static
     * bindService so the descriptor-to-handler wiring exists in one place only.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return CommandDefinitionServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service CommandDefinitionService.
   */
  public static final class CommandDefinitionServiceStub
      extends io.grpc.stub.AbstractAsyncStub<CommandDefinitionServiceStub> {
    /**
     * Private constructor. Instances come only from newStub through the factory or from build when
     * options are derived.
     */
    private CommandDefinitionServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with* method produces a copy with changed channel or
     * call options. Returning this concrete type keeps chained calls typed as this stub.
     */
    @java.lang.Override
    protected CommandDefinitionServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandDefinitionServiceStub(channel, callOptions);
    }

    public void saveClusterCommandTypes(SaveClusterCommandTypesRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Opens a new ClientCall per request with the stub's current CallOptions. The response or
      // the error is delivered to responseObserver and not returned.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveClusterCommandTypesMethod(), getCallOptions()), request, responseObserver);
    }

    public void saveClusterCommandSettingDefinitions(SaveClusterCommandSettingDefinitionsRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern as the call above, bound to the setting-definitions descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveClusterCommandSettingDefinitionsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service CommandDefinitionService.
   */
  public static final class CommandDefinitionServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<CommandDefinitionServiceBlockingV2Stub> {
    private CommandDefinitionServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CommandDefinitionServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandDefinitionServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the server replies. A non-OK status is raised as
     * StatusException.
     */
    public com.google.protobuf.Empty saveClusterCommandTypes(SaveClusterCommandTypesRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSaveClusterCommandTypesMethod(), getCallOptions(), request);
    }

    /**
     * Blocking v2 form of the second call, with the same checked-exception behaviour.
     */
    public com.google.protobuf.Empty saveClusterCommandSettingDefinitions(SaveClusterCommandSettingDefinitionsRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSaveClusterCommandSettingDefinitionsMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service CommandDefinitionService.
   */
  public static final class CommandDefinitionServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<CommandDefinitionServiceBlockingStub> {
    private CommandDefinitionServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CommandDefinitionServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandDefinitionServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the reply arrives. Failures surface as the unchecked StatusRuntimeException, so
     * callers are not forced to catch anything.
     */
    public com.google.protobuf.Empty saveClusterCommandTypes(SaveClusterCommandTypesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveClusterCommandTypesMethod(), getCallOptions(), request);
    }

    /**
     * Blocking form of the second call, with the same unchecked failure behaviour as the first.
     */
    public com.google.protobuf.Empty saveClusterCommandSettingDefinitions(SaveClusterCommandSettingDefinitionsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveClusterCommandSettingDefinitionsMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service CommandDefinitionService.
   */
  public static final class CommandDefinitionServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<CommandDefinitionServiceFutureStub> {
    private CommandDefinitionServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CommandDefinitionServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CommandDefinitionServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> saveClusterCommandTypes(
        SaveClusterCommandTypesRequest request) {
      // Starts the call right away and returns a future that completes with Empty on success or
      // fails with the call's status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveClusterCommandTypesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> saveClusterCommandSettingDefinitions(
        SaveClusterCommandSettingDefinitionsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveClusterCommandSettingDefinitionsMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids select a branch in MethodHandlers.invoke and must match the ids passed in
   * bindService. For example, a handler built with id 1 routes every request to
   * saveClusterCommandSettingDefinitions.
   */
  private static final int METHODID_SAVE_CLUSTER_COMMAND_TYPES = 0;
  private static final int METHODID_SAVE_CLUSTER_COMMAND_SETTING_DEFINITIONS = 1;

  /**
   * A single adapter class implements all four gRPC handler shapes so that one type can serve any
   * method by id. bindService only ever uses it as a unary handler.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service instance that receives the dispatched calls. It is shared by every handler
     * created in one bindService call.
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
      // The casts are unchecked, but they hold because bindService pairs each id with the
      // descriptor whose request and response types match those casts.
      switch (methodId) {
        case METHODID_SAVE_CLUSTER_COMMAND_TYPES:
          serviceImpl.saveClusterCommandTypes((SaveClusterCommandTypesRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_SAVE_CLUSTER_COMMAND_SETTING_DEFINITIONS:
          serviceImpl.saveClusterCommandSettingDefinitions((SaveClusterCommandSettingDefinitionsRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        default:
          // Reached only for an id with no case. Neither id defined above ends up here.
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point. Both methods of this service are unary and no case exists, so any
     * call to it throws AssertionError.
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
   * Pairs each method descriptor with a unary handler for the given implementation. The method set
   * must agree with the descriptors in getServiceDescriptor, which keys the builder.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveClusterCommandTypesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              SaveClusterCommandTypesRequest,
              com.google.protobuf.Empty>(
                service, METHODID_SAVE_CLUSTER_COMMAND_TYPES)))
        .addMethod(
          getSaveClusterCommandSettingDefinitionsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              SaveClusterCommandSettingDefinitionsRequest,
              com.google.protobuf.Empty>(
                service, METHODID_SAVE_CLUSTER_COMMAND_SETTING_DEFINITIONS)))
        .build();
  }

  /**
   * Shared base for the schema suppliers. It gives reflection access to the protobuf file and to
   * the service definition.
   */
  private static abstract class CommandDefinitionServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CommandDefinitionServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The protobuf file descriptor from Defintions that declares this service and its request
      // messages.
      return Defintions.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks up the service by its simple proto name. Protobuf returns null if no service in the
      // file has that name.
      return getFileDescriptor().findServiceByName("CommandDefinitionService");
    }
  }

  /**
   * Attached to the service descriptor as its schema. It needs no method name, so it adds nothing
   * to the base.
   */
  private static final class CommandDefinitionServiceFileDescriptorSupplier
      extends CommandDefinitionServiceBaseDescriptorSupplier {
    CommandDefinitionServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to each method descriptor. It adds a method name so that a single proto method can be
   * resolved.
   */
  private static final class CommandDefinitionServiceMethodDescriptorSupplier
      extends CommandDefinitionServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    CommandDefinitionServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves by name on every call. The stored name must match the proto method exactly, for
      // example SaveClusterCommandTypes, or the lookup yields null.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Service descriptor cache, published through the volatile field by the same double-checked
   * scheme as the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once. Later checks use this local or a fresh read under the lock.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CommandDefinitionServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Adds both method descriptors, whose getters may take the same class lock again. Java
          // monitors are reentrant, so this thread can re-enter the lock it already holds without
          // deadlock.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new CommandDefinitionServiceFileDescriptorSupplier())
              .addMethod(getSaveClusterCommandTypesMethod())
              .addMethod(getSaveClusterCommandSettingDefinitionsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
