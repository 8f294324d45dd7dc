/*
 * Converts ozone locations between the persistence entity and the gRPC message, in both
 * directions, using only static methods. Outbound conversion replaces nulls with protobuf defaults
 * (0 or empty string) and groups fields into nested path, ACL, access, block and quota messages.
 * Inbound conversion turns 0 IDs back into null and copies a nested group only when the message
 * carries it. Change events travel as FsAction messages. Only pending events go out, and only when
 * the entity's event collection is already loaded. A lighter outbound variant carries just the
 * IDs, path and ACL.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.GrpcUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.AclInfo;
import com.wellerix.migration.cma.master_agent.v1.BlockInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocation;
import com.wellerix.migration.cma.master_agent.v1.PathInfo;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.Hibernate;

public class OzoneLocationMapper {

  /**
   * The private constructor prevents instantiation, since all members are static.
   */
  private OzoneLocationMapper() {}

  public static OzoneLocation toOzoneLocation(
      com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation ozoneLocation) {
    // A null entity yields the empty default message instead of failing.
    if (ozoneLocation == null) {
      return OzoneLocation.getDefaultInstance();
    }

    // Protobuf setters reject null, so missing IDs are sent as 0. The inbound method reads 0 back
    // as null.
    var builder =
        OzoneLocation.newBuilder()
            .setId(Optional.ofNullable(ozoneLocation.getId()).orElse(0L))
            .setBucketNamespaceId(
                Optional.ofNullable(ozoneLocation.getBucketNamespaceId()).orElse(0L));

    var pathInfoBuilder =
        PathInfo.newBuilder()
            .setPath(Optional.ofNullable(ozoneLocation.getPath()).orElse(""))
            .setFileSize(GrpcUtils.javaToGrpc(ozoneLocation.getFileSize()));

    var aclBuilder =
        AclInfo.newBuilder()
            .setUserName(Optional.ofNullable(ozoneLocation.getUserName()).orElse(""))
            .setGroupName(Optional.ofNullable(ozoneLocation.getGroupName()).orElse(""))
            .setPermission(Optional.ofNullable(ozoneLocation.getPermission()).orElse(""));

    pathInfoBuilder.setAclInfo(aclBuilder.build());
    builder.setPathInfo(pathInfoBuilder.build());

    // Timestamps are set only when present. A null time leaves the field unset rather than writing
    // a placeholder.
    var accessInfoBuilder = AccessInfo.newBuilder();
    Optional.ofNullable(ozoneLocation.getAccessTime())
        .map(DateUtils::toGrpcTimestamp)
        .ifPresent(accessInfoBuilder::setAccessTime);
    Optional.ofNullable(ozoneLocation.getModificationTime())
        .map(DateUtils::toGrpcTimestamp)
        .ifPresent(accessInfoBuilder::setModificationTime);
    builder.setAccessInfo(accessInfoBuilder.build());

    var blockInfoBuilder =
        BlockInfo.newBuilder()
            .setReplication(GrpcUtils.javaToGrpc(ozoneLocation.getReplication()))
            .setPreferredBlockSize(GrpcUtils.javaToGrpc(ozoneLocation.getPreferredBlockSize()))
            .setBlocksCount(GrpcUtils.javaToGrpc(ozoneLocation.getBlocksCount()));
    builder.setBlockInfo(blockInfoBuilder.build());

    // Used namespace and used bytes are always sent as 0. The inbound method does not read them
    // back.
    var quotaInfoBuilder =
        QuotaInfo.newBuilder()
            .setNsQuota(GrpcUtils.javaToGrpc(ozoneLocation.getNsQuota()))
            .setDsQuota(GrpcUtils.javaToGrpc(ozoneLocation.getDsQuota()))
            .setUsedNamespace(0L)
            .setUsedBytes(0L);
    builder.setQuotaInfo(quotaInfoBuilder.build());

    // Checking initialization first keeps the mapper from loading a lazy collection. The null
    // check guards the stream call that follows.
    if (Hibernate.isInitialized(ozoneLocation.getOzoneLocationChangeEvents())
        && ozoneLocation.getOzoneLocationChangeEvents() != null) {
      // Only events without a completion time are sent. For example, from two events where one has
      // completedAt set, one FsAction is added.
      var changeEventInfos =
          ozoneLocation.getOzoneLocationChangeEvents().stream()
              .filter(event -> event.getCompletedAt() == null)
              .map(OzoneLocationMapper::toFsAction)
              .toList();
      builder.addAllChangeEvents(changeEventInfos);
    }

    return builder.build();
  }

  public static FsAction toFsAction(OzoneLocationChangeEvent changeEvent) {
    var builder = FsAction.newBuilder();

    builder.setActionId(Optional.ofNullable(changeEvent.getId()).orElse(0L));
    // The enum constant's name is sent. The inbound method resolves it back with
    // FSActionType.fromString, and a null type becomes an empty string.
    builder.setActionType(
        changeEvent.getActionType() != null ? changeEvent.getActionType().name() : "");
    builder.setPayload(Optional.ofNullable(changeEvent.getPayload()).orElse(""));
    builder.setCompletedAt(DateUtils.toGrpcTimestamp(changeEvent.getCompletedAt()));
    return builder.build();
  }

  /**
   * This direction rebuilds the entity from a message received from an agent.
   */
  public static com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation
      toOzoneLocation(OzoneLocation ozoneLocation) {
    // Proto3 cannot tell an unset long from 0, so 0 is treated as no ID. For example, a null
    // entity ID becomes 0 when sent and null again when received.
    Long ozoneLocationId =
        ozoneLocation.getId() != 0L ? Long.valueOf(ozoneLocation.getId()) : null;

    // Each event is linked to the parent location's ID, which may be null. The copy into an
    // ArrayList gives the entity a modifiable list, since Stream.toList returns an unmodifiable
    // one.
    List<OzoneLocationChangeEvent> changeEvents =
        new ArrayList<>(
            ozoneLocation.getChangeEventsList().stream()
                .map(fsAction -> toOzoneLocationChangeEvent(fsAction, ozoneLocationId))
                .toList());

    var builder =
        com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation.builder();

    builder.bucketNamespaceId(
        ozoneLocation.getBucketNamespaceId() != 0L
            ? Long.valueOf(ozoneLocation.getBucketNamespaceId())
            : null);
    builder.id(ozoneLocationId);

    // Absent groups leave the matching entity fields at the builder's defaults. Strings are copied
    // as they arrive, so an empty user name stays empty rather than becoming null.
    if (ozoneLocation.hasPathInfo()) {
      var pathInfo = ozoneLocation.getPathInfo();
      builder.path(pathInfo.getPath()).fileSize(GrpcUtils.grpcToJava(pathInfo.getFileSize()));

      if (pathInfo.hasAclInfo()) {
        builder
            .userName(pathInfo.getAclInfo().getUserName())
            .groupName(pathInfo.getAclInfo().getGroupName())
            .permission(pathInfo.getAclInfo().getPermission());
      }
    }

    if (ozoneLocation.hasAccessInfo()) {
      var accessInfo = ozoneLocation.getAccessInfo();
      builder
          .accessTime(DateUtils.toLocalDateTime(accessInfo.getAccessTime()))
          .modificationTime(DateUtils.toLocalDateTime(accessInfo.getModificationTime()));
    }

    if (ozoneLocation.hasBlockInfo()) {
      var blockInfo = ozoneLocation.getBlockInfo();
      builder
          .replication(GrpcUtils.grpcToJava(blockInfo.getReplication()))
          .preferredBlockSize(GrpcUtils.grpcToJava(blockInfo.getPreferredBlockSize()))
          .blocksCount(GrpcUtils.grpcToJava(blockInfo.getBlocksCount()));
    }

    if (ozoneLocation.hasQuotaInfo()) {
      var quotaInfo = ozoneLocation.getQuotaInfo();
      builder
          .dsQuota(GrpcUtils.grpcToJava(quotaInfo.getDsQuota()))
          .nsQuota(GrpcUtils.grpcToJava(quotaInfo.getNsQuota()));
    }

    // Events are attached last, after all scalar fields have been set.
    return builder.ozoneLocationChangeEvents(changeEvents).build();
  }

  public static OzoneLocationChangeEvent toOzoneLocationChangeEvent(
      FsAction fsAction, Long ozoneLocationId) {
    // An action ID of 0 maps to null, in the same way as the location ID. The payload is kept both
    // as raw text and deserialized by JsonUtils into a location entity.
    return OzoneLocationChangeEvent.builder()
        .id(fsAction.getActionId() != 0 ? fsAction.getActionId() : null)
        .locationId(ozoneLocationId)
        .actionType(FSActionType.fromString(fsAction.getActionType()))
        .payload(fsAction.getPayload())
        .payloadEntity(
            JsonUtils.deserializePayload(
                fsAction.getPayload(),
                com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation.class))
        .completedAt(DateUtils.toLocalDateTime(fsAction.getCompletedAt()))
        .build();
  }

  /**
   * Produces a smaller message without size, times, block, quota or change-event data. A null
   * entity gives the empty default message.
   */
  public static OzoneLocation toOzoneLocationWithOnlyPathInfo(
      com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation ozoneLocation) {
    var builder = OzoneLocation.newBuilder();
    if (ozoneLocation != null) {
      builder
          .setId(Optional.ofNullable(ozoneLocation.getId()).orElse(0L))
          .setBucketNamespaceId(
              Optional.ofNullable(ozoneLocation.getBucketNamespaceId()).orElse(0L))
          .setPathInfo(
              PathInfo.newBuilder()
                  .setPath(ozoneLocation.getPath())
                  .setAclInfo(
                      AclInfo.newBuilder()
                          .setUserName(
                              Optional.ofNullable(ozoneLocation.getUserName()).orElse(""))
                          .setGroupName(
                              Optional.ofNullable(ozoneLocation.getGroupName()).orElse(""))
                          .setPermission(
                              Optional.ofNullable(ozoneLocation.getPermission()).orElse(""))
                          .build())
                  .build());
    }
    return builder.build();
  }
}
