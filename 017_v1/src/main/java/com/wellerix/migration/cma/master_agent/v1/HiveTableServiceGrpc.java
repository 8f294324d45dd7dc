/*
 * Describes a two-RPC gRPC service over protobuf messages, with client stubs and a server binding
 * for it. SaveHiveDatabases is bidirectional streaming and SaveHiveTables is client streaming.
 * Each RPC has a MethodDescriptor that is built on first use and cached in a volatile static
 * field. Client stubs hand those descriptors to the channel. bindService wraps an AsyncService
 * implementation in MethodHandlers keyed by integer method IDs, so the server can route incoming
 * streams. The service descriptor is also built lazily, reuses both method descriptors, and links
 * back to the protobuf schema through descriptor suppliers.
 */
package com.wellerix.migration.cma.master_agent.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class HiveTableServiceGrpc {

  /**
   * The private constructor keeps the holder from being instantiated, since every member is static
   * or a nested type.
   */
  private HiveTableServiceGrpc() {}

  /**
   * Prefixes each method's full name as SERVICE_NAME + "/" + method, e.g.
   * "cma.master_agent.v1.HiveTableService/SaveHiveTables". It must match the name the peer uses or
   * calls will not reach the service.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.HiveTableService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<SaveHiveDatabasesRequest,
      SaveHiveDatabasesResponse> getSaveHiveDatabasesMethod;

  /**
   * Returns the bidirectional streaming descriptor, building it once with double-checked locking.
   * The unlocked read serves the common case. The second read inside the lock stops two threads
   * that both saw null from building two descriptors. Because the field is volatile, other threads
   * see the fully built descriptor. Marshallers are derived from the request and response default
   * instances.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveHiveDatabases",
      requestType = SaveHiveDatabasesRequest.class,
      responseType = SaveHiveDatabasesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<SaveHiveDatabasesRequest,
      SaveHiveDatabasesResponse> getSaveHiveDatabasesMethod() {
    io.grpc.MethodDescriptor<SaveHiveDatabasesRequest, SaveHiveDatabasesResponse> getSaveHiveDatabasesMethod;
    if ((getSaveHiveDatabasesMethod = HiveTableServiceGrpc.getSaveHiveDatabasesMethod) == null) {
      synchronized (HiveTableServiceGrpc.class) {
        // Re-read under the lock, because another thread may have stored the descriptor between
        // the first check and acquiring the class monitor.
        if ((getSaveHiveDatabasesMethod = HiveTableServiceGrpc.getSaveHiveDatabasesMethod) == null) {
          // Assigns both the shared cache and the local, so the value returned below is the same
          // instance the cache holds.
          HiveTableServiceGrpc.getSaveHiveDatabasesMethod = getSaveHiveDatabasesMethod =
              io.grpc.MethodDescriptor.<SaveHiveDatabasesRequest, SaveHiveDatabasesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveHiveDatabases"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveHiveDatabasesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveHiveDatabasesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HiveTableServiceMethodDescriptorSupplier("SaveHiveDatabases"))
              .build();
        }
      }
    }
    return getSaveHiveDatabasesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<SaveHiveTablesRequest,
      SaveHiveTablesResponse> getSaveHiveTablesMethod;

  /**
   * Uses the same lazy, locked construction as the databases descriptor, but with CLIENT_STREAMING
   * type. The client sends many SaveHiveTablesRequest messages and receives one
   * SaveHiveTablesResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveHiveTables",
      requestType = SaveHiveTablesRequest.class,
      responseType = SaveHiveTablesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<SaveHiveTablesRequest,
      SaveHiveTablesResponse> getSaveHiveTablesMethod() {
    io.grpc.MethodDescriptor<SaveHiveTablesRequest, SaveHiveTablesResponse> getSaveHiveTablesMethod;
    if ((getSaveHiveTablesMethod = HiveTableServiceGrpc.getSaveHiveTablesMethod) == null) {
      synchronized (HiveTableServiceGrpc.class) {
        if ((getSaveHiveTablesMethod = HiveTableServiceGrpc.getSaveHiveTablesMethod) == null) {
          HiveTableServiceGrpc.getSaveHiveTablesMethod = getSaveHiveTablesMethod =
              io.grpc.MethodDescriptor.<SaveHiveTablesRequest, SaveHiveTablesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveHiveTables"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveHiveTablesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SaveHiveTablesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HiveTableServiceMethodDescriptorSupplier("SaveHiveTables"))
              .build();
        }
      }
    }
    return getSaveHiveTablesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static HiveTableServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub.newStub create the stub through its private
    // constructor; copies made later by the stub's with... methods go through build instead.
    io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceStub>() {
        @java.lang.Override
        public HiveTableServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HiveTableServiceStub(channel, callOptions);
        }
      };
    return HiveTableServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all call types for the service
   */
  public static HiveTableServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the blocking stub that offers streaming calls through
    // BlockingClientCall.
    io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceBlockingV2Stub>() {
        @java.lang.Override
        public HiveTableServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HiveTableServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return HiveTableServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static HiveTableServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the blocking stub that declares no RPC methods of its own.
    io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceBlockingStub>() {
        @java.lang.Override
        public HiveTableServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HiveTableServiceBlockingStub(channel, callOptions);
        }
      };
    return HiveTableServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static HiveTableServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future stub, which also declares no RPC methods of its own.
    io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HiveTableServiceFutureStub>() {
        @java.lang.Override
        public HiveTableServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HiveTableServiceFutureStub(channel, callOptions);
        }
      };
    return HiveTableServiceFutureStub.newStub(factory, channel);
  }

  /**
   * This is the server-side contract. Each default replies with UNIMPLEMENTED status, so an
   * implementation may override only the RPCs it actually supports.
   */
  public interface AsyncService {

    /**
     * <pre>
     * SaveHiveDatabases saves hive databases to the server.
     * </pre>
     */
    default io.grpc.stub.StreamObserver<SaveHiveDatabasesRequest> saveHiveDatabases(
        io.grpc.stub.StreamObserver<SaveHiveDatabasesResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveHiveDatabasesMethod(), responseObserver);
    }

    /**
     * <pre>
     * SaveHiveTables saves hive tables to the server.
     * </pre>
     */
    default io.grpc.stub.StreamObserver<SaveHiveTablesRequest> saveHiveTables(
        io.grpc.stub.StreamObserver<SaveHiveTablesResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveHiveTablesMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service HiveTableService.
   */
  public static abstract class HiveTableServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final so subclasses cannot change the binding; it passes this instance to the static
     * bindService as the AsyncService.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return HiveTableServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service HiveTableService.
   */
  public static final class HiveTableServiceStub
      extends io.grpc.stub.AbstractAsyncStub<HiveTableServiceStub> {
    private HiveTableServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when a with... method needs a copy carrying new CallOptions.
     */
    @java.lang.Override
    protected HiveTableServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HiveTableServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * SaveHiveDatabases saves hive databases to the server.
     * </pre>
     */
    public io.grpc.stub.StreamObserver<SaveHiveDatabasesRequest> saveHiveDatabases(
        io.grpc.stub.StreamObserver<SaveHiveDatabasesResponse> responseObserver) {
      // Starts the call at once on a fresh ClientCall. Requests are written through the returned
      // observer, and responseObserver receives each server reply. The client ends its side by
      // calling onCompleted on the returned observer.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSaveHiveDatabasesMethod(), getCallOptions()), responseObserver);
    }

    /**
     * <pre>
     * SaveHiveTables saves hive tables to the server.
     * </pre>
     */
    public io.grpc.stub.StreamObserver<SaveHiveTablesRequest> saveHiveTables(
        io.grpc.stub.StreamObserver<SaveHiveTablesResponse> responseObserver) {
      // Client streaming: requests go through the returned observer, and responseObserver gets the
      // single response once the client has completed its stream.
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSaveHiveTablesMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service HiveTableService.
   */
  public static final class HiveTableServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<HiveTableServiceBlockingV2Stub> {
    private HiveTableServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies keep this blocking type so call options such as deadlines carry over.
     */
    @java.lang.Override
    protected HiveTableServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HiveTableServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * <pre>
     * SaveHiveDatabases saves hive databases to the server.
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<SaveHiveDatabasesRequest, SaveHiveDatabasesResponse>
        saveHiveDatabases() {
      // Returns a BlockingClientCall whose write and read calls block the calling thread, with
      // both directions streaming.
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getSaveHiveDatabasesMethod(), getCallOptions());
    }

    /**
     * <pre>
     * SaveHiveTables saves hive tables to the server.
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<SaveHiveTablesRequest, SaveHiveTablesResponse>
        saveHiveTables() {
      // Blocking client-streaming call: the caller writes requests, half-closes, then reads the
      // one response.
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSaveHiveTablesMethod(), getCallOptions());
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service HiveTableService.
   */
  public static final class HiveTableServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<HiveTableServiceBlockingStub> {
    /**
     * Declares only the build hook; neither RPC has a method on this stub.
     */
    private HiveTableServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected HiveTableServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HiveTableServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service HiveTableService.
   */
  public static final class HiveTableServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<HiveTableServiceFutureStub> {
    /**
     * Declares only the build hook as well; neither streaming RPC has a method here.
     */
    private HiveTableServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected HiveTableServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HiveTableServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * These IDs drive the switch in MethodHandlers, and bindService pairs each one with its
   * descriptor. A new RPC therefore needs its own distinct ID, a switch case and an addMethod
   * entry.
   */
  private static final int METHODID_SAVE_HIVE_DATABASES = 0;
  private static final int METHODID_SAVE_HIVE_TABLES = 1;

  /**
   * Adapts AsyncService to every server call shape. There is one instance per RPC, and methodId
   * chooses which service method it calls.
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

    /**
     * Entry point for unary and server-streaming calls. bindService registers no method of those
     * shapes, so every methodId falls to the default and throws AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point for both RPCs. The unchecked casts hold because bindService builds
     * each handler with the Req and Resp types matching its methodId. An unknown ID throws
     * AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SAVE_HIVE_DATABASES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveHiveDatabases(
              (io.grpc.stub.StreamObserver<SaveHiveDatabasesResponse>) responseObserver);
        case METHODID_SAVE_HIVE_TABLES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveHiveTables(
              (io.grpc.stub.StreamObserver<SaveHiveTablesResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition against the shared service descriptor. Each method descriptor is
   * paired with the adapter for its type: bidi for databases and client streaming for tables. Each
   * adapter wraps a handler carrying that method's ID.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveHiveDatabasesMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              SaveHiveDatabasesRequest,
              SaveHiveDatabasesResponse>(
                service, METHODID_SAVE_HIVE_DATABASES)))
        .addMethod(
          getSaveHiveTablesMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              SaveHiveTablesRequest,
              SaveHiveTablesResponse>(
                service, METHODID_SAVE_HIVE_TABLES)))
        .build();
  }

  /**
   * Connects gRPC descriptors to the protobuf schema. The file descriptor comes from Hive, and the
   * service is found by its short proto name, which tooling such as server reflection can use.
   */
  private static abstract class HiveTableServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    HiveTableServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Hive.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the file holds no service with this name.
      return getFileDescriptor().findServiceByName("HiveTableService");
    }
  }

  /**
   * Supplies the schema for the service descriptor and adds nothing beyond the base lookups.
   */
  private static final class HiveTableServiceFileDescriptorSupplier
      extends HiveTableServiceBaseDescriptorSupplier {
    HiveTableServiceFileDescriptorSupplier() {}
  }

  /**
   * A per-method supplier attached to each MethodDescriptor. methodName must equal the proto
   * method name, e.g. "SaveHiveTables", for the lookup below to find it.
   */
  private static final class HiveTableServiceMethodDescriptorSupplier
      extends HiveTableServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    HiveTableServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolved on every call rather than cached; findMethodByName returns null for an unknown
      // name.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Caches the service descriptor; it is volatile for the same double-checked locking the method
   * descriptors use.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor once and registers both method descriptors. It locks the same class
   * monitor as the method getters. Java monitors are reentrant, so their nested synchronized
   * blocks do not block this thread while it holds the lock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (HiveTableServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new HiveTableServiceFileDescriptorSupplier())
              .addMethod(getSaveHiveDatabasesMethod())
              .addMethod(getSaveHiveTablesMethod())
              .build();
        }
      }
    }
    return result;
  }
}
