/*
 * Declares the gRPC contract for a service with three streaming calls. The first is a
 * client-streaming upload of ExtensionDataRequest messages answered by one ExtensionDataResponse.
 * The second is a server-streaming download of ExtensionDataRecord messages for one
 * ExtensionDataQuery, and the third is a bidirectional stream of ExtensionEvent messages. Each
 * call's MethodDescriptor is built lazily once and cached in a volatile static field, and the
 * client stubs, bindService and getServiceDescriptor all go through those getters, so they share
 * one instance per call. Clients get a stub over a Channel from one of the four factory methods.
 * Servers extend ExtensionDataServiceImplBase or implement AsyncService and register through
 * bindService, which routes each incoming call to MethodHandlers by an integer method id.
 */
package com.wellerix.migration.cma.master_agent.v1;

@io.grpc.stub.annotations.GrpcGenerated
public final class ExtensionDataServiceGrpc {

  private ExtensionDataServiceGrpc() {}

  /**
   * Every full method name is this value, a slash and the method name, for example
   * "cma.master_agent.v1.ExtensionDataService/UploadExtensionData", so client and server must
   * agree on it exactly or calls fail to match.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.ExtensionDataService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ExtensionDataRequest,
      ExtensionDataResponse> getUploadExtensionDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UploadExtensionData",
      requestType = ExtensionDataRequest.class,
      responseType = ExtensionDataResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<ExtensionDataRequest,
      ExtensionDataResponse> getUploadExtensionDataMethod() {
    // Copying the volatile field into a local means the common path, where the descriptor already
    // exists, reads the field only once and takes no lock.
    io.grpc.MethodDescriptor<ExtensionDataRequest, ExtensionDataResponse> getUploadExtensionDataMethod;
    if ((getUploadExtensionDataMethod = ExtensionDataServiceGrpc.getUploadExtensionDataMethod) == null) {
      // The first null check ran without a lock, so two threads can both get here; the class
      // monitor lets only one of them build.
      synchronized (ExtensionDataServiceGrpc.class) {
        // Checking again under the lock stops a thread that waited from building a second
        // descriptor after another thread already stored one.
        if ((getUploadExtensionDataMethod = ExtensionDataServiceGrpc.getUploadExtensionDataMethod) == null) {
          // Assigning the volatile field and the local together lets the method return the built
          // value, and the volatile write means any thread that later reads a non-null value sees
          // the fully built descriptor.
          ExtensionDataServiceGrpc.getUploadExtensionDataMethod = getUploadExtensionDataMethod =
              io.grpc.MethodDescriptor.<ExtensionDataRequest, ExtensionDataResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "UploadExtensionData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ExtensionDataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ExtensionDataResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ExtensionDataServiceMethodDescriptorSupplier("UploadExtensionData"))
              .build();
        }
      }
    }
    return getUploadExtensionDataMethod;
  }

  /**
   * Cache for the download descriptor, filled by the same double-checked pattern as the upload
   * one.
   */
  private static volatile io.grpc.MethodDescriptor<ExtensionDataQuery,
      ExtensionDataRecord> getDownloadExtensionDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DownloadExtensionData",
      requestType = ExtensionDataQuery.class,
      responseType = ExtensionDataRecord.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<ExtensionDataQuery,
      ExtensionDataRecord> getDownloadExtensionDataMethod() {
    io.grpc.MethodDescriptor<ExtensionDataQuery, ExtensionDataRecord> getDownloadExtensionDataMethod;
    if ((getDownloadExtensionDataMethod = ExtensionDataServiceGrpc.getDownloadExtensionDataMethod) == null) {
      synchronized (ExtensionDataServiceGrpc.class) {
        if ((getDownloadExtensionDataMethod = ExtensionDataServiceGrpc.getDownloadExtensionDataMethod) == null) {
          // SERVER_STREAMING means the client sends exactly one ExtensionDataQuery and the server
          // may answer with any number of ExtensionDataRecord messages.
          ExtensionDataServiceGrpc.getDownloadExtensionDataMethod = getDownloadExtensionDataMethod =
              io.grpc.MethodDescriptor.<ExtensionDataQuery, ExtensionDataRecord>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "DownloadExtensionData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ExtensionDataQuery.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ExtensionDataRecord.getDefaultInstance()))
              .setSchemaDescriptor(new ExtensionDataServiceMethodDescriptorSupplier("DownloadExtensionData"))
              .build();
        }
      }
    }
    return getDownloadExtensionDataMethod;
  }

  /**
   * Cache for the event-stream descriptor; request and response are both ExtensionEvent, so one
   * marshaller type serves both directions.
   */
  private static volatile io.grpc.MethodDescriptor<ExtensionEvent,
      ExtensionEvent> getStreamExtensionEventsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "StreamExtensionEvents",
      requestType = ExtensionEvent.class,
      responseType = ExtensionEvent.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<ExtensionEvent,
      ExtensionEvent> getStreamExtensionEventsMethod() {
    io.grpc.MethodDescriptor<ExtensionEvent, ExtensionEvent> getStreamExtensionEventsMethod;
    if ((getStreamExtensionEventsMethod = ExtensionDataServiceGrpc.getStreamExtensionEventsMethod) == null) {
      synchronized (ExtensionDataServiceGrpc.class) {
        if ((getStreamExtensionEventsMethod = ExtensionDataServiceGrpc.getStreamExtensionEventsMethod) == null) {
          // BIDI_STREAMING lets each side send ExtensionEvent messages independently, in no fixed
          // alternation.
          ExtensionDataServiceGrpc.getStreamExtensionEventsMethod = getStreamExtensionEventsMethod =
              io.grpc.MethodDescriptor.<ExtensionEvent, ExtensionEvent>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamExtensionEvents"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ExtensionEvent.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ExtensionEvent.getDefaultInstance()))
              .setSchemaDescriptor(new ExtensionDataServiceMethodDescriptorSupplier("StreamExtensionEvents"))
              .build();
        }
      }
    }
    return getStreamExtensionEventsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ExtensionDataServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous StubFactory is what lets AbstractStub.newStub create the stub, since the
    // stub's constructor is private to this class.
    io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceStub>() {
        @java.lang.Override
        public ExtensionDataServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ExtensionDataServiceStub(channel, callOptions);
        }
      };
    return ExtensionDataServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static ExtensionDataServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceBlockingV2Stub>() {
        @java.lang.Override
        public ExtensionDataServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ExtensionDataServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return ExtensionDataServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ExtensionDataServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceBlockingStub>() {
        @java.lang.Override
        public ExtensionDataServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ExtensionDataServiceBlockingStub(channel, callOptions);
        }
      };
    return ExtensionDataServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ExtensionDataServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ExtensionDataServiceFutureStub>() {
        @java.lang.Override
        public ExtensionDataServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ExtensionDataServiceFutureStub(channel, callOptions);
        }
      };
    return ExtensionDataServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Each default method answers with an UNIMPLEMENTED status, so an implementation only needs to
   * override the calls it supports.
   */
  public interface AsyncService {

    default io.grpc.stub.StreamObserver<ExtensionDataRequest> uploadExtensionData(
        io.grpc.stub.StreamObserver<ExtensionDataResponse> responseObserver) {
      // For a streaming-request call the helper fails the call on responseObserver and returns an
      // observer that ignores whatever requests the client still sends.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUploadExtensionDataMethod(), responseObserver);
    }

    default void downloadExtensionData(ExtensionDataQuery request,
        io.grpc.stub.StreamObserver<ExtensionDataRecord> responseObserver) {
      // Download takes a single request, so the unary helper is used; it only has to fail the call
      // through responseObserver and returns nothing.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDownloadExtensionDataMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<ExtensionEvent> streamExtensionEvents(
        io.grpc.stub.StreamObserver<ExtensionEvent> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getStreamExtensionEventsMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service ExtensionDataService.
   */
  public static abstract class ExtensionDataServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * bindService is final here so every subclass registers through the same static bindService;
     * subclasses change behaviour only by overriding the AsyncService methods.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return ExtensionDataServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ExtensionDataService.
   */
  public static final class ExtensionDataServiceStub
      extends io.grpc.stub.AbstractAsyncStub<ExtensionDataServiceStub> {
    /**
     * The constructor is private, so instances come only from newStub or from build.
     */
    private ExtensionDataServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when a caller asks for a copy with changed CallOptions, such as a
     * deadline, and the copy keeps the same channel.
     */
    @java.lang.Override
    protected ExtensionDataServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ExtensionDataServiceStub(channel, callOptions);
    }

    /**
     * The returned observer is the request side: the caller sends each ExtensionDataRequest with
     * onNext and ends with onCompleted, and the single ExtensionDataResponse or an error then
     * arrives on responseObserver.
     */
    public io.grpc.stub.StreamObserver<ExtensionDataRequest> uploadExtensionData(
        io.grpc.stub.StreamObserver<ExtensionDataResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUploadExtensionDataMethod(), getCallOptions()), responseObserver);
    }

    /**
     * The query is sent at once; records arrive on responseObserver one by one, followed by
     * onCompleted or onError.
     */
    public void downloadExtensionData(ExtensionDataQuery request,
        io.grpc.stub.StreamObserver<ExtensionDataRecord> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getDownloadExtensionDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Both observers are live at the same time, so the caller may keep sending events while
     * replies come in on responseObserver.
     */
    public io.grpc.stub.StreamObserver<ExtensionEvent> streamExtensionEvents(
        io.grpc.stub.StreamObserver<ExtensionEvent> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getStreamExtensionEventsMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ExtensionDataService.
   */
  public static final class ExtensionDataServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<ExtensionDataServiceBlockingV2Stub> {
    private ExtensionDataServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ExtensionDataServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ExtensionDataServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * The BlockingClientCall returned here is used to write requests and read the one response
     * with blocking calls rather than callbacks.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<ExtensionDataRequest, ExtensionDataResponse> uploadExtensionData() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getUploadExtensionDataMethod(), getCallOptions());
    }

    /**
     * The request type is a wildcard because the only request, the query, has already been sent
     * when the call is returned; the caller only reads records from it.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, ExtensionDataRecord>
        downloadExtensionData(ExtensionDataQuery request) {
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getDownloadExtensionDataMethod(), getCallOptions(), request);
    }

    /**
     * One BlockingClientCall carries both directions of the event stream, with blocking writes and
     * reads.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<ExtensionEvent, ExtensionEvent> streamExtensionEvents() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getStreamExtensionEventsMethod(), getCallOptions());
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service ExtensionDataService.
   */
  public static final class ExtensionDataServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<ExtensionDataServiceBlockingStub> {
    private ExtensionDataServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ExtensionDataServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ExtensionDataServiceBlockingStub(channel, callOptions);
    }

    /**
     * Only the download call is offered on this stub, since the upload and event calls need the
     * caller to stream requests; hasNext and next block until the next record, the end of the
     * stream or an error arrives.
     */
    public java.util.Iterator<ExtensionDataRecord> downloadExtensionData(
        ExtensionDataQuery request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getDownloadExtensionDataMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ExtensionDataService.
   */
  public static final class ExtensionDataServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<ExtensionDataServiceFutureStub> {
    /**
     * This stub adds no call methods because the service has no unary calls; it stays available
     * for a uniform API.
     */
    private ExtensionDataServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ExtensionDataServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ExtensionDataServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * These ids only need to be distinct and to match the switch cases in MethodHandlers;
   * bindService passes the id that selects which service method a handler calls.
   */
  private static final int METHODID_DOWNLOAD_EXTENSION_DATA = 0;
  private static final int METHODID_UPLOAD_EXTENSION_DATA = 1;
  private static final int METHODID_STREAM_EXTENSION_EVENTS = 2;

  /**
   * One handler class implements all four call shapes; ServerCalls invokes whichever invoke
   * overload fits the call type it was wrapped with in bindService.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's service implementation that every dispatch in this handler is forwarded to.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Reached for calls with a single request, which here means only download; any other id means
     * bindService paired an id with the wrong call type, hence the AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_DOWNLOAD_EXTENSION_DATA:
          // The casts hold because bindService builds this handler with the ExtensionDataQuery and
          // ExtensionDataRecord type parameters for this id.
          serviceImpl.downloadExtensionData((ExtensionDataQuery) request,
              (io.grpc.stub.StreamObserver<ExtensionDataRecord>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * Reached for calls whose requests are streamed; the service method returns the observer that
     * will receive the client's requests.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_UPLOAD_EXTENSION_DATA:
          // With id 1, set by bindService for the upload call, incoming ExtensionDataRequest
          // messages are fed to the observer that uploadExtensionData returns.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.uploadExtensionData(
              (io.grpc.stub.StreamObserver<ExtensionDataResponse>) responseObserver);
        case METHODID_STREAM_EXTENSION_EVENTS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.streamExtensionEvents(
              (io.grpc.stub.StreamObserver<ExtensionEvent>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs each cached descriptor with a handler wrapped for its call type; a new proto method
   * needs a new id, a switch case, an addMethod here and an addMethod in getServiceDescriptor.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getUploadExtensionDataMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              ExtensionDataRequest,
              ExtensionDataResponse>(
                service, METHODID_UPLOAD_EXTENSION_DATA)))
        .addMethod(
          getDownloadExtensionDataMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              ExtensionDataQuery,
              ExtensionDataRecord>(
                service, METHODID_DOWNLOAD_EXTENSION_DATA)))
        .addMethod(
          getStreamExtensionEventsMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              ExtensionEvent,
              ExtensionEvent>(
                service, METHODID_STREAM_EXTENSION_EVENTS)))
        .build();
  }

  /**
   * Gives gRPC tooling, such as server reflection, access to the protobuf descriptors behind this
   * service.
   */
  private static abstract class ExtensionDataServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    ExtensionDataServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The file descriptor comes from ExtensionData, the outer class for the proto file that
      // declares this service.
      return ExtensionData.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null when the file holds no service with this exact name, so the
      // string must match the proto.
      return getFileDescriptor().findServiceByName("ExtensionDataService");
    }
  }

  private static final class ExtensionDataServiceFileDescriptorSupplier
      extends ExtensionDataServiceBaseDescriptorSupplier {
    ExtensionDataServiceFileDescriptorSupplier() {}
  }

  /**
   * One instance per method, created with that method's name when its descriptor is built.
   */
  private static final class ExtensionDataServiceMethodDescriptorSupplier
      extends ExtensionDataServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    ExtensionDataServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks the method up by the short name, for example "DownloadExtensionData", not by the
      // full slash-separated name.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the service descriptor, filled once by getServiceDescriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * This uses the same double-checked locking as the method getters.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // The method getters called inside this block lock the same class monitor, which is safe
      // because Java monitors are reentrant for the thread that already holds them.
      synchronized (ExtensionDataServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The service descriptor lists all three method descriptors, so it must stay in step
          // with bindService.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ExtensionDataServiceFileDescriptorSupplier())
              .addMethod(getUploadExtensionDataMethod())
              .addMethod(getDownloadExtensionDataMethod())
              .addMethod(getStreamExtensionEventsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
