/*
 * Answers one streamed gRPC call that asks for ozone locations by ID. Each incoming request
 * triggers one bulk lookup through the provider for its IDs. The results are mapped to gRPC
 * messages and appended to a builder that is kept for the whole call. When the client finishes
 * sending, onCompleted emits that builder as the single response, so the entries from every
 * request reach the client together. An instance holds per-call state and must not be shared
 * between calls.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.location;

import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse;

import io.grpc.stub.StreamObserver;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GetOzoneLocationsObserver
    extends BaseStreamObserver<GetOzoneLocationsRequest, GetOzoneLocationsResponse> {

  private final OzoneLocationProvider ozoneLocationProvider;
  /**
   * Accumulates locations from every request in the stream. Nothing is sent until onCompleted.
   */
  private final GetOzoneLocationsResponse.Builder responseBuilder =
      GetOzoneLocationsResponse.newBuilder();

  public GetOzoneLocationsObserver(
      StreamObserver<GetOzoneLocationsResponse> responseObserver,
      OzoneLocationProvider ozoneLocationProvider) {
    super(responseObserver);
    this.ozoneLocationProvider = ozoneLocationProvider;
  }

  @Override
  protected void onNextImpl(GetOzoneLocationsRequest request) {
    log.debug("Received request for {} ozone location IDs", request.getLocationIdsCount());
    var locationIds = request.getLocationIdsList();
    // One provider call per request message rather than per ID. For example, three requests of 100
    // IDs make three bulk lookups.
    var ozoneLocations = this.ozoneLocationProvider.getOzoneLocations(locationIds);
    log.trace("Retrieved {} ozone locations from bulk call", ozoneLocations.size());
    for (var ozoneLocation : ozoneLocations) {
      var location = OzoneLocationMapper.toOzoneLocation(ozoneLocation);
      responseBuilder.addOzoneLocations(location);
    }
  }

  @Override
  public void onCompleted() {
    log.debug(
        "Completed receiving ozone location requests. Sending response with {} entries.",
        responseBuilder.getOzoneLocationsCount());
    // Exactly one response message is produced, holding every entry gathered so far. It is emitted
    // before delegating to the base completion.
    responseObserver.onNext(responseBuilder.build());
    super.onCompleted();
  }
}
