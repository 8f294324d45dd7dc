/*
 * Binds the gRPC service cma.master_agent.v1.OzoneLocationService to Java clients and servers. The
 * service has twenty RPCs, carrying protobuf messages for folder scan results, locations, bucket
 * and volume namespaces, snapshots and resources. Each RPC has a lazily built, cached
 * MethodDescriptor that holds its full name, call type and marshallers. The four client stub
 * classes, the server binding and the service descriptor all fetch these descriptors through the
 * same static getters, so both ends agree on names and call types. Clients get a stub from a
 * static factory over a Channel. Servers implement AsyncService, and bindService routes each
 * incoming call to that implementation by an integer method id.
 */
package com.wellerix.migration.cma.master_agent.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * Holds only static members and nested types, and the private constructor keeps it from being
 * instantiated. The cached descriptors below are therefore class-wide state. Every stub, server
 * binding and reflection lookup for this service shares them within one class loader. They are
 * filled in lazily on first use rather than when the class is initialized.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class OzoneLocationServiceGrpc {

  private OzoneLocationServiceGrpc() {}

  /**
   * Package-qualified service name. generateFullMethodName joins it to each RPC name with '/',
   * giving paths such as cma.master_agent.v1.OzoneLocationService/DeleteSnapshot, and
   * getServiceDescriptor uses it to name the service. Client and server must share it exactly,
   * because a gRPC server answers calls to a path it has not registered with status UNIMPLEMENTED.
   */
  public static final java.lang.String SERVICE_NAME = "cma.master_agent.v1.OzoneLocationService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse> getSaveFolderScanResultMethod;

  /**
   * The RpcMethod annotation restates the full name, message types and call type for tools that
   * read annotations, so its values must stay in step with the builder below. SaveFolderScanResult
   * is bidirectional streaming: both sides may send any number of messages on one call. The async
   * stub therefore returns an observer for outgoing requests and BlockingV2 returns a
   * BlockingClientCall. The plain blocking and future stubs have no method for it. On the server
   * it is routed by METHODID_SAVE_FOLDER_SCAN_RESULT (9).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveFolderScanResult",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse> getSaveFolderScanResultMethod() {
    // The volatile field is read once into this local, so after the first call the fast path costs
    // one volatile read and takes no lock. The local, not the field, is what gets returned.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest, com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse> getSaveFolderScanResultMethod;
    // First check, made without the lock. The field is null only until some thread has finished
    // building the descriptor.
    if ((getSaveFolderScanResultMethod = OzoneLocationServiceGrpc.getSaveFolderScanResultMethod) == null) {
      // All twenty getters and getServiceDescriptor lock the same class monitor, so first-time
      // construction is serialized across all of them. The monitor is reentrant, which lets
      // getServiceDescriptor call these getters while it already holds the lock.
      synchronized (OzoneLocationServiceGrpc.class) {
        // Second check, made under the lock. A thread that blocked while another built the
        // descriptor takes that instance here rather than building a second one, so every caller
        // receives the same object.
        if ((getSaveFolderScanResultMethod = OzoneLocationServiceGrpc.getSaveFolderScanResultMethod) == null) {
          // The field is written only after build() returns, and because it is volatile, other
          // threads see either null or a fully built descriptor. ProtoUtils.marshaller parses
          // incoming bytes with the parser of the given default instance.
          // setSampledToLocalTracing(true) marks these calls for local trace sampling. The schema
          // supplier lets reflection look up the proto method named SaveFolderScanResult.
          OzoneLocationServiceGrpc.getSaveFolderScanResultMethod = getSaveFolderScanResultMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest, com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveFolderScanResult"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("SaveFolderScanResult"))
              .build();
        }
      }
    }
    // Non-null on every path: either the unlocked read found the cached descriptor, or one of the
    // branches above filled the local.
    return getSaveFolderScanResultMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest,
      com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse> getGetOzoneLocationMethod;

  /**
   * Unary: one request, one response. Every stub style exposes it: the async stub with a callback
   * observer, both blocking stubs by returning the response directly, and the future stub with a
   * ListenableFuture. On the server it is routed through METHODID_GET_OZONE_LOCATION, id 0, in the
   * invoke overload that receives the request.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetOzoneLocation",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest,
      com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse> getGetOzoneLocationMethod() {
    // Same double-checked caching as getSaveFolderScanResultMethod. The local shadows the static
    // field of the same name, which is why the field is written and read here through the
    // qualified OzoneLocationServiceGrpc prefix.
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse> getGetOzoneLocationMethod;
    if ((getGetOzoneLocationMethod = OzoneLocationServiceGrpc.getGetOzoneLocationMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        // If build() throws, for example on an invalid name, the exception leaves this getter and
        // the field stays null. The next caller then retries construction instead of seeing a
        // half-made descriptor.
        if ((getGetOzoneLocationMethod = OzoneLocationServiceGrpc.getGetOzoneLocationMethod) == null) {
          // generateFullMethodName(SERVICE_NAME, "GetOzoneLocation") yields
          // cma.master_agent.v1.OzoneLocationService/GetOzoneLocation, the path sent on the wire.
          // Renaming either string breaks calls with peers that still use the old path; renaming
          // the Java getter does not.
          OzoneLocationServiceGrpc.getGetOzoneLocationMethod = getGetOzoneLocationMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetOzoneLocation"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetOzoneLocation"))
              .build();
        }
      }
    }
    // The same instance goes to the stubs, to bindService and to getServiceDescriptor, so client
    // and server code in one process work with one object per RPC.
    return getGetOzoneLocationMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest,
      com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse> getGetOzoneLocationsMethod;

  /**
   * Bidirectional streaming, and separate from the unary GetOzoneLocation above. It has its own
   * plural request and response types and its own id, METHODID_GET_OZONE_LOCATIONS (10). At
   * runtime only the path and the message types tell the two apart. Because requests stream, the
   * server routes it through the invoke overload that returns a request observer.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetOzoneLocations",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest,
      com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse> getGetOzoneLocationsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse> getGetOzoneLocationsMethod;
    // Once the field is non-null the builder chain is skipped for good; a descriptor is never
    // replaced after it is first stored.
    if ((getGetOzoneLocationsMethod = OzoneLocationServiceGrpc.getGetOzoneLocationsMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetOzoneLocationsMethod = OzoneLocationServiceGrpc.getGetOzoneLocationsMethod) == null) {
          // The request and response marshallers are tied to GetOzoneLocationsRequest and
          // GetOzoneLocationsResponse. Only bytes cross the wire, so both peers must use the same
          // message types for this path, or fields decode under the wrong definitions.
          OzoneLocationServiceGrpc.getGetOzoneLocationsMethod = getGetOzoneLocationsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetOzoneLocations"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetOzoneLocations"))
              .build();
        }
      }
    }
    // Handed to asyncBidiStreamingCall in the async stub, to blockingBidiStreamingCall in
    // BlockingV2 and to asyncBidiStreamingCall in bindService. All three must agree with the
    // BIDI_STREAMING type set above.
    return getGetOzoneLocationsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest,
      com.google.protobuf.Empty> getUpdateOzoneLocationsMethod;

  /**
   * Client streaming: the client sends any number of UpdateOzoneLocationsRequest messages,
   * half-closes, and receives one Empty. Only the async and BlockingV2 stubs expose it, since the
   * plain blocking and future stubs handle calls with a single request message. Server id:
   * METHODID_UPDATE_OZONE_LOCATIONS (11).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateOzoneLocations",
      requestType = com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest,
      com.google.protobuf.Empty> getUpdateOzoneLocationsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest, com.google.protobuf.Empty> getUpdateOzoneLocationsMethod;
    // Each getter guards only its own field, so building this descriptor leaves the other nineteen
    // untouched. getServiceDescriptor and bindService are what pull in all twenty.
    if ((getUpdateOzoneLocationsMethod = OzoneLocationServiceGrpc.getUpdateOzoneLocationsMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getUpdateOzoneLocationsMethod = OzoneLocationServiceGrpc.getUpdateOzoneLocationsMethod) == null) {
          // Empty is the standard protobuf message with no fields, so the reply carries no data.
          // Whether the updates succeeded is told only by the call's final status.
          OzoneLocationServiceGrpc.getUpdateOzoneLocationsMethod = getUpdateOzoneLocationsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UpdateOzoneLocations"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("UpdateOzoneLocations"))
              .build();
        }
      }
    }
    return getUpdateOzoneLocationsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest,
      com.google.protobuf.Empty> getDeleteOzoneLocationMethod;

  /**
   * Unary with an Empty reply, exposed by all four stub styles; on the server it goes through
   * METHODID_DELETE_OZONE_LOCATION (1). With the plain blocking stub a failure arrives as the
   * unchecked StatusRuntimeException; with BlockingV2 it arrives as the checked StatusException.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteOzoneLocation",
      requestType = com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest,
      com.google.protobuf.Empty> getDeleteOzoneLocationMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest, com.google.protobuf.Empty> getDeleteOzoneLocationMethod;
    if ((getDeleteOzoneLocationMethod = OzoneLocationServiceGrpc.getDeleteOzoneLocationMethod) == null) {
      // Contention on this lock can occur only while the field is still null. In steady state,
      // unary calls such as deletes take no lock here.
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getDeleteOzoneLocationMethod = OzoneLocationServiceGrpc.getDeleteOzoneLocationMethod) == null) {
          // The response marshaller is built from Empty's default instance, the same message type
          // that every Update and Delete RPC in this service replies with.
          OzoneLocationServiceGrpc.getDeleteOzoneLocationMethod = getDeleteOzoneLocationMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteOzoneLocation"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("DeleteOzoneLocation"))
              .build();
        }
      }
    }
    // Consumed by asyncUnaryCall in the async stub, blockingUnaryCall in the blocking stub,
    // blockingV2UnaryCall in BlockingV2 and futureUnaryCall in the future stub, each paired with
    // that stub's current CallOptions.
    return getDeleteOzoneLocationMethod;
  }

  /**
   * <pre>
   * ===========================================
   * Ozone Bucket Namespace
   * ===========================================
   * </pre>
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse> getSaveBucketNamespacesMethod;

  /**
   * Bidirectional streaming with SaveBucketNamespacesResponse on the reply side. Unlike the
   * client-streaming SaveSnapshots, the server here may answer while the client is still sending.
   * Id METHODID_SAVE_BUCKET_NAMESPACES (12).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveBucketNamespaces",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse> getSaveBucketNamespacesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse> getSaveBucketNamespacesMethod;
    if ((getSaveBucketNamespacesMethod = OzoneLocationServiceGrpc.getSaveBucketNamespacesMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getSaveBucketNamespacesMethod = OzoneLocationServiceGrpc.getSaveBucketNamespacesMethod) == null) {
          // The string given to the schema supplier must equal the RPC name in the .proto.
          // OzoneLocationServiceMethodDescriptorSupplier looks the method up by that exact string
          // whenever reflection asks for it.
          OzoneLocationServiceGrpc.getSaveBucketNamespacesMethod = getSaveBucketNamespacesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveBucketNamespaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("SaveBucketNamespaces"))
              .build();
        }
      }
    }
    return getSaveBucketNamespacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse> getGetBucketNamespacesMethod;

  /**
   * Bidirectional streaming lookup with id METHODID_GET_BUCKET_NAMESPACES (13). The ByName variant
   * below is server streaming instead and takes a single request.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetBucketNamespaces",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse> getGetBucketNamespacesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse> getGetBucketNamespacesMethod;
    if ((getGetBucketNamespacesMethod = OzoneLocationServiceGrpc.getGetBucketNamespacesMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetBucketNamespacesMethod = OzoneLocationServiceGrpc.getGetBucketNamespacesMethod) == null) {
          // setSampledToLocalTracing(true) is set on every descriptor in this class, so no RPC of
          // this service is left out of local trace sampling.
          OzoneLocationServiceGrpc.getGetBucketNamespacesMethod = getGetBucketNamespacesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetBucketNamespaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetBucketNamespaces"))
              .build();
        }
      }
    }
    return getGetBucketNamespacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse> getGetBucketNamespacesByNameMethod;

  /**
   * Server streaming: one GetBucketNamespacesByNamesRequest in, a stream of responses out. The
   * plain blocking stub returns an Iterator for it, BlockingV2 returns a read-only
   * BlockingClientCall, and the future stub has no method for it. Id
   * METHODID_GET_BUCKET_NAMESPACES_BY_NAME (2), handled by the invoke overload that takes a
   * request.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetBucketNamespacesByName",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse> getGetBucketNamespacesByNameMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest, com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse> getGetBucketNamespacesByNameMethod;
    // A thread that reads non-null here skips the lock. Because the field is volatile, that read
    // also makes the descriptor's built contents visible to the thread.
    if ((getGetBucketNamespacesByNameMethod = OzoneLocationServiceGrpc.getGetBucketNamespacesByNameMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetBucketNamespacesByNameMethod = OzoneLocationServiceGrpc.getGetBucketNamespacesByNameMethod) == null) {
          // The path uses the singular GetBucketNamespacesByName even though the message types say
          // ByNames. Only this string travels on the wire, so it, and not the type names, must
          // match the peer.
          OzoneLocationServiceGrpc.getGetBucketNamespacesByNameMethod = getGetBucketNamespacesByNameMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest, com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetBucketNamespacesByName"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetBucketNamespacesByName"))
              .build();
        }
      }
    }
    return getGetBucketNamespacesByNameMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest,
      com.google.protobuf.Empty> getUpdateBucketNamespacesMethod;

  /**
   * Client streaming, like the other Update RPCs here: many UpdateBucketNamespacesRequest messages
   * in, one Empty out. Id METHODID_UPDATE_BUCKET_NAMESPACES (14).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateBucketNamespaces",
      requestType = com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest,
      com.google.protobuf.Empty> getUpdateBucketNamespacesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest, com.google.protobuf.Empty> getUpdateBucketNamespacesMethod;
    // First-time construction for this RPC happens on whichever comes first: a stub calling it,
    // bindService running, or getServiceDescriptor running.
    if ((getUpdateBucketNamespacesMethod = OzoneLocationServiceGrpc.getUpdateBucketNamespacesMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getUpdateBucketNamespacesMethod = OzoneLocationServiceGrpc.getUpdateBucketNamespacesMethod) == null) {
          // Built with CLIENT_STREAMING to match asyncClientStreamingCall in the async stub and in
          // bindService, and blockingClientStreamingCall in BlockingV2. The plain blocking stub
          // has no method for it.
          OzoneLocationServiceGrpc.getUpdateBucketNamespacesMethod = getUpdateBucketNamespacesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UpdateBucketNamespaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("UpdateBucketNamespaces"))
              .build();
        }
      }
    }
    return getUpdateBucketNamespacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest,
      com.google.protobuf.Empty> getDeleteBucketNamespaceMethod;

  /**
   * Unary delete with an Empty reply, id METHODID_DELETE_BUCKET_NAMESPACE (3), exposed by all four
   * stub styles. The future stub returns a ListenableFuture of Empty, whose successful completion
   * is the only sign of success.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteBucketNamespace",
      requestType = com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest,
      com.google.protobuf.Empty> getDeleteBucketNamespaceMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest, com.google.protobuf.Empty> getDeleteBucketNamespaceMethod;
    if ((getDeleteBucketNamespaceMethod = OzoneLocationServiceGrpc.getDeleteBucketNamespaceMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getDeleteBucketNamespaceMethod = OzoneLocationServiceGrpc.getDeleteBucketNamespaceMethod) == null) {
          // Produces the path cma.master_agent.v1.OzoneLocationService/DeleteBucketNamespace and
          // binds the Empty marshaller for the reply.
          OzoneLocationServiceGrpc.getDeleteBucketNamespaceMethod = getDeleteBucketNamespaceMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteBucketNamespace"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("DeleteBucketNamespace"))
              .build();
        }
      }
    }
    return getDeleteBucketNamespaceMethod;
  }

  /**
   * <pre>
   * ===========================================
   * Ozone Volume Namespace
   * ===========================================
   * </pre>
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse> getSaveVolumeNamespacesMethod;

  /**
   * Bidirectional streaming, mirroring SaveBucketNamespaces for volume namespaces with its own
   * request and response types. Id METHODID_SAVE_VOLUME_NAMESPACES (15).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveVolumeNamespaces",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse> getSaveVolumeNamespacesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse> getSaveVolumeNamespacesMethod;
    if ((getSaveVolumeNamespacesMethod = OzoneLocationServiceGrpc.getSaveVolumeNamespacesMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getSaveVolumeNamespacesMethod = OzoneLocationServiceGrpc.getSaveVolumeNamespacesMethod) == null) {
          // The builder's setType must match the ServerCalls adapter chosen in bindService and the
          // ClientCalls helper each stub uses. Here that is BIDI_STREAMING, with
          // asyncBidiStreamingCall on both the client and the server side.
          OzoneLocationServiceGrpc.getSaveVolumeNamespacesMethod = getSaveVolumeNamespacesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveVolumeNamespaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("SaveVolumeNamespaces"))
              .build();
        }
      }
    }
    return getSaveVolumeNamespacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse> getGetVolumeNamespacesMethod;

  /**
   * Bidirectional streaming, id METHODID_GET_VOLUME_NAMESPACES (16). The BlockingV2 stub returns a
   * BlockingClientCall for it, and the plain blocking stub has no method.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetVolumeNamespaces",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse> getGetVolumeNamespacesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse> getGetVolumeNamespacesMethod;
    if ((getGetVolumeNamespacesMethod = OzoneLocationServiceGrpc.getGetVolumeNamespacesMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetVolumeNamespacesMethod = OzoneLocationServiceGrpc.getGetVolumeNamespacesMethod) == null) {
          OzoneLocationServiceGrpc.getGetVolumeNamespacesMethod = getGetVolumeNamespacesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetVolumeNamespaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetVolumeNamespaces"))
              .build();
        }
      }
    }
    return getGetVolumeNamespacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse> getGetVolumeNamespacesByNameMethod;

  /**
   * Server streaming, id METHODID_GET_VOLUME_NAMESPACES_BY_NAME (4). As with the bucket variant,
   * the wire name is the singular ByName while the message types say ByNames.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetVolumeNamespacesByName",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest,
      com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse> getGetVolumeNamespacesByNameMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest, com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse> getGetVolumeNamespacesByNameMethod;
    if ((getGetVolumeNamespacesByNameMethod = OzoneLocationServiceGrpc.getGetVolumeNamespacesByNameMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetVolumeNamespacesByNameMethod = OzoneLocationServiceGrpc.getGetVolumeNamespacesByNameMethod) == null) {
          // Server streaming here must stay paired with asyncServerStreamingCall in the async stub
          // and bindService, blockingServerStreamingCall in the blocking stub and
          // blockingV2ServerStreamingCall in BlockingV2.
          OzoneLocationServiceGrpc.getGetVolumeNamespacesByNameMethod = getGetVolumeNamespacesByNameMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest, com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetVolumeNamespacesByName"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetVolumeNamespacesByName"))
              .build();
        }
      }
    }
    return getGetVolumeNamespacesByNameMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest,
      com.google.protobuf.Empty> getUpdateVolumeNamespacesMethod;

  /**
   * Client streaming with an Empty reply, id METHODID_UPDATE_VOLUME_NAMESPACES (17). It is served
   * by the invoke overload that returns a request observer.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateVolumeNamespaces",
      requestType = com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest,
      com.google.protobuf.Empty> getUpdateVolumeNamespacesMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest, com.google.protobuf.Empty> getUpdateVolumeNamespacesMethod;
    if ((getUpdateVolumeNamespacesMethod = OzoneLocationServiceGrpc.getUpdateVolumeNamespacesMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getUpdateVolumeNamespacesMethod = OzoneLocationServiceGrpc.getUpdateVolumeNamespacesMethod) == null) {
          OzoneLocationServiceGrpc.getUpdateVolumeNamespacesMethod = getUpdateVolumeNamespacesMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UpdateVolumeNamespaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("UpdateVolumeNamespaces"))
              .build();
        }
      }
    }
    return getUpdateVolumeNamespacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest,
      com.google.protobuf.Empty> getDeleteVolumeNamespaceMethod;

  /**
   * Unary delete with an Empty reply, id METHODID_DELETE_VOLUME_NAMESPACE (5), reachable from all
   * four stub styles. Its outcome reaches the caller only as a status, since Empty carries no
   * fields.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteVolumeNamespace",
      requestType = com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest,
      com.google.protobuf.Empty> getDeleteVolumeNamespaceMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest, com.google.protobuf.Empty> getDeleteVolumeNamespaceMethod;
    if ((getDeleteVolumeNamespaceMethod = OzoneLocationServiceGrpc.getDeleteVolumeNamespaceMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getDeleteVolumeNamespaceMethod = OzoneLocationServiceGrpc.getDeleteVolumeNamespaceMethod) == null) {
          OzoneLocationServiceGrpc.getDeleteVolumeNamespaceMethod = getDeleteVolumeNamespaceMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteVolumeNamespace"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("DeleteVolumeNamespace"))
              .build();
        }
      }
    }
    return getDeleteVolumeNamespaceMethod;
  }

  /**
   * <pre>
   * ===========================================
   * Ozone Snapshot
   * ===========================================
   * </pre>
   */
  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest,
      com.google.protobuf.Empty> getSaveSnapshotsMethod;

  /**
   * Client streaming with an Empty reply, unlike SaveBucketNamespaces and SaveVolumeNamespaces,
   * which are bidirectional. The client receives a single Empty for the whole stream of
   * SaveOzoneSnapshotsRequest messages. The request type name differs from the RPC name
   * SaveSnapshots; only the RPC name is on the wire. Id METHODID_SAVE_SNAPSHOTS (18).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveSnapshots",
      requestType = com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest,
      com.google.protobuf.Empty> getSaveSnapshotsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest, com.google.protobuf.Empty> getSaveSnapshotsMethod;
    if ((getSaveSnapshotsMethod = OzoneLocationServiceGrpc.getSaveSnapshotsMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getSaveSnapshotsMethod = OzoneLocationServiceGrpc.getSaveSnapshotsMethod) == null) {
          // CLIENT_STREAMING here has to agree with asyncClientStreamingCall in bindService and
          // the async stub, and with blockingClientStreamingCall in BlockingV2. Changing only one
          // of them makes client and server disagree about the shape of the call.
          OzoneLocationServiceGrpc.getSaveSnapshotsMethod = getSaveSnapshotsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveSnapshots"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("SaveSnapshots"))
              .build();
        }
      }
    }
    return getSaveSnapshotsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest,
      com.google.protobuf.Empty> getUpdateSnapshotsMethod;

  /**
   * Client streaming, id METHODID_UPDATE_SNAPSHOTS (19), the highest id. A new RPC needs an id not
   * used by any other constant.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateSnapshots",
      requestType = com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest,
      com.google.protobuf.Empty> getUpdateSnapshotsMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest, com.google.protobuf.Empty> getUpdateSnapshotsMethod;
    if ((getUpdateSnapshotsMethod = OzoneLocationServiceGrpc.getUpdateSnapshotsMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getUpdateSnapshotsMethod = OzoneLocationServiceGrpc.getUpdateSnapshotsMethod) == null) {
          OzoneLocationServiceGrpc.getUpdateSnapshotsMethod = getUpdateSnapshotsMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UpdateSnapshots"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("UpdateSnapshots"))
              .build();
        }
      }
    }
    return getUpdateSnapshotsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest,
      com.google.protobuf.Empty> getDeleteSnapshotMethod;

  /**
   * Unary delete with an Empty reply, id METHODID_DELETE_SNAPSHOT (6); it is the last method of
   * the future stub.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteSnapshot",
      requestType = com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest,
      com.google.protobuf.Empty> getDeleteSnapshotMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest, com.google.protobuf.Empty> getDeleteSnapshotMethod;
    if ((getDeleteSnapshotMethod = OzoneLocationServiceGrpc.getDeleteSnapshotMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getDeleteSnapshotMethod = OzoneLocationServiceGrpc.getDeleteSnapshotMethod) == null) {
          // Path cma.master_agent.v1.OzoneLocationService/DeleteSnapshot, with
          // DeleteSnapshotRequest in and Empty out. SaveSnapshots and UpdateSnapshots stream their
          // requests, while this RPC takes exactly one request per call.
          OzoneLocationServiceGrpc.getDeleteSnapshotMethod = getDeleteSnapshotMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteSnapshot"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("DeleteSnapshot"))
              .build();
        }
      }
    }
    return getDeleteSnapshotMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest,
      com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getGetSnapshotsWithActionMethod;

  /**
   * Server streaming, id METHODID_GET_SNAPSHOTS_WITH_ACTION (7). The plain blocking stub returns
   * an Iterator of GetSnapshotsWithActionResponse, and the async stub streams the same messages to
   * an observer.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetSnapshotsWithAction",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest,
      com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getGetSnapshotsWithActionMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest, com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getGetSnapshotsWithActionMethod;
    if ((getGetSnapshotsWithActionMethod = OzoneLocationServiceGrpc.getGetSnapshotsWithActionMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetSnapshotsWithActionMethod = OzoneLocationServiceGrpc.getGetSnapshotsWithActionMethod) == null) {
          // The response marshaller is bound to GetSnapshotsWithActionResponse, the type of every
          // message in the reply stream.
          OzoneLocationServiceGrpc.getGetSnapshotsWithActionMethod = getGetSnapshotsWithActionMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest, com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetSnapshotsWithAction"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("GetSnapshotsWithAction"))
              .build();
        }
      }
    }
    return getGetSnapshotsWithActionMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest,
      com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse> getGetOzoneResourcesWithActionMethod;

  /**
   * Server streaming, id METHODID_GET_OZONE_RESOURCES_WITH_ACTION (8). Its wire name begins with a
   * lowercase g, unlike every other RPC in this service, and peers must send it exactly as
   * spelled. generateFullMethodName and the schema supplier both use the same lowercase string.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getOzoneResourcesWithAction",
      requestType = com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest.class,
      responseType = com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest,
      com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse> getGetOzoneResourcesWithActionMethod() {
    io.grpc.MethodDescriptor<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse> getGetOzoneResourcesWithActionMethod;
    if ((getGetOzoneResourcesWithActionMethod = OzoneLocationServiceGrpc.getGetOzoneResourcesWithActionMethod) == null) {
      synchronized (OzoneLocationServiceGrpc.class) {
        if ((getGetOzoneResourcesWithActionMethod = OzoneLocationServiceGrpc.getGetOzoneResourcesWithActionMethod) == null) {
          // The schema supplier gets the same lowercase name, so reflection finds the proto method
          // only if the .proto spells it that way too.
          OzoneLocationServiceGrpc.getGetOzoneResourcesWithActionMethod = getGetOzoneResourcesWithActionMethod =
              io.grpc.MethodDescriptor.<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getOzoneResourcesWithAction"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new OzoneLocationServiceMethodDescriptorSupplier("getOzoneResourcesWithAction"))
              .build();
        }
      }
    }
    return getGetOzoneResourcesWithActionMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static OzoneLocationServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous StubFactory gives AbstractStub.newStub a way to reach the private constructor.
    // Outside this class, this factory method and the withX copies of an existing stub are the
    // only ways to obtain an OzoneLocationServiceStub.
    io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceStub>() {
        @java.lang.Override
        public OzoneLocationServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OzoneLocationServiceStub(channel, callOptions);
        }
      };
    // The stub starts with default CallOptions. Deadlines, interceptors or credentials are added
    // with the withX methods, each of which returns a fresh stub through build and leaves this one
    // unchanged. Several stubs can share one Channel.
    return OzoneLocationServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking v2-style stub that supports unary and streaming output calls on the service
   */
  public static OzoneLocationServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern for the BlockingV2 stub, which covers all twenty RPCs. Its unary calls
    // throw the checked StatusException, and its streaming calls return a BlockingClientCall.
    io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceBlockingV2Stub>() {
        @java.lang.Override
        public OzoneLocationServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OzoneLocationServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return OzoneLocationServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static OzoneLocationServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for the older blocking stub, which covers only the nine RPCs that take a single
    // request: five unary and four server streaming.
    io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceBlockingStub>() {
        @java.lang.Override
        public OzoneLocationServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OzoneLocationServiceBlockingStub(channel, callOptions);
        }
      };
    return OzoneLocationServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static OzoneLocationServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub, which covers only the five unary RPCs, since a streaming call
    // does not map onto a single ListenableFuture.
    io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OzoneLocationServiceFutureStub>() {
        @java.lang.Override
        public OzoneLocationServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OzoneLocationServiceFutureStub(channel, callOptions);
        }
      };
    return OzoneLocationServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract with a default for every RPC, so an implementation overrides just the
   * RPCs it serves and the rest answer with status UNIMPLEMENTED. Unary and server-streaming
   * methods get the request and write results to responseObserver. Client- and bidi-streaming
   * methods return the observer that will receive the client's messages.
   */
  public interface AsyncService {

    /**
     * The default fails the call through responseObserver and returns an observer that ignores any
     * requests the client still sends.
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest> saveFolderScanResult(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveFolderScanResultMethod(), responseObserver);
    }

    /**
     * An override must finish with one onNext followed by onCompleted, or with onError. The
     * default reports UNIMPLEMENTED for the full method name.
     */
    default void getOzoneLocation(com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetOzoneLocationMethod(), responseObserver);
    }

    /**
     * An override returns its own request observer, may write GetOzoneLocationsResponse messages
     * to responseObserver at any point, and must finish with onCompleted or onError.
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest> getOzoneLocations(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getGetOzoneLocationsMethod(), responseObserver);
    }

    /**
     * An override returns the observer for incoming UpdateOzoneLocationsRequest messages and
     * replies with one Empty, followed by onCompleted.
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest> updateOzoneLocations(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUpdateOzoneLocationsMethod(), responseObserver);
    }

    /**
     * Like every unary default here, it fails the call with UNIMPLEMENTED without looking at the
     * request.
     */
    default void deleteOzoneLocation(com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteOzoneLocationMethod(), responseObserver);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Bucket Namespace
     * ===========================================
     * </pre>
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest> saveBucketNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse> responseObserver) {
      // For this bidirectional RPC an override may stream SaveBucketNamespacesResponse messages
      // while still receiving requests, and must end responseObserver with onCompleted or onError.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveBucketNamespacesMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest> getBucketNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getGetBucketNamespacesMethod(), responseObserver);
    }

    /**
     * Server streaming also defaults through asyncUnimplementedUnaryCall, since that helper needs
     * only the response observer. An override may call onNext any number of times, including zero,
     * before onCompleted.
     */
    default void getBucketNamespacesByName(com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetBucketNamespacesByNameMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest> updateBucketNamespaces(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUpdateBucketNamespacesMethod(), responseObserver);
    }

    default void deleteBucketNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteBucketNamespaceMethod(), responseObserver);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Volume Namespace
     * ===========================================
     * </pre>
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest> saveVolumeNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse> responseObserver) {
      // Bidirectional like saveBucketNamespaces. Left as the default, it makes any
      // SaveVolumeNamespaces call fail with UNIMPLEMENTED as soon as the call starts.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveVolumeNamespacesMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest> getVolumeNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getGetVolumeNamespacesMethod(), responseObserver);
    }

    default void getVolumeNamespacesByName(com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetVolumeNamespacesByNameMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest> updateVolumeNamespaces(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUpdateVolumeNamespacesMethod(), responseObserver);
    }

    default void deleteVolumeNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteVolumeNamespaceMethod(), responseObserver);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Snapshot
     * ===========================================
     * </pre>
     */
    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest> saveSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // SaveSnapshots replies with Empty, so an override sends a single message on
      // responseObserver. This differs from the bidirectional Save RPCs for namespaces.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSaveSnapshotsMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest> updateSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUpdateSnapshotsMethod(), responseObserver);
    }

    default void deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteSnapshotMethod(), responseObserver);
    }

    default void getSnapshotsWithAction(com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetSnapshotsWithActionMethod(), responseObserver);
    }

    /**
     * Dispatched by METHODID_GET_OZONE_RESOURCES_WITH_ACTION. An override declared under a
     * different Java name leaves this default in place, and the RPC keeps answering UNIMPLEMENTED.
     */
    default void getOzoneResourcesWithAction(com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetOzoneResourcesWithActionMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service OzoneLocationService.
   */
  public static abstract class OzoneLocationServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot change the binding. It passes this object to the static
     * bindService, which routes each RPC to whatever AsyncService methods the subclass overrides.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return OzoneLocationServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service OzoneLocationService.
   */
  public static final class OzoneLocationServiceStub
      extends io.grpc.stub.AbstractAsyncStub<OzoneLocationServiceStub> {
    private OzoneLocationServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a withX method needs a copy with new CallOptions on the
     * same channel; each stub class here overrides it the same way.
     */
    @java.lang.Override
    protected OzoneLocationServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OzoneLocationServiceStub(channel, callOptions);
    }

    /**
     * Starts the call at once and returns the observer for outgoing requests. Responses and the
     * final status arrive on responseObserver, on a gRPC thread rather than the caller's. The
     * caller must end its side with onCompleted or onError, or the call stays open.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest> saveFolderScanResult(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSaveFolderScanResultMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Returns immediately. The single response, or the failure as a StatusRuntimeException passed
     * to onError, is delivered to responseObserver.
     */
    public void getOzoneLocation(com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetOzoneLocationMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Each call opens a new bidirectional stream on the stub's channel. The library does not pair
     * requests with responses, so matching them is left to the two sides' own protocol.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest> getOzoneLocations(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getGetOzoneLocationsMethod(), getCallOptions()), responseObserver);
    }

    /**
     * The server's single Empty and the final status reach responseObserver. Call onCompleted on
     * the returned observer after the last update.
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest> updateOzoneLocations(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUpdateOzoneLocationsMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Unary delete: the Empty reply, or the error, arrives on responseObserver, and onCompleted
     * follows a successful onNext.
     */
    public void deleteOzoneLocation(com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteOzoneLocationMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Bucket Namespace
     * ===========================================
     * </pre>
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest> saveBucketNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse> responseObserver) {
      // Opens a bidirectional stream. The server may answer with SaveBucketNamespacesResponse
      // messages before the client has finished sending.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSaveBucketNamespacesMethod(), getCallOptions()), responseObserver);
    }

    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest> getBucketNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getGetBucketNamespacesMethod(), getCallOptions()), responseObserver);
    }

    /**
     * The request is sent and the client side is half-closed at once. Each response then arrives
     * as onNext on responseObserver, followed by onCompleted or onError.
     */
    public void getBucketNamespacesByName(com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetBucketNamespacesByNameMethod(), getCallOptions()), request, responseObserver);
    }

    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest> updateBucketNamespaces(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUpdateBucketNamespacesMethod(), getCallOptions()), responseObserver);
    }

    public void deleteBucketNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteBucketNamespaceMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Volume Namespace
     * ===========================================
     * </pre>
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest> saveVolumeNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSaveVolumeNamespacesMethod(), getCallOptions()), responseObserver);
    }

    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest> getVolumeNamespaces(
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getGetVolumeNamespacesMethod(), getCallOptions()), responseObserver);
    }

    /**
     * Same server-streaming shape as getBucketNamespacesByName, with the volume message types and
     * the singular ByName wire path.
     */
    public void getVolumeNamespacesByName(com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetVolumeNamespacesByNameMethod(), getCallOptions()), request, responseObserver);
    }

    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest> updateVolumeNamespaces(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUpdateVolumeNamespacesMethod(), getCallOptions()), responseObserver);
    }

    public void deleteVolumeNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteVolumeNamespaceMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Snapshot
     * ===========================================
     * </pre>
     */
    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest> saveSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Client streaming even though it is named Save: write snapshots to the returned observer,
      // then call onCompleted, and the single Empty arrives on responseObserver.
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getSaveSnapshotsMethod(), getCallOptions()), responseObserver);
    }

    public io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest> updateSnapshots(
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUpdateSnapshotsMethod(), getCallOptions()), responseObserver);
    }

    public void deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteSnapshotMethod(), getCallOptions()), request, responseObserver);
    }

    public void getSnapshotsWithAction(com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> responseObserver) {
      // Same server-streaming pattern. getChannel().newCall creates a fresh ClientCall on every
      // invocation, so one stub can run many calls at once.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetSnapshotsWithActionMethod(), getCallOptions()), request, responseObserver);
    }

    public void getOzoneResourcesWithAction(com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest request,
        io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetOzoneResourcesWithActionMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service OzoneLocationService.
   */
  public static final class OzoneLocationServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<OzoneLocationServiceBlockingV2Stub> {
    private OzoneLocationServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected OzoneLocationServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OzoneLocationServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * ExperimentalApi flags BlockingClientCall-based methods as subject to change in grpc-java.
     * The returned call lets the caller write requests, read responses and halfClose from one
     * thread. read blocks until a message, the end of the stream or a failure.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest, com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse>
        saveFolderScanResult() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getSaveFolderScanResultMethod(), getCallOptions());
    }

    /**
     * Blocks until the response arrives and throws the checked StatusException on any non-OK
     * status. The plain blocking stub's unary calls throw the unchecked StatusRuntimeException
     * instead.
     */
    public com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse getOzoneLocation(com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetOzoneLocationMethod(), getCallOptions(), request);
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest, com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse>
        getOzoneLocations() {
      // A single BlockingClientCall carries both directions: write GetOzoneLocationsRequest
      // messages, read responses, and cancel the call to abandon it early.
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getGetOzoneLocationsMethod(), getCallOptions());
    }

    /**
     * Client streaming through a BlockingClientCall: write each UpdateOzoneLocationsRequest, call
     * halfClose, then read the single Empty.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest, com.google.protobuf.Empty>
        updateOzoneLocations() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getUpdateOzoneLocationsMethod(), getCallOptions());
    }

    public com.google.protobuf.Empty deleteOzoneLocation(com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getDeleteOzoneLocationMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Bucket Namespace
     * ===========================================
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse>
        saveBucketNamespaces() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getSaveBucketNamespacesMethod(), getCallOptions());
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse>
        getBucketNamespaces() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getGetBucketNamespacesMethod(), getCallOptions());
    }

    /**
     * The request type is a wildcard because the single request has already been sent when this
     * returns. The caller only reads GetBucketNamespacesByNamesResponse messages from the call.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse>
        getBucketNamespacesByName(com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest request) {
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetBucketNamespacesByNameMethod(), getCallOptions(), request);
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest, com.google.protobuf.Empty>
        updateBucketNamespaces() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getUpdateBucketNamespacesMethod(), getCallOptions());
    }

    /**
     * Runs on the calling thread until the server replies. A deadline set with withDeadline on
     * this stub bounds how long that wait can last.
     */
    public com.google.protobuf.Empty deleteBucketNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getDeleteBucketNamespaceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Volume Namespace
     * ===========================================
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse>
        saveVolumeNamespaces() {
      // Returns a bidirectional BlockingClientCall, as saveBucketNamespaces does. Reads and writes
      // may each block, so the caller drives both directions itself.
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getSaveVolumeNamespacesMethod(), getCallOptions());
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest, com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse>
        getVolumeNamespaces() {
      return io.grpc.stub.ClientCalls.blockingBidiStreamingCall(
          getChannel(), getGetVolumeNamespacesMethod(), getCallOptions());
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse>
        getVolumeNamespacesByName(com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest request) {
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetVolumeNamespacesByNameMethod(), getCallOptions(), request);
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest, com.google.protobuf.Empty>
        updateVolumeNamespaces() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getUpdateVolumeNamespacesMethod(), getCallOptions());
    }

    public com.google.protobuf.Empty deleteVolumeNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getDeleteVolumeNamespaceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * ===========================================
     * Ozone Snapshot
     * ===========================================
     * </pre>
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest, com.google.protobuf.Empty>
        saveSnapshots() {
      // SaveSnapshots is client streaming, so unlike saveBucketNamespaces and
      // saveVolumeNamespaces, this returns a call whose only response is Empty.
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getSaveSnapshotsMethod(), getCallOptions());
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest, com.google.protobuf.Empty>
        updateSnapshots() {
      return io.grpc.stub.ClientCalls.blockingClientStreamingCall(
          getChannel(), getUpdateSnapshotsMethod(), getCallOptions());
    }

    public com.google.protobuf.Empty deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getDeleteSnapshotMethod(), getCallOptions(), request);
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>
        getSnapshotsWithAction(com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request) {
      // Each read on the returned call blocks for the next message. The wildcard request type
      // means nothing more can be written after the single request.
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetSnapshotsWithActionMethod(), getCallOptions(), request);
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse>
        getOzoneResourcesWithAction(com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest request) {
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetOzoneResourcesWithActionMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service OzoneLocationService.
   */
  public static final class OzoneLocationServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<OzoneLocationServiceBlockingStub> {
    private OzoneLocationServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected OzoneLocationServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OzoneLocationServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the response arrives; a failed call throws the unchecked
     * StatusRuntimeException.
     */
    public com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse getOzoneLocation(com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetOzoneLocationMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking unary path as getOzoneLocation. The returned Empty carries nothing, so a
     * normal return is the signal of success.
     */
    public com.google.protobuf.Empty deleteOzoneLocation(com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteOzoneLocationMethod(), getCallOptions(), request);
    }

    /**
     * Returns a lazy Iterator: hasNext and next block until the next message arrives or the stream
     * ends. Both throw StatusRuntimeException if the call fails partway.
     */
    public java.util.Iterator<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse> getBucketNamespacesByName(
        com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetBucketNamespacesByNameMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty deleteBucketNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteBucketNamespaceMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse> getVolumeNamespacesByName(
        com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetVolumeNamespacesByNameMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty deleteVolumeNamespace(com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteVolumeNamespaceMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty deleteSnapshot(com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteSnapshotMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse> getSnapshotsWithAction(
        com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest request) {
      // Like the other server-streaming methods here, the request is sent once and responses are
      // pulled lazily as the caller iterates.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetSnapshotsWithActionMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse> getOzoneResourcesWithAction(
        com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetOzoneResourcesWithActionMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service OzoneLocationService.
   */
  public static final class OzoneLocationServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<OzoneLocationServiceFutureStub> {
    private OzoneLocationServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected OzoneLocationServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OzoneLocationServiceFutureStub(channel, callOptions);
    }

    /**
     * The ListenableFuture completes with the response or fails with the call's
     * StatusRuntimeException; cancelling the future cancels the RPC.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse> getOzoneLocation(
        com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetOzoneLocationMethod(), getCallOptions()), request);
    }

    /**
     * Same future path for a delete. Since Empty carries no data, only whether the future succeeds
     * or fails tells the caller the outcome.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> deleteOzoneLocation(
        com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteOzoneLocationMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> deleteBucketNamespace(
        com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteBucketNamespaceMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> deleteVolumeNamespace(
        com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteVolumeNamespaceMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> deleteSnapshot(
        com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteSnapshotMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids 0 to 8 are the unary and server-streaming RPCs. They are served by the invoke overload
   * that receives a request, and the switch there lists exactly these nine.
   */
  private static final int METHODID_GET_OZONE_LOCATION = 0;
  private static final int METHODID_DELETE_OZONE_LOCATION = 1;
  private static final int METHODID_GET_BUCKET_NAMESPACES_BY_NAME = 2;
  private static final int METHODID_DELETE_BUCKET_NAMESPACE = 3;
  private static final int METHODID_GET_VOLUME_NAMESPACES_BY_NAME = 4;
  private static final int METHODID_DELETE_VOLUME_NAMESPACE = 5;
  private static final int METHODID_DELETE_SNAPSHOT = 6;
  private static final int METHODID_GET_SNAPSHOTS_WITH_ACTION = 7;
  private static final int METHODID_GET_OZONE_RESOURCES_WITH_ACTION = 8;
  /**
   * Ids 9 to 19 are the client- and bidi-streaming RPCs, served by the overload that returns a
   * request observer. An id placed in the wrong switch, or left out of both, hits a default branch
   * and throws AssertionError on the first call.
   */
  private static final int METHODID_SAVE_FOLDER_SCAN_RESULT = 9;
  private static final int METHODID_GET_OZONE_LOCATIONS = 10;
  private static final int METHODID_UPDATE_OZONE_LOCATIONS = 11;
  private static final int METHODID_SAVE_BUCKET_NAMESPACES = 12;
  private static final int METHODID_GET_BUCKET_NAMESPACES = 13;
  private static final int METHODID_UPDATE_BUCKET_NAMESPACES = 14;
  private static final int METHODID_SAVE_VOLUME_NAMESPACES = 15;
  private static final int METHODID_GET_VOLUME_NAMESPACES = 16;
  private static final int METHODID_UPDATE_VOLUME_NAMESPACES = 17;
  private static final int METHODID_SAVE_SNAPSHOTS = 18;
  /**
   * Ids must stay unique. bindService passes each one alongside its RPC's descriptor, and the
   * number itself never leaves the process.
   */
  private static final int METHODID_UPDATE_SNAPSHOTS = 19;

  /**
   * One instance per RPC, built in bindService with that RPC's id. It implements all four
   * ServerCalls method interfaces, so the same class can be handed to any asyncXxxCall adapter.
   * The adapter picks which invoke overload runs, and methodId picks the service method.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The same service object backs every handler made by one bindService call, so its methods may
     * run concurrently for separate calls.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Reached for unary and server-streaming calls once the request has arrived. The unchecked
     * casts hold because bindService pairs each id with the descriptor of matching types, for
     * example id 0 with GetOzoneLocationRequest and GetOzoneLocationResponse.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_GET_OZONE_LOCATION:
          serviceImpl.getOzoneLocation((com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse>) responseObserver);
          // Each case breaks after delegating, because the service method reports its result
          // through responseObserver and not as a return value.
          break;
        case METHODID_DELETE_OZONE_LOCATION:
          serviceImpl.deleteOzoneLocation((com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_BUCKET_NAMESPACES_BY_NAME:
          serviceImpl.getBucketNamespacesByName((com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse>) responseObserver);
          break;
        case METHODID_DELETE_BUCKET_NAMESPACE:
          serviceImpl.deleteBucketNamespace((com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_VOLUME_NAMESPACES_BY_NAME:
          serviceImpl.getVolumeNamespacesByName((com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse>) responseObserver);
          break;
        case METHODID_DELETE_VOLUME_NAMESPACE:
          serviceImpl.deleteVolumeNamespace((com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_DELETE_SNAPSHOT:
          serviceImpl.deleteSnapshot((com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_SNAPSHOTS_WITH_ACTION:
          serviceImpl.getSnapshotsWithAction((com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse>) responseObserver);
          break;
        case METHODID_GET_OZONE_RESOURCES_WITH_ACTION:
          serviceImpl.getOzoneResourcesWithAction((com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest) request,
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse>) responseObserver);
          break;
        default:
          // Reached only if a streaming id from 9 to 19, or an unknown id, is wired to
          // asyncUnaryCall or asyncServerStreamingCall.
          throw new AssertionError();
      }
    }

    /**
     * Called when a client- or bidi-streaming call starts, before any request arrives. The
     * observer the service returns receives the client's messages and is cast to
     * StreamObserver<Req> to match the descriptor's request type.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        // Returning straight from each case ends it, so no break is needed. The service method's
        // observer becomes the sink for this call's incoming requests.
        case METHODID_SAVE_FOLDER_SCAN_RESULT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveFolderScanResult(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse>) responseObserver);
        case METHODID_GET_OZONE_LOCATIONS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.getOzoneLocations(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse>) responseObserver);
        case METHODID_UPDATE_OZONE_LOCATIONS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.updateOzoneLocations(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        case METHODID_SAVE_BUCKET_NAMESPACES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveBucketNamespaces(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse>) responseObserver);
        case METHODID_GET_BUCKET_NAMESPACES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.getBucketNamespaces(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse>) responseObserver);
        case METHODID_UPDATE_BUCKET_NAMESPACES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.updateBucketNamespaces(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        case METHODID_SAVE_VOLUME_NAMESPACES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveVolumeNamespaces(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse>) responseObserver);
        case METHODID_GET_VOLUME_NAMESPACES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.getVolumeNamespaces(
              (io.grpc.stub.StreamObserver<com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse>) responseObserver);
        case METHODID_UPDATE_VOLUME_NAMESPACES:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.updateVolumeNamespaces(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        case METHODID_SAVE_SNAPSHOTS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.saveSnapshots(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        case METHODID_UPDATE_SNAPSHOTS:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.updateSnapshots(
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
        default:
          // Reached only when one of ids 0 to 8, or an unknown id, is wired to a streaming
          // adapter.
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the definition a server registers. Each of the twenty descriptors is paired with the
   * ServerCalls adapter for its MethodType and a MethodHandlers carrying its id, and descriptor
   * type, adapter and id switch must agree for every entry. The builder checks the added methods
   * against getServiceDescriptor(). Adding or removing an RPC in one place but not the other
   * therefore fails when build() runs.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // getServiceDescriptor() is evaluated first. On first use it builds, under the class lock,
    // every method descriptor that the addMethod calls then read from the cache.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSaveFolderScanResultMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse>(
                service, METHODID_SAVE_FOLDER_SCAN_RESULT)))
        .addMethod(
          getGetOzoneLocationMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest,
              com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse>(
                service, METHODID_GET_OZONE_LOCATION)))
        .addMethod(
          getGetOzoneLocationsMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest,
              com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse>(
                service, METHODID_GET_OZONE_LOCATIONS)))
        .addMethod(
          getUpdateOzoneLocationsMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest,
              com.google.protobuf.Empty>(
                service, METHODID_UPDATE_OZONE_LOCATIONS)))
        .addMethod(
          getDeleteOzoneLocationMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest,
              com.google.protobuf.Empty>(
                service, METHODID_DELETE_OZONE_LOCATION)))
        .addMethod(
          getSaveBucketNamespacesMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse>(
                service, METHODID_SAVE_BUCKET_NAMESPACES)))
        .addMethod(
          getGetBucketNamespacesMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest,
              com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse>(
                service, METHODID_GET_BUCKET_NAMESPACES)))
        .addMethod(
          getGetBucketNamespacesByNameMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest,
              com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse>(
                service, METHODID_GET_BUCKET_NAMESPACES_BY_NAME)))
        .addMethod(
          getUpdateBucketNamespacesMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest,
              com.google.protobuf.Empty>(
                service, METHODID_UPDATE_BUCKET_NAMESPACES)))
        .addMethod(
          getDeleteBucketNamespaceMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest,
              com.google.protobuf.Empty>(
                service, METHODID_DELETE_BUCKET_NAMESPACE)))
        .addMethod(
          getSaveVolumeNamespacesMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest,
              com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse>(
                service, METHODID_SAVE_VOLUME_NAMESPACES)))
        .addMethod(
          getGetVolumeNamespacesMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest,
              com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse>(
                service, METHODID_GET_VOLUME_NAMESPACES)))
        .addMethod(
          getGetVolumeNamespacesByNameMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest,
              com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse>(
                service, METHODID_GET_VOLUME_NAMESPACES_BY_NAME)))
        .addMethod(
          getUpdateVolumeNamespacesMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest,
              com.google.protobuf.Empty>(
                service, METHODID_UPDATE_VOLUME_NAMESPACES)))
        .addMethod(
          getDeleteVolumeNamespaceMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest,
              com.google.protobuf.Empty>(
                service, METHODID_DELETE_VOLUME_NAMESPACE)))
        .addMethod(
          getSaveSnapshotsMethod(),
          io.grpc.stub.ServerCalls.asyncClientStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest,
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
        .addMethod(
          getGetOzoneResourcesWithActionMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest,
              com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse>(
                service, METHODID_GET_OZONE_RESOURCES_WITH_ACTION)))
        .build();
  }

  /**
   * Base for both schema suppliers. Reflection and similar tools use them to reach the protobuf
   * file and service descriptors behind this service.
   */
  private static abstract class OzoneLocationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    OzoneLocationServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Ozone.getDescriptor() is the file descriptor of the .proto that declares this service and
      // its messages.
      return com.wellerix.migration.cma.master_agent.v1.Ozone.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short proto name, which must match the part of SERVICE_NAME
      // after the package. findServiceByName returns null when no service has that name.
      return getFileDescriptor().findServiceByName("OzoneLocationService");
    }
  }

  /**
   * Attached to the ServiceDescriptor as a whole; it adds nothing to the base lookups.
   */
  private static final class OzoneLocationServiceFileDescriptorSupplier
      extends OzoneLocationServiceBaseDescriptorSupplier {
    OzoneLocationServiceFileDescriptorSupplier() {}
  }

  /**
   * One instance per method descriptor, attached through setSchemaDescriptor with that RPC's short
   * name.
   */
  private static final class OzoneLocationServiceMethodDescriptorSupplier
      extends OzoneLocationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    OzoneLocationServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the proto method by its short name each time it is asked, e.g. "DeleteSnapshot".
      // A string that differs from the .proto name makes findMethodByName return null.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached once built and shared across the class. getServiceDescriptor reads it through a local,
   * using the same double-checked locking as the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the shared ServiceDescriptor: the service name, a file schema supplier for reflection
   * and all twenty method descriptors. bindService passes it to ServerServiceDefinition.builder,
   * so the set listed here defines which handlers a server must bind.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Building inside the lock means two threads racing on the first call still produce one
      // descriptor. The nested getter calls re-enter the same monitor instead of deadlocking.
      synchronized (OzoneLocationServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // ServiceDescriptor checks that every added method's full name belongs to SERVICE_NAME
          // and that no name repeats, so a mistyped service prefix or a duplicate entry fails
          // here.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new OzoneLocationServiceFileDescriptorSupplier())
              .addMethod(getSaveFolderScanResultMethod())
              .addMethod(getGetOzoneLocationMethod())
              .addMethod(getGetOzoneLocationsMethod())
              .addMethod(getUpdateOzoneLocationsMethod())
              .addMethod(getDeleteOzoneLocationMethod())
              .addMethod(getSaveBucketNamespacesMethod())
              .addMethod(getGetBucketNamespacesMethod())
              .addMethod(getGetBucketNamespacesByNameMethod())
              .addMethod(getUpdateBucketNamespacesMethod())
              .addMethod(getDeleteBucketNamespaceMethod())
              .addMethod(getSaveVolumeNamespacesMethod())
              .addMethod(getGetVolumeNamespacesMethod())
              .addMethod(getGetVolumeNamespacesByNameMethod())
              .addMethod(getUpdateVolumeNamespacesMethod())
              .addMethod(getDeleteVolumeNamespaceMethod())
              .addMethod(getSaveSnapshotsMethod())
              .addMethod(getUpdateSnapshotsMethod())
              .addMethod(getDeleteSnapshotMethod())
              .addMethod(getGetSnapshotsWithActionMethod())
              .addMethod(getGetOzoneResourcesWithActionMethod())
              .build();
        }
      }
    }
    // This is either the cached instance from the unlocked read or the one built above; like the
    // method descriptors, it is built once and then shared.
    return result;
  }
}
