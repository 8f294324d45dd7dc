/*
 * Receives a client stream of ozone location updates and applies them in one batch. Each request's
 * entries are mapped to entities and buffered across messages. Nothing reaches the provider until
 * the client completes the stream. onCompleted then runs a single bulk update, if anything was
 * buffered, and always answers with one Empty message before delegating to the base completion.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateOzoneLocationsObserver
    extends BaseStreamObserver<UpdateOzoneLocationsRequest, Empty> {

  private final OzoneLocationProvider ozoneLocationProvider;
  /**
   * Holds the entries from all requests in the call, so an instance serves exactly one call.
   */
  private final List<OzoneLocation> ozoneLocationsToUpdate = new ArrayList<>();

  public UpdateOzoneLocationsObserver(
      StreamObserver<Empty> responseObserver, OzoneLocationProvider ozoneLocationProvider) {
    super(responseObserver);
    this.ozoneLocationProvider = ozoneLocationProvider;
  }

  @Override
  protected void onNextImpl(UpdateOzoneLocationsRequest request) {
    log.debug("Received request to update {} ozone locations", request.getOzoneLocationInfoCount());
    for (var ozoneLocationInfo : request.getOzoneLocationInfoList()) {
      log.trace("Preparing to update ozone location ID: {}", ozoneLocationInfo.getId());
      // Each entry is converted with the inbound mapper, so any 0 IDs arrive here as null.
      var ozoneLocation = OzoneLocationMapper.toOzoneLocation(ozoneLocationInfo);
      ozoneLocationsToUpdate.add(ozoneLocation);
    }
  }

  @Override
  public void onCompleted() {
    // An empty stream skips the provider call entirely, but the client still receives Empty.
    if (!ozoneLocationsToUpdate.isEmpty()) {
      // The success flag is only logged, and the reply is Empty whatever the result.
      var success = ozoneLocationProvider.updateOzoneLocations(ozoneLocationsToUpdate);
      log.debug(
          "Completed updating {} ozone locations. Success: {}", ozoneLocationsToUpdate.size(), success);
    } else {
      log.debug("No ozone locations to update");
    }
    responseObserver.onNext(Empty.getDefaultInstance());
    super.onCompleted();
  }
}
