/*
 * Defines the client and server bindings for a seven-method gRPC service, whose wire name is
 * SERVICE_NAME. Each RPC has a lazily built MethodDescriptor that fixes its call type (unary,
 * server streaming, client streaming or bidirectional), its full name and its protobuf
 * marshallers. The stubs and the server binding both fetch descriptors only through these getters,
 * so both sides use the same instances. Clients get one of four stub kinds from the new*Stub
 * factories, each wrapping a Channel and CallOptions. On the server, bindService wraps an
 * AsyncService in MethodHandlers keyed by integer ids and routes each incoming call to the
 * matching interface method. All lazy initialization shares one class-level lock.
 */
package com.wellerix.migration.cma.master_agent.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class HdfsLocationServiceGrpc {

  /**
   * The private constructor blocks instantiation; every entry point is static or a nested type.
   */
  private HdfsLocationServiceGrpc() {}

  /**
   * Prefix of every full method name. For example, generateFullMethodName(SERVICE_NAME,
   * "GetHdfsLocations") yields "cma.master_agent.v1.HdfsLocationService/GetHdfsLocations", and
   * that is the path a call is routed by. Changing this string breaks interop with any peer that
   * uses the old name.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.HdfsLocationService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse> getSaveFolderScanResultMethod;

  /**
   * Returns the bidirectional-streaming descriptor, building it on first use with double-checked
   * locking. The client may send any number of requests while the server sends responses on the
   * same call.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveFolderScanResult",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse> getSaveFolderScanResultMethod() {
    // The volatile field is read once into this local, so the common path after initialization
    // costs one volatile read and no lock.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest, com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse> getSaveFolderScanResultMethod;
    // Unlocked first check; it is non-null on every call after the first successful build.
    if ((getSaveFolderScanResultMethod = HdfsLocationServiceGrpc.getSaveFolderScanResultMethod) == null) {
      // Locks the class object, the same monitor used by every descriptor getter and by
      // getServiceDescriptor, so only one thread builds a given descriptor.
      synchronized (HdfsLocationServiceGrpc.class) {
        // Re-checks under the lock, because another thread may have built and published the
        // descriptor between the first check and acquiring the monitor; without this, two
        // different instances could be handed out.
        if ((getSaveFolderScanResultMethod = HdfsLocationServiceGrpc.getSaveFolderScanResultMethod) == null) {
          // Writes the finished descriptor to both the local and the volatile field; the volatile
          // write makes the fully built object visible to threads that later take the unlocked
          // path.
          HdfsLocationServiceGrpc.getSaveFolderScanResultMethod = getSaveFolderScanResultMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest, com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveFolderScanResult"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("SaveFolderScanResult"))
              .build();
        }
      }
    }
    // Every caller after the first gets this same instance, which lets gRPC match a stub call
    // against the server binding.
    return getSaveFolderScanResultMethod;
  }

  /**
   * Cached descriptor for GetHdfsLocations; it stays null until getGetHdfsLocationsMethod first
   * runs.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest,
      com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse> getGetHdfsLocationsMethod;

  /**
   * Returns the unary descriptor for GetHdfsLocations: one request and one response. It uses the
   * same lazy, double-checked pattern as the getter above.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetHdfsLocations",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest,
      com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse> getGetHdfsLocationsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest, com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse> getGetHdfsLocationsMethod;
    // Same fast-path check on the local copy; only the first callers reach the synchronized block.
    if ((getGetHdfsLocationsMethod = HdfsLocationServiceGrpc.getGetHdfsLocationsMethod) == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        if ((getGetHdfsLocationsMethod = HdfsLocationServiceGrpc.getGetHdfsLocationsMethod) == null) {
          // The call type set here must agree with the ServerCalls wrapper chosen in bindService
          // (asyncUnaryCall) and with the ClientCalls helpers the stubs use.
          HdfsLocationServiceGrpc.getGetHdfsLocationsMethod = getGetHdfsLocationsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest, com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetHdfsLocations"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("GetHdfsLocations"))
              .build();
        }
      }
    }
    return getGetHdfsLocationsMethod;
  }

  /**
   * Cached descriptor for SaveSnapshottable; it stays null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse> getSaveSnapshottableMethod;

  /**
   * Returns the bidirectional-streaming descriptor for SaveSnapshottable, built once under the
   * class lock.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveSnapshottable",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse> getSaveSnapshottableMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest, com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse> getSaveSnapshottableMethod;
    if ((getSaveSnapshottableMethod = HdfsLocationServiceGrpc.getSaveSnapshottableMethod) == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        if ((getSaveSnapshottableMethod = HdfsLocationServiceGrpc.getSaveSnapshottableMethod) == null) {
          HdfsLocationServiceGrpc.getSaveSnapshottableMethod = getSaveSnapshottableMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest, com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveSnapshottable"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("SaveSnapshottable"))
              .build();
        }
      }
    }
    return getSaveSnapshottableMethod;
  }

  /**
   * Cached descriptor for SaveSnapshots, whose response type is the protobuf Empty message.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest,
      com.google.protobuf.Empty> getSaveSnapshotsMethod;

  /**
   * Returns the client-streaming descriptor: the client sends a stream of requests and the server
   * answers once, with an Empty, after the client half-closes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveSnapshots",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest,
      com.google.protobuf.Empty> getSaveSnapshotsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest, com.google.protobuf.Empty> getSaveSnapshotsMethod;
    if ((getSaveSnapshotsMethod = HdfsLocationServiceGrpc.getSaveSnapshotsMethod) == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        if ((getSaveSnapshotsMethod = HdfsLocationServiceGrpc.getSaveSnapshotsMethod) == null) {
          // The Empty marshaller still has to be set; a call with no payload needs a marshaller to
          // encode its single empty response.
          HdfsLocationServiceGrpc.getSaveSnapshotsMethod = getSaveSnapshotsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveSnapshots"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("SaveSnapshots"))
              .build();
        }
      }
    }
    return getSaveSnapshotsMethod;
  }

  /**
   * Cached descriptor for UpdateSnapshots; it stays null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest,
      com.google.protobuf.Empty> getUpdateSnapshotsMethod;

  /**
   * Returns the client-streaming descriptor for UpdateSnapshots, with the same shape as
   * SaveSnapshots: many requests, one Empty response.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateSnapshots",
      requestType = com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest,
      com.google.protobuf.Empty> getUpdateSnapshotsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest, com.google.protobuf.Empty> getUpdateSnapshotsMethod;
    if ((getUpdateSnapshotsMethod = HdfsLocationServiceGrpc.getUpdateSnapshotsMethod) == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        if ((getUpdateSnapshotsMethod = HdfsLocationServiceGrpc.getUpdateSnapshotsMethod) == null) {
          HdfsLocationServiceGrpc.getUpdateSnapshotsMethod = getUpdateSnapshotsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UpdateSnapshots"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("UpdateSnapshots"))
              .build();
        }
      }
    }
    return getUpdateSnapshotsMethod;
  }

  /**
   * Cached descriptor for DeleteSnapshot; it stays null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest,
      com.google.protobuf.Empty> getDeleteSnapshotMethod;

  /**
   * Returns the unary descriptor for DeleteSnapshot; success is signalled by a single Empty
   * response and failure by the call's status.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteSnapshot",
      requestType = com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest,
      com.google.protobuf.Empty> getDeleteSnapshotMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest, com.google.protobuf.Empty> getDeleteSnapshotMethod;
    if ((getDeleteSnapshotMethod = HdfsLocationServiceGrpc.getDeleteSnapshotMethod) == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        if ((getDeleteSnapshotMethod = HdfsLocationServiceGrpc.getDeleteSnapshotMethod) == null) {
          HdfsLocationServiceGrpc.getDeleteSnapshotMethod = getDeleteSnapshotMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteSnapshot"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("DeleteSnapshot"))
              .build();
        }
      }
    }
    return getDeleteSnapshotMethod;
  }

  /**
   * Cached descriptor for GetSnapshotsWithAction; it stays null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest,
      com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getGetSnapshotsWithActionMethod;

  /**
   * Returns the server-streaming descriptor: one request in, a stream of
   * GetSnapshotsWithActionResponse messages out.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetSnapshotsWithAction",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest,
      com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getGetSnapshotsWithActionMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest, com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getGetSnapshotsWithActionMethod;
    if ((getGetSnapshotsWithActionMethod = HdfsLocationServiceGrpc.getGetSnapshotsWithActionMethod) == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        if ((getGetSnapshotsWithActionMethod = HdfsLocationServiceGrpc.getGetSnapshotsWithActionMethod) == null) {
          HdfsLocationServiceGrpc.getGetSnapshotsWithActionMethod = getGetSnapshotsWithActionMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest, com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetSnapshotsWithAction"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new HdfsLocationServiceMethodDescriptorSupplier("GetSnapshotsWithAction"))
              .build();
        }
      }
    }
    return getGetSnapshotsWithActionMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static HdfsLocationServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub.newStub construct this concrete stub type, because
    // the stub constructor is private to this class.
    io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceStub>() {
        @java.lang.Override
        public HdfsLocationServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HdfsLocationServiceStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub passes default CallOptions; callers adjust deadlines or metadata
    // afterwards through the stub's with* methods.
    return HdfsLocationServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static HdfsLocationServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // The factory for the V2 blocking stub, built the same way as the async one.
    io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceBlockingV2Stub>() {
        @java.lang.Override
        public HdfsLocationServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HdfsLocationServiceBlockingV2Stub(channel, callOptions);
        }
      };
    // The stub returned here offers every RPC; its streaming methods return BlockingClientCall
    // handles instead of observers.
    return HdfsLocationServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static HdfsLocationServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The factory for the older blocking stub, which exposes only the RPCs with a single request.
    io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceBlockingStub>() {
        @java.lang.Override
        public HdfsLocationServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HdfsLocationServiceBlockingStub(channel, callOptions);
        }
      };
    // Produces a stub with default CallOptions, like the other factories.
    return HdfsLocationServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static HdfsLocationServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The factory for the future stub; only the two unary RPCs are reachable through it.
    io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<HdfsLocationServiceFutureStub>() {
        @java.lang.Override
        public HdfsLocationServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new HdfsLocationServiceFutureStub(channel, callOptions);
        }
      };
    // The returned stub has default CallOptions until a with* method derives a copy.
    return HdfsLocationServiceFutureStub.newStub(factory, channel);
  }

  /**
   * The server-side contract: one method per RPC, each with a default body that fails the call
   * with an UNIMPLEMENTED status, so an implementation overrides only the RPCs it serves.
   */
  public interface AsyncService {

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest> saveFolderScanResult(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse> responseObserver) {
      // For a streaming-input RPC the default fails the response observer at once and returns an
      // observer that ignores whatever the client still sends.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveFolderScanResultMethod(), responseObserver);
    }

    default void getHdfsLocations(com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse> responseObserver) {
      // The unary default completes the call with UNIMPLEMENTED without reading the request.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetHdfsLocationsMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest> saveSnapshottable(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse> responseObserver) {
      // Same unimplemented streaming default as saveFolderScanResult, used for the bidirectional
      // SaveSnapshottable.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveSnapshottableMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest> saveSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Client-streaming default; the client's requests go to the returned no-op observer and the
      // call ends with UNIMPLEMENTED.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveSnapshotsMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest> updateSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default for UpdateSnapshots; it behaves like saveSnapshots.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUpdateSnapshotsMethod(), responseObserver);
    }

    default void deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Unary default for DeleteSnapshot, failing with UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteSnapshotMethod(), responseObserver);
    }

    default void getSnapshotsWithAction(com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> responseObserver) {
      // Server-streaming calls receive one request like unary ones, so the unary unimplemented
      // helper serves here too.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetSnapshotsWithActionMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service HdfsLocationService.
   */
  public static abstract class HdfsLocationServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot change how their overrides are mapped to descriptors; the
     * binding always goes through the static bindService.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return HdfsLocationServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service HdfsLocationService.
   */
  public static final class HdfsLocationServiceStub
      extends io.grpc.stub.AbstractAsyncStub<HdfsLocationServiceStub> {
    /**
     * The private constructor forces creation through newStub or through build, which keeps the
     * channel and options consistent.
     */
    private HdfsLocationServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build from its with* methods (such as withDeadline) to make a copy of
     * this stub that carries new CallOptions on the same channel.
     */
    @java.lang.Override
    protected HdfsLocationServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HdfsLocationServiceStub(channel, callOptions);
    }

    /**
     * Opens a bidirectional call at once and returns the request observer; the caller sends with
     * onNext, must finish with onCompleted or onError, and receives responses and the final status
     * on responseObserver.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest> saveFolderScanResult(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSaveFolderScanResultMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Sends the single request and returns immediately; the response or error arrives later on
     * responseObserver.
     */
    public void getHdfsLocations(com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetHdfsLocationsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Bidirectional like saveFolderScanResult; each invocation starts a new independent call on
     * the channel.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest> saveSnapshottable(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSaveSnapshottableMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Client streaming: requests go to the returned observer, and after the caller's onCompleted
     * the server's single Empty reply (or error) reaches responseObserver.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest> saveSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSaveSnapshotsMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Same client-streaming flow as saveSnapshots, for UpdateSnapshotsRequest messages.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest> updateSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUpdateSnapshotsMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Async unary delete; the Empty response only signals completion.
     */
    public void deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteSnapshotMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Sends one request; responseObserver then gets zero or more onNext calls, followed by
     * onCompleted or onError.
     */
    public void getSnapshotsWithAction(com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetSnapshotsWithActionMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service HdfsLocationService.
   */
  public static final class HdfsLocationServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<HdfsLocationServiceBlockingV2Stub> {
    /**
     * The blocking V2 stub; construction is restricted to the factory and to build.
     */
    private HdfsLocationServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Rebuilds this stub with new CallOptions when a with* method is used.
     */
    @java.lang.Override
    protected HdfsLocationServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HdfsLocationServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * Returns a BlockingClientCall through which the caller both writes requests and reads
     * responses on one bidirectional call; the methods block the calling thread.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest, com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse>
        saveFolderScanResult() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getSaveFolderScanResultMethod(), getCallOptions());
    }

    /**
     * Blocks until the reply arrives; a failure is thrown as the checked StatusException rather
     * than as a runtime exception.
     */
    public com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse getHdfsLocations(com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetHdfsLocationsMethod(), getCallOptions(), request);
    }

    /**
     * Blocking bidirectional handle for SaveSnapshottable, used like saveFolderScanResult.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest, com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse>
        saveSnapshottable() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getSaveSnapshottableMethod(), getCallOptions());
    }

    /**
     * Client-streaming handle: the caller writes requests, half-closes, then reads the single
     * Empty result.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest, com.google.protobuf.Empty>
        saveSnapshots() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSaveSnapshotsMethod(), getCallOptions());
    }

    /**
     * Same client-streaming handle shape as saveSnapshots, for UpdateSnapshots.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest, com.google.protobuf.Empty>
        updateSnapshots() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getUpdateSnapshotsMethod(), getCallOptions());
    }

    /**
     * Blocking unary delete with checked StatusException on failure.
     */
    public com.google.protobuf.Empty deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getDeleteSnapshotMethod(), getCallOptions(), request);
    }

    /**
     * The request type is a wildcard because the single request is sent when the call starts; the
     * caller can only read the streamed responses from the returned handle.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>
        getSnapshotsWithAction(com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request) {
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetSnapshotsWithActionMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service HdfsLocationService.
   */
  public static final class HdfsLocationServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<HdfsLocationServiceBlockingStub> {
    /**
     * The older blocking stub leaves out the four RPCs with streaming input, since they cannot be
     * expressed as a single blocking call.
     */
    private HdfsLocationServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub's with* methods to copy this stub with new options.
     */
    @java.lang.Override
    protected HdfsLocationServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HdfsLocationServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks for the reply; a failed call surfaces as an unchecked StatusRuntimeException.
     */
    public com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse getHdfsLocations(com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetHdfsLocationsMethod(), getCallOptions(), request);
    }

    /**
     * Blocking unary delete; it returns Empty on success and throws StatusRuntimeException on
     * failure.
     */
    public com.google.protobuf.Empty deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteSnapshotMethod(), getCallOptions(), request);
    }

    /**
     * Returns an iterator whose hasNext and next block until the next message or the end of the
     * stream; a failed call throws from the iterator.
     */
    public java.util.Iterator<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getSnapshotsWithAction(
        com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetSnapshotsWithActionMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service HdfsLocationService.
   */
  public static final class HdfsLocationServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<HdfsLocationServiceFutureStub> {
    /**
     * The future stub offers only the two unary RPCs, each returning a ListenableFuture.
     */
    private HdfsLocationServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies this stub with new CallOptions for the with* methods.
     */
    @java.lang.Override
    protected HdfsLocationServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new HdfsLocationServiceFutureStub(channel, callOptions);
    }

    /**
     * Starts the call at once; the future completes with the response, or fails with the call's
     * error status.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse> getHdfsLocations(
        com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetHdfsLocationsMethod(), getCallOptions()), request);
    }

    /**
     * Future for DeleteSnapshot that resolves to Empty once the server has answered.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> deleteSnapshot(
        com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteSnapshotMethod(), getCallOptions()), request);
    }
  }

  /**
   * Method ids used only by MethodHandlers to dispatch. Ids 0 to 2 have a single request and go
   * through the first invoke; ids 3 to 6 have streaming input and go through the second. Each id
   * must be unique and handled by the switch that matches its call type.
   */
  private static final int METHODID_GET_HDFS_LOCATIONS = 0;
  private static final int METHODID_DELETE_SNAPSHOT = 1;
  private static final int METHODID_GET_SNAPSHOTS_WITH_ACTION = 2;
  private static final int METHODID_SAVE_FOLDER_SCAN_RESULT = 3;
  private static final int METHODID_SAVE_SNAPSHOTTABLE = 4;
  private static final int METHODID_SAVE_SNAPSHOTS = 5;
  private static final int METHODID_UPDATE_SNAPSHOTS = 6;

  /**
   * One MethodHandlers instance is created per RPC in bindService. It implements all four
   * ServerCalls handler interfaces, and the ServerCalls wrapper it is passed to decides which
   * invoke overload gRPC calls.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's service implementation, shared by every handler created in one bindService call.
     */
    private final AsyncService serviceImpl;
    /**
     * Selects the case in whichever invoke is called; it is fixed when the handler is constructed.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Handles unary and server-streaming calls. For example, methodId 2 casts the request to
     * GetSnapshotsWithActionRequest and forwards it to serviceImpl.getSnapshotsWithAction. The
     * unchecked casts hold only because bindService pairs each id with the descriptor of matching
     * types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only ids 0, 1 and 2 are valid in this overload.
      switch (methodId) {
        case METHODID_GET_HDFS_LOCATIONS:
          serviceImpl.getHdfsLocations((com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse>) responseObserver);
          break;
        case METHODID_DELETE_SNAPSHOT:
          serviceImpl.deleteSnapshot((com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_SNAPSHOTS_WITH_ACTION:
          serviceImpl.getSnapshotsWithAction((com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>) responseObserver);
          break;
        default:
          // Reached only if an id is registered with the wrong call-type wrapper, for example a
          // streaming-input id wrapped by asyncUnaryCall.
          throw new AssertionError();
      }
    }

    /**
     * Handles client-streaming and bidirectional calls: it passes the response observer to the
     * service and returns the service's request observer, which gRPC then feeds with incoming
     * messages.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only ids 3 to 6 are valid here.
      switch (methodId) {
        case METHODID_SAVE_FOLDER_SCAN_RESULT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveFolderScanResult(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse>) responseObserver);
        case METHODID_SAVE_SNAPSHOTTABLE:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveSnapshottable(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse>) responseObserver);
        case METHODID_SAVE_SNAPSHOTS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveSnapshots(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        case METHODID_UPDATE_SNAPSHOTS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.updateSnapshots(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        default:
          // Same guard as above, for ids that belong to the single-request overload.
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition by pairing each descriptor with a handler wrapped by the
   * ServerCalls helper for its call type. The descriptor's type, the wrapper and the METHODID must
   * all agree, or a call either dispatches wrongly or hits the AssertionError in MethodHandlers.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Builds on getServiceDescriptor, so the definition uses the same cached service and method
    // descriptors as the client stubs.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveFolderScanResultMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse>(
                service, METHODID_SAVE_FOLDER_SCAN_RESULT)))
        .addMethod(
          getGetHdfsLocationsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest,
              com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse>(
                service, METHODID_GET_HDFS_LOCATIONS)))
        .addMethod(
          getSaveSnapshottableMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse>(
                service, METHODID_SAVE_SNAPSHOTTABLE)))
        .addMethod(
          getSaveSnapshotsMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest,
              com.google.protobuf.Empty>(
                service, METHODID_SAVE_SNAPSHOTS)))
        .addMethod(
          getUpdateSnapshotsMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest,
              com.google.protobuf.Empty>(
                service, METHODID_UPDATE_SNAPSHOTS)))
        .addMethod(
          getDeleteSnapshotMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest,
              com.google.protobuf.Empty>(
                service, METHODID_DELETE_SNAPSHOT)))
        .addMethod(
          getGetSnapshotsWithActionMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest,
              com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>(
                service, METHODID_GET_SNAPSHOTS_WITH_ACTION)))
        .build();
  }

  /**
   * Base supplier that ties the gRPC descriptors to the protobuf schema, so runtime tools such as
   * server reflection can read the service's message and method definitions.
   */
  private static abstract class HdfsLocationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    HdfsLocationServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Every supplier resolves to this single file descriptor.
      return com.wellerix.migration.cma.master_agent.v1.Hdfs.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its simple name within that file; the result is null if the file
      // declares no such service.
      return getFileDescriptor().findServiceByName("HdfsLocationService");
    }
  }

  /**
   * File-level supplier attached to the ServiceDescriptor; it adds no behaviour to the base.
   */
  private static final class HdfsLocationServiceFileDescriptorSupplier
      extends HdfsLocationServiceBaseDescriptorSupplier {
    HdfsLocationServiceFileDescriptorSupplier() {}
  }

  /**
   * Per-method supplier; each MethodDescriptor getter creates one with its RPC's simple name.
   */
  private static final class HdfsLocationServiceMethodDescriptorSupplier
      extends HdfsLocationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * The simple RPC name, such as "DeleteSnapshot", without the service prefix.
     */
    private final String methodName;

    HdfsLocationServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the protobuf method by name on each call instead of caching it; a name not
      // declared in the service gives null.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Lazily built service descriptor; it stays null until getServiceDescriptor first runs and is
   * guarded by the same class lock as the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the ServiceDescriptor listing all seven methods, built once with the same
   * double-checked locking as the method getters.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (HdfsLocationServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Calls each method getter while already holding the class monitor; Java monitors are
          // reentrant, so the nested synchronized blocks in those getters do not deadlock.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new HdfsLocationServiceFileDescriptorSupplier())
              .addMethod(getSaveFolderScanResultMethod())
              .addMethod(getGetHdfsLocationsMethod())
              .addMethod(getSaveSnapshottableMethod())
              .addMethod(getSaveSnapshotsMethod())
              .addMethod(getUpdateSnapshotsMethod())
              .addMethod(getDeleteSnapshotMethod())
              .addMethod(getGetSnapshotsWithActionMethod())
              .build();
        }
      }
    }
    // The same instance is returned to every caller, including bindService.
    return result;
  }
}
