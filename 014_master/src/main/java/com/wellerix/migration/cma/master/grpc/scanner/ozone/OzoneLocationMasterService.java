/*
 * Serves the master-side gRPC endpoints for Ozone scan data: folder scan results, locations,
 * bucket and volume namespaces, and snapshots. Client-streaming calls return a new observer per
 * call that wraps the caller's response observer and one injected service, so the request stream
 * is handled there. Request-taking calls query or delete through a service, map domain objects to
 * proto with the static mappers, send one reply and complete. getOzoneResourcesWithAction alone
 * sends several replies, splitting volume, bucket and location IDs into chunks of PARTITION_SIZE;
 * the only state is the five final service references.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationSnapshotManager;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceService;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.grpc.scanner.FsSnapshotMapper;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace.BucketNamespaceMapper;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace.GetBucketNamespacesObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace.SaveBucketNamespaceObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace.UpdateBucketNamespacesObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.location.GetOzoneLocationsObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.location.OzoneLocationMapper;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.location.UpdateOzoneLocationsObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.snapshot.SaveOzoneSnapshotsObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.snapshot.UpdateSnapshotsObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace.GetVolumeNamespacesObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace.SaveVolumeNamespaceObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace.UpdateVolumeNamespacesObserver;
import com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace.VolumeNamespaceMapper;
import com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest;
import com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest;
import com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesResponse;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsResponse;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionResponse;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest;
import com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest;
import com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.apache.commons.collections4.ListUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Registered as a gRPC service only when cma.instance.type is master; Lombok generates the
 * constructor from the final fields, which is how the services are supplied.
 */
@GrpcService
@ConditionalOnProperty(name = "type", prefix = "cma.instance", havingValue = "master")
@Slf4j
@RequiredArgsConstructor
public class OzoneLocationMasterService
    extends OzoneLocationServiceGrpc.OzoneLocationServiceImplBase {

  /**
   * Upper bound on IDs per streamed GetOzoneResourcesWithActionResponse; a list of 250 IDs goes
   * out as three messages of 100, 100 and 50.
   */
  private static final int PARTITION_SIZE = 100;

  private final OzoneLocationService ozoneLocationService;
  private final BucketNamespaceService bucketNamespaceService;
  private final VolumeNamespaceService volumeNamespaceService;
  private final OzoneSnapshotService ozoneSnapshotService;
  /**
   * Used only by getSnapshotsWithAction; the other snapshot calls go through ozoneSnapshotService.
   */
  private final ReplicationSnapshotManager replicationSnapshotManager;

  @Override
  public StreamObserver<SaveOzoneFolderScanResultRequest> saveFolderScanResult(
      StreamObserver<SaveOzoneFolderScanResultResponse> responseObserver) {
    // This method never writes to responseObserver itself; every incoming request and the reply
    // are left to the returned observer.
    return new SaveOzoneFolderScanObserver(responseObserver, ozoneLocationService);
  }

  @Override
  public void getOzoneLocation(
      GetOzoneLocationRequest request,
      StreamObserver<GetOzoneLocationResponse> responseObserver) {
    // The proto getter returns a primitive that is boxed here, so this value is never null.
    Long bucketNamespaceId = request.getBucketNamespaceId();

    // A path with no stored location gives null instead of an error, and that null is what reaches
    // the mapper below.
    OzoneLocation ozoneLocation =
        ozoneLocationService.getOzoneLocationByPath(bucketNamespaceId, request.getPath())
            .orElse(null);

    // Exactly one response and then completion; there is no try/catch, so an exception from the
    // lookup or mapping leaves this method without onError being called here.
    responseObserver.onNext(GetOzoneLocationResponse.newBuilder()
        .setOzoneLocation(OzoneLocationMapper.toOzoneLocationWithOnlyPathInfo(ozoneLocation))
        .build());
    responseObserver.onCompleted();
  }

  @Override
  public StreamObserver<GetOzoneLocationsRequest> getOzoneLocations(
      StreamObserver<GetOzoneLocationsResponse> responseObserver) {
    // Each call gets its own observer, so concurrent streams share only the injected service.
    return new GetOzoneLocationsObserver(responseObserver, ozoneLocationService);
  }

  @Override
  public StreamObserver<SaveBucketNamespacesRequest> saveBucketNamespaces(
      StreamObserver<SaveBucketNamespacesResponse> responseObserver) {
    // Same per-call observer pattern as the other save streams, bound to bucketNamespaceService.
    return new SaveBucketNamespaceObserver(responseObserver, bucketNamespaceService);
  }

  @Override
  public StreamObserver<GetBucketNamespacesRequest> getBucketNamespaces(
      StreamObserver<GetBucketNamespacesResponse> responseObserver) {
    return new GetBucketNamespacesObserver(responseObserver, bucketNamespaceService);
  }

  @Override
  public void getBucketNamespacesByName(
      GetBucketNamespacesByNamesRequest request,
      StreamObserver<GetBucketNamespacesByNamesResponse> responseObserver) {

    long volumeNamespaceId = request.getVolumeNamespaceId();
    List<String> names = request.getNameList();

    log.debug("Getting bucket namespaces by name for volume namespace ID: {}, names: {}",
        volumeNamespaceId, names);

    try {
      // Each domain bucket namespace becomes one BucketNamespaceInfo, so the reply holds as many
      // entries as the service returned, possibly none.
      GetBucketNamespacesByNamesResponse response =
          GetBucketNamespacesByNamesResponse.newBuilder()
              .addAllBucketNamespaceInfo(
                  bucketNamespaceService.getBucketNamespacesByNames(volumeNamespaceId, names)
                      .stream()
                      .map(BucketNamespaceMapper::toBucketNamespaceInfo)
                      .toList())
              .build();

      responseObserver.onNext(response);
      responseObserver.onCompleted();
    } catch (Exception e) {
      // A failure in lookup or mapping is logged and sent as onError, so the caller sees a failed
      // call, not an empty list, and onCompleted is not reached.
      log.error("Error retrieving bucket namespaces by name for volume namespace ID: {}",
          volumeNamespaceId, e);
      responseObserver.onError(e);
    }
  }

  @Override
  public StreamObserver<SaveVolumeNamespacesRequest> saveVolumeNamespaces(
      StreamObserver<SaveVolumeNamespacesResponse> responseObserver) {
    return new SaveVolumeNamespaceObserver(responseObserver, volumeNamespaceService);
  }

  @Override
  public StreamObserver<GetVolumeNamespacesRequest> getVolumeNamespaces(
      StreamObserver<GetVolumeNamespacesResponse> responseObserver) {
    return new GetVolumeNamespacesObserver(responseObserver, volumeNamespaceService);
  }

  @Override
  public void getVolumeNamespacesByName(
      GetVolumeNamespacesByNamesRequest request,
      StreamObserver<GetVolumeNamespacesByNamesResponse> responseObserver) {

    ManagedClusterId managedClusterId = request.getManagedClusterId();
    List<String> names = request.getNameList();

    log.debug("Getting volume namespaces by name for cluster: {}, names: {}",
        managedClusterId, names);

    try {
      // The cluster ID is converted inside the try, so a conversion failure is also reported
      // through onError.
      ManagedClusterPK managedClusterPK = ManagedClusterMapper.toManagedClusterPK(managedClusterId);
      // Mapping mirrors the bucket lookup: one VolumeNamespaceInfo per namespace returned for the
      // cluster key and names.
      GetVolumeNamespacesByNamesResponse response =
          GetVolumeNamespacesByNamesResponse.newBuilder()
              .addAllVolumeNamespaceInfo(
                  volumeNamespaceService.getVolumeNamespacesByNames(managedClusterPK, names)
                      .stream()
                      .map(VolumeNamespaceMapper::toVolumeNamespaceInfo)
                      .toList())
              .build();

      responseObserver.onNext(response);
      responseObserver.onCompleted();
    } catch (Exception e) {
      log.error("Error retrieving volume namespaces by name for cluster: {}",
          managedClusterId, e);
      responseObserver.onError(e);
    }
  }

  @Override
  public StreamObserver<SaveOzoneSnapshotsRequest> saveSnapshots(
      StreamObserver<Empty> responseObserver) {
    // The snapshot save and update observers can only reply with Empty, the response type they are
    // given.
    return new SaveOzoneSnapshotsObserver(responseObserver, ozoneSnapshotService);
  }

  @Override
  public StreamObserver<UpdateSnapshotsRequest> updateSnapshots(
      StreamObserver<Empty> responseObserver) {
    return new UpdateSnapshotsObserver(responseObserver, ozoneSnapshotService);
  }

  @Override
  public void deleteSnapshot(
      DeleteSnapshotRequest request,
      StreamObserver<Empty> responseObserver) {
    long snapshotId = request.getSnapshotId();

    log.debug("Deleting snapshot with ID: {}", snapshotId);

    // The delete runs before the Empty reply, so success is reported only after the service
    // returns; an exception here skips both onNext and onCompleted.
    ozoneSnapshotService.deleteSnapshot(snapshotId);

    responseObserver.onNext(Empty.getDefaultInstance());
    responseObserver.onCompleted();
  }

  @Override
  public void getSnapshotsWithAction(
      GetSnapshotsWithActionRequest request,
      StreamObserver<GetSnapshotsWithActionResponse> responseObserver) {
    long transitionId = request.getTransitionId();
    ManagedClusterId managedClusterId = request.getManagedClusterId();

    log.debug("Getting snapshots with action for transition ID: {}, managed cluster: {}",
        transitionId, managedClusterId);

    try {
      // Lookup goes through the replication snapshot manager, not ozoneSnapshotService, keyed by
      // transition ID and the converted cluster key.
      List<OzoneSnapshot> snapshots = replicationSnapshotManager.getOzoneSnapshotsWithActions(transitionId,
          ManagedClusterMapper.toManagedClusterPK(managedClusterId));
      List<SnapshotInfo> snapshotInfos = FsSnapshotMapper.targetBaseSnapshotInfoList(
          snapshots);

      GetSnapshotsWithActionResponse response = GetSnapshotsWithActionResponse.newBuilder()
          .addAllSnapshotInfo(snapshotInfos)
          .build();

      // All snapshots go out in one response message, unlike the chunked resource-ID call below.
      responseObserver.onNext(response);
      responseObserver.onCompleted();

      // Logged after completion, so the count is that of snapshots already sent.
      log.debug("Successfully retrieved {} snapshots with action for transition ID: {}",
          snapshots.size(), transitionId);
    } catch (Exception e) {
      log.error("Error retrieving snapshots with action for transition ID: {}",
          transitionId, e);
      responseObserver.onError(e);
    }
  }

  @Override
  public void getOzoneResourcesWithAction(
      GetOzoneResourcesWithActionRequest request,
      StreamObserver<GetOzoneResourcesWithActionResponse> responseObserver) {

    ManagedClusterId managedClusterId = request.getManagedClusterId();

    log.debug("Getting ozone resources with pending actions for cluster: {}", managedClusterId);

    try {
      ManagedClusterPK managedClusterPK = ManagedClusterMapper.toManagedClusterPK(managedClusterId);

      // The getter returns a primitive that is boxed here, so the null check never matches; a
      // transition ID of 0 is what selects the cluster-wide branch.
      Long transitionId = request.getTransitionId();
      if (transitionId != null && transitionId != 0L) {
        // With a transition, the lists are derived from one another: first location IDs with
        // pending change events for that transition, then the bucket namespace IDs the location
        // service returns for those locations, then the volume namespace IDs returned for those
        // buckets.
        List<Long> ozoneLocationIds = ozoneLocationService.getOzoneLocationIdsWithPendingChangeEvents(
            transitionId);
        List<Long> bucketNamespaceIds =
            ozoneLocationService.getBucketNamespaceIdsByLocationIds(ozoneLocationIds);
        List<Long> volumeNamespaceIds =
            bucketNamespaceService.getVolumeNamespaceIdsByBucketIds(bucketNamespaceIds);

        // Both branches emit in the same order regardless of how the lists were obtained: volume
        // IDs, then bucket IDs, then location IDs.
        streamOzoneResourceIdsInPartitions(responseObserver, volumeNamespaceIds,
            bucketNamespaceIds, ozoneLocationIds);
      } else {
        // Retrieve all resource IDs with pending actions
        List<Long> volumeNamespaceIds =
            volumeNamespaceService.getVolumeNamespaceIdsWithPendingChangeEvents(
                managedClusterPK);
        // Without a transition, each level is queried on its own by cluster key for its pending
        // change events.
        List<Long> bucketNamespaceIds =
            bucketNamespaceService.getBucketNamespaceIdsWithPendingChangeEvents(managedClusterPK);
        List<Long> ozoneLocationIds =
            ozoneLocationService.getOzoneLocationIdsWithPendingChangeEvents(managedClusterPK);

        streamOzoneResourceIdsInPartitions(responseObserver, volumeNamespaceIds,
            bucketNamespaceIds, ozoneLocationIds);
      }

      // Completion is sent once after every chunk; if all three lists are empty, the stream
      // completes without any message.
      responseObserver.onCompleted();

      log.debug("Successfully streamed ozone resources with pending actions for cluster: {}",
          managedClusterId);
    } catch (Exception e) {
      log.error("Error retrieving ozone resources with pending actions for cluster: {}",
          managedClusterId, e);
      // An exception after some chunks were sent still ends the stream with onError, so the caller
      // may have received part of the IDs before the failure.
      responseObserver.onError(e);
    }
  }

  /**
   * Sends each list as consecutive messages of at most PARTITION_SIZE IDs, each message filling
   * only one of the three repeated fields. ListUtils.partition yields consecutive sublists, and an
   * empty list gives no sublists and so no message. Example: 0 volume, 120 bucket and 30 location
   * IDs produce two bucket messages of 100 and 20, then one location message of 30.
   */
  private static void streamOzoneResourceIdsInPartitions(
      StreamObserver<GetOzoneResourcesWithActionResponse> responseObserver,
      List<Long> volumeNamespaceIds,
      List<Long> bucketNamespaceIds,
      List<Long> ozoneLocationIds) {
    // Stream volume namespace IDs in partitions
    var volumePartitions = ListUtils.partition(volumeNamespaceIds, PARTITION_SIZE);
    for (List<Long> partition : volumePartitions) {
      responseObserver.onNext(GetOzoneResourcesWithActionResponse.newBuilder()
          .addAllVolumeNamespaceIds(partition)
          .build());
    }

    // Stream bucket namespace IDs in partitions
    var bucketPartitions = ListUtils.partition(bucketNamespaceIds, PARTITION_SIZE);
    for (List<Long> partition : bucketPartitions) {
      responseObserver.onNext(GetOzoneResourcesWithActionResponse.newBuilder()
          .addAllBucketNamespaceIds(partition)
          .build());
    }

    // Stream ozone location IDs in partitions
    var locationPartitions = ListUtils.partition(ozoneLocationIds, PARTITION_SIZE);
    for (List<Long> partition : locationPartitions) {
      responseObserver.onNext(GetOzoneResourcesWithActionResponse.newBuilder()
          .addAllOzoneLocationIds(partition)
          .build());
    }
  }

  @Override
  public StreamObserver<UpdateOzoneLocationsRequest> updateOzoneLocations(
      StreamObserver<Empty> responseObserver) {
    // As with the other update streams, the observer gets the requests and can only answer with
    // Empty.
    return new UpdateOzoneLocationsObserver(responseObserver, ozoneLocationService);
  }

  @Override
  public void deleteOzoneLocation(
      DeleteOzoneLocationRequest request,
      StreamObserver<Empty> responseObserver) {
    // The boxed ID goes into Set.of, which rejects null; the proto getter returns a primitive, so
    // the set always holds exactly one ID.
    Long locationId = request.getOzoneLocationId();

    log.debug("Deleting location with ID: {}", locationId);

    // The service works on a set of IDs, so the single ID is wrapped before the call.
    ozoneLocationService.deleteOrStatusUpdateLocations(Set.of(locationId), "ALL", null);

    // The reply follows the service call, as in the other deletes; an exception from the service
    // skips the reply and completion.
    responseObserver.onNext(Empty.getDefaultInstance());
    responseObserver.onCompleted();
  }

  @Override
  public StreamObserver<UpdateBucketNamespacesRequest> updateBucketNamespaces(
      StreamObserver<Empty> responseObserver) {
    return new UpdateBucketNamespacesObserver(responseObserver, bucketNamespaceService);
  }

  @Override
  public void deleteBucketNamespace(
      DeleteBucketNamespaceRequest request,
      StreamObserver<Empty> responseObserver) {
    long bucketNamespaceId = request.getBucketNamespaceId();

    log.debug("Deleting bucket namespace with ID: {}", bucketNamespaceId);

    // Service call first, then the Empty reply and completion, matching the other deletes.
    bucketNamespaceService.deleteBucketNamespace(bucketNamespaceId);

    responseObserver.onNext(Empty.getDefaultInstance());
    responseObserver.onCompleted();
  }

  @Override
  public StreamObserver<UpdateVolumeNamespacesRequest> updateVolumeNamespaces(
      StreamObserver<Empty> responseObserver) {
    return new UpdateVolumeNamespacesObserver(responseObserver, volumeNamespaceService);
  }

  @Override
  public void deleteVolumeNamespace(
      DeleteVolumeNamespaceRequest request,
      StreamObserver<Empty> responseObserver) {
    long volumeNamespaceId = request.getVolumeNamespaceId();

    log.debug("Deleting volume namespace with ID: {}", volumeNamespaceId);

    // Same delete order as above: the volume namespace is removed through the service before the
    // Empty reply is sent.
    volumeNamespaceService.deleteVolumeNamespace(volumeNamespaceId);

    responseObserver.onNext(Empty.getDefaultInstance());
    responseObserver.onCompleted();
  }

}
