// Stand-in for the Ozone Manager (stubs/ozone-om): the requests that the agent's Ozone client (ozone-client with
// ozone.om.transport.class=org.apache.hadoop.ozone.om.protocolPB.GrpcOmTransportFactory) sends over the Ozone
// Manager's gRPC service, answered from volumes, buckets, keys, directories, ACLs and snapshots kept in memory.
// Start:
//   java -jar stubs/ozone-om/target/ozone-om-standin-1.0.0-SNAPSHOT-all.jar --port 18981 [--state-file ozone.json]
package com.wellerix.stubs.ozoneom;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import org.apache.hadoop.hdds.protocol.proto.HddsProtos;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.BucketArgs;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.BucketInfo;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.BucketLayoutProto;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.CreateBucketResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.CreateDirectoryResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.CreateSnapshotResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.CreateVolumeResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.DeleteBucketResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.DeleteKeyResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.DeleteSnapshotResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.DeleteVolumeResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.GetFileStatusResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.InfoBucketResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.InfoVolumeResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.KeyArgs;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.KeyInfo;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ListBucketsResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ListKeysResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ListSnapshotResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ListStatusResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ListVolumeResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.OMRequest;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.OMResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.OzoneAclInfo;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.OzoneFileStatusProto;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.OzoneObj;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.RenameKeyResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.RenameSnapshotResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ServiceInfo;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ServiceListResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.ServicePort;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.SetAclResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.SetBucketPropertyResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.SetVolumePropertyRequest;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.SetVolumePropertyResponse;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.SnapshotInfo;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.SnapshotStatusProto;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.Status;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerProtocolProtos.VolumeInfo;
import org.apache.hadoop.ozone.protocol.proto.OzoneManagerServiceGrpc;

/**
 * Keeps, per volume, its buckets; per bucket, its keys and directories by full name (directories are those made
 * with CreateDirectory and, in FILE_SYSTEM_OPTIMIZED buckets, the parents of keys), and its snapshots. The state file is one JSON object:
 * <pre>{"volumes": [{"name": "vol1", "owner": "hdfs",
 *    "buckets": [{"name": "warehouse", "layout": "FILE_SYSTEM_OPTIMIZED", "owner": "hive",
 *                 "keys": {"sales/part-0": 1024}}]}]}</pre>
 * Requests of another type are answered NOT_SUPPORTED_OPERATION.
 */
public class OzoneManagerStandIn extends OzoneManagerServiceGrpc.OzoneManagerServiceImplBase {

    private static final long QUOTA_RESET = -1;

    /**
     * Everything is held in memory. The state file is only read at start and changes are lost on
     * stop, unlike the Ozone Manager, which persists its metadata.
     */
    private final Map<String, VolumeInfoHolder> volumes = new TreeMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private Server server;

    /** A volume and its buckets. */
    private static final class VolumeInfoHolder {
        private VolumeInfo info;
        private final Map<String, BucketHolder> buckets = new TreeMap<>();
    }

    /** A bucket, its keys and directories (value null) by name, and its snapshots by name. */
    private static final class BucketHolder {
        private BucketInfo info;
        private final NavigableMap<String, KeyInfo> entries = new TreeMap<>();
        private final Map<String, SnapshotInfo> snapshots = new LinkedHashMap<>();
    }

    /** An answer other than OK. */
    private static final class OmError extends RuntimeException {
        private final Status status;

        OmError(Status status, String message) {
            super(message);
            this.status = status;
        }
    }

    public OzoneManagerStandIn(Path stateFile) throws IOException {
        if (stateFile == null) {
            return;
        }
        JsonNode state = new ObjectMapper().readTree(stateFile.toFile());
        long now = System.currentTimeMillis();
        for (JsonNode volume : state.path("volumes")) {
            String owner = volume.path("owner").asText("hdfs");
            createVolume(VolumeInfo.newBuilder()
                    .setVolume(volume.path("name").asText()).setOwnerName(owner).setAdminName(owner)
                    .setQuotaInBytes(QUOTA_RESET).setQuotaInNamespace(QUOTA_RESET).setCreationTime(now).build());
            for (JsonNode bucket : volume.path("buckets")) {
                BucketHolder holder = createBucket(BucketInfo.newBuilder()
                        .setVolumeName(volume.path("name").asText()).setBucketName(bucket.path("name").asText())
                        .setIsVersionEnabled(false).setStorageType(HddsProtos.StorageTypeProto.DISK)
                        .setBucketLayout(BucketLayoutProto.valueOf(bucket.path("layout").asText("FILE_SYSTEM_OPTIMIZED")))
                        .setOwner(bucket.path("owner").asText(owner)).setCreationTime(now).build());
                bucket.path("keys").fields().forEachRemaining(key -> putKey(holder, key.getKey(), key.getValue().asLong(), false));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path stateFile = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--state-file" -> stateFile = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        OzoneManagerStandIn standIn = new OzoneManagerStandIn(stateFile);
        System.out.println("Ozone Manager stand-in (gRPC) listening on localhost:" + standIn.start(port));
        standIn.server.awaitTermination();
    }

    /** @return the port listened on (0 picks a free one) */
    public int start(int port) throws IOException {
        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                .addService(this).build().start();
        return server.getPort();
    }

    public void stop() {
        server.shutdownNow();
    }

    @Override
    public void submitRequest(OMRequest request, StreamObserver<OMResponse> responseObserver) {
        OMResponse.Builder response = OMResponse.newBuilder().setCmdType(request.getCmdType())
                .setTraceID(request.getTraceID()).setStatus(Status.OK).setSuccess(true);
        try {
            synchronized (this) {
                answer(request, response);
            }
        } catch (OmError e) {
            response.setStatus(e.status).setSuccess(false).setMessage(e.getMessage());
        }
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }

    private void answer(OMRequest request, OMResponse.Builder response) {
        switch (request.getCmdType()) {
            // Only one OM entry is listed, with this gRPC port as its RPC port, while the Ozone
            // Manager also lists its DataNodes.
            case ServiceList -> response.setServiceListResponse(ServiceListResponse.newBuilder()
                    .addServiceInfo(ServiceInfo.newBuilder().setNodeType(HddsProtos.NodeType.OM).setHostname("localhost")
                            .addServicePorts(ServicePort.newBuilder().setType(ServicePort.Type.RPC).setValue(server.getPort()))
                            .setOMVersion(3)));
            case CreateVolume -> {
                createVolume(request.getCreateVolumeRequest().getVolumeInfo().toBuilder()
                        .setCreationTime(System.currentTimeMillis()).build());
                response.setCreateVolumeResponse(CreateVolumeResponse.getDefaultInstance());
            }
            case InfoVolume -> response.setInfoVolumeResponse(InfoVolumeResponse.newBuilder()
                    .setVolumeInfo(volume(request.getInfoVolumeRequest().getVolumeName()).info));
            case ListVolume -> {
                var list = request.getListVolumeRequest();
                ListVolumeResponse.Builder volumeList = ListVolumeResponse.newBuilder();
                // Every volume matching the prefix is listed, and the user name and scope of the
                // request are ignored, while the Ozone Manager can restrict the list to a user's
                // volumes.
                page(volumes, list.getPrefix(), list.getPrevKey(), list.getMaxKeys())
                        .forEach(name -> volumeList.addVolumeInfo(volumes.get(name).info));
                response.setListVolumeResponse(volumeList);
            }
            case SetVolumeProperty -> {
                SetVolumePropertyRequest set = request.getSetVolumePropertyRequest();
                VolumeInfoHolder volume = volume(set.getVolumeName());
                var info = volume.info.toBuilder().setModificationTime(System.currentTimeMillis());
                if (set.hasOwnerName()) {
                    info.setOwnerName(set.getOwnerName());
                }
                // Quotas are stored but never enforced. Creating buckets, keys and directories
                // ignores them here, while the Ozone Manager refuses requests that would exceed a
                // volume's or bucket's quota.
                if (set.hasQuotaInBytes()) {
                    info.setQuotaInBytes(set.getQuotaInBytes());
                }
                if (set.hasQuotaInNamespace()) {
                    info.setQuotaInNamespace(set.getQuotaInNamespace());
                }
                volume.info = info.build();
                response.setSetVolumePropertyResponse(SetVolumePropertyResponse.newBuilder().setResponse(true));
            }
            case DeleteVolume -> {
                String name = request.getDeleteVolumeRequest().getVolumeName();
                if (!volume(name).buckets.isEmpty()) {
                    throw new OmError(Status.VOLUME_NOT_EMPTY, "Volume is not empty: " + name);
                }
                volumes.remove(name);
                response.setDeleteVolumeResponse(DeleteVolumeResponse.getDefaultInstance());
            }
            case CreateBucket -> {
                createBucket(request.getCreateBucketRequest().getBucketInfo().toBuilder()
                        .setCreationTime(System.currentTimeMillis()).build());
                response.setCreateBucketResponse(CreateBucketResponse.getDefaultInstance());
            }
            case InfoBucket -> response.setInfoBucketResponse(InfoBucketResponse.newBuilder().setBucketInfo(
                    bucket(request.getInfoBucketRequest().getVolumeName(), request.getInfoBucketRequest().getBucketName()).info));
            case ListBuckets -> {
                var list = request.getListBucketsRequest();
                VolumeInfoHolder volume = volume(list.getVolumeName());
                ListBucketsResponse.Builder bucketList = ListBucketsResponse.newBuilder();
                page(volume.buckets, list.getPrefix(), list.getStartKey(), list.getCount())
                        .stream().map(volume.buckets::get)
                        .filter(bucket -> !list.getHasSnapshot() || !bucket.snapshots.isEmpty())
                        .forEach(bucket -> bucketList.addBucketInfo(bucket.info));
                response.setListBucketsResponse(bucketList);
            }
            case SetBucketProperty -> {
                setBucketProperty(request.getSetBucketPropertyRequest().getBucketArgs());
                response.setSetBucketPropertyResponse(SetBucketPropertyResponse.getDefaultInstance());
            }
            case DeleteBucket -> {
                var delete = request.getDeleteBucketRequest();
                if (!bucket(delete.getVolumeName(), delete.getBucketName()).entries.isEmpty()) {
                    throw new OmError(Status.BUCKET_NOT_EMPTY, "Bucket is not empty: " + delete.getBucketName());
                }
                volume(delete.getVolumeName()).buckets.remove(delete.getBucketName());
                response.setDeleteBucketResponse(DeleteBucketResponse.getDefaultInstance());
            }
            case ListKeys -> {
                var list = request.getListKeysRequest();
                BucketHolder bucket = bucket(list.getVolumeName(), list.getBucketName());
                ListKeysResponse.Builder keys = ListKeysResponse.newBuilder();
                List<String> names = page(bucket.entries, list.getPrefix(), list.getStartKey(), list.getCount());
                names.forEach(name -> keys.addKeyInfo(bucket.entries.get(name)));
                response.setListKeysResponse(keys.setIsTruncated(list.getCount() > 0 && names.size() == list.getCount()));
            }
            case ListStatus -> {
                var list = request.getListStatusRequest();
                response.setListStatusResponse(listStatus(list.getKeyArgs(), list.getRecursive(), list.getStartKey(), list.getNumEntries(),
                        list.getAllowPartialPrefix()));
            }
            case GetFileStatus -> {
                KeyArgs args = request.getGetFileStatusRequest().getKeyArgs();
                // Only exact entries are found, so in a LEGACY bucket a prefix of keys such as
                // sales for sales/part-0 gives FILE_NOT_FOUND, whereas the Ozone Manager reports
                // such a prefix as a directory.
                KeyInfo key = bucket(args.getVolumeName(), args.getBucketName()).entries.get(trim(args.getKeyName()));
                if (key == null) {
                    throw new OmError(Status.FILE_NOT_FOUND, "Unable to get file status: " + args.getKeyName());
                }
                response.setGetFileStatusResponse(GetFileStatusResponse.newBuilder().setStatus(status(key)));
            }
            case CreateDirectory -> {
                KeyArgs args = request.getCreateDirectoryRequest().getKeyArgs();
                putKey(bucket(args.getVolumeName(), args.getBucketName()), trim(args.getKeyName()), 0, true);
                response.setCreateDirectoryResponse(CreateDirectoryResponse.getDefaultInstance());
            }
            case DeleteKey -> {
                KeyArgs args = request.getDeleteKeyRequest().getKeyArgs();
                deleteKey(bucket(args.getVolumeName(), args.getBucketName()), trim(args.getKeyName()), args.getRecursive());
                response.setDeleteKeyResponse(DeleteKeyResponse.getDefaultInstance());
            }
            case RenameKey -> {
                var rename = request.getRenameKeyRequest();
                KeyArgs args = rename.getKeyArgs();
                renameKey(bucket(args.getVolumeName(), args.getBucketName()), trim(args.getKeyName()), trim(rename.getToKeyName()));
                response.setRenameKeyResponse(RenameKeyResponse.getDefaultInstance());
            }
            case SetAcl -> {
                setAcl(request.getSetAclRequest().getObj(), request.getSetAclRequest().getAclList());
                response.setSetAclResponse(SetAclResponse.newBuilder().setResponse(true));
            }
            case CreateSnapshot -> {
                var create = request.getCreateSnapshotRequest();
                BucketHolder bucket = bucket(create.getVolumeName(), create.getBucketName());
                String name = create.getSnapshotName().isEmpty() ? "s" + System.currentTimeMillis() : create.getSnapshotName();
                if (bucket.snapshots.containsKey(name)) {
                    throw new OmError(Status.FILE_ALREADY_EXISTS, "Snapshot already exists: " + name);
                }
                UUID id = UUID.randomUUID();
                // Only the snapshot's metadata is kept, so the bucket's contents at this moment
                // are not preserved and later changes to keys show through, unlike an Ozone
                // snapshot, which keeps a frozen view of the bucket.
                SnapshotInfo snapshot = SnapshotInfo.newBuilder().setName(name).setVolumeName(create.getVolumeName())
                        .setBucketName(create.getBucketName()).setSnapshotStatus(SnapshotStatusProto.SNAPSHOT_ACTIVE)
                        .setSnapshotID(HddsProtos.UUID.newBuilder().setMostSigBits(id.getMostSignificantBits())
                                .setLeastSigBits(id.getLeastSignificantBits()))
                        .setCreationTime(System.currentTimeMillis())
                        .setSnapshotPath(create.getVolumeName() + "/" + create.getBucketName())
                        .setCheckpointDir("-" + id)
                        .setReferencedSize(bucket.entries.values().stream().mapToLong(KeyInfo::getDataSize).sum())
                        .build();
                bucket.snapshots.put(name, snapshot);
                response.setCreateSnapshotResponse(CreateSnapshotResponse.newBuilder().setSnapshotInfo(snapshot));
            }
            case ListSnapshot -> {
                var list = request.getListSnapshotRequest();
                BucketHolder bucket = bucket(list.getVolumeName(), list.getBucketName());
                List<String> names = page(new TreeMap<>(bucket.snapshots), list.getPrefix(), list.getPrevSnapshot(),
                        list.getMaxListResult());
                ListSnapshotResponse.Builder snapshots = ListSnapshotResponse.newBuilder();
                names.forEach(name -> snapshots.addSnapshotInfo(bucket.snapshots.get(name)));
                if (!names.isEmpty() && list.getMaxListResult() > 0 && names.size() == list.getMaxListResult()) {
                    snapshots.setLastSnapshot(names.get(names.size() - 1));
                }
                response.setListSnapshotResponse(snapshots);
            }
            case RenameSnapshot -> {
                var rename = request.getRenameSnapshotRequest();
                BucketHolder bucket = bucket(rename.getVolumeName(), rename.getBucketName());
                SnapshotInfo snapshot = snapshot(bucket, rename.getSnapshotOldName());
                if (bucket.snapshots.containsKey(rename.getSnapshotNewName())) {
                    throw new OmError(Status.FILE_ALREADY_EXISTS, "Snapshot already exists: " + rename.getSnapshotNewName());
                }
                bucket.snapshots.remove(rename.getSnapshotOldName());
                bucket.snapshots.put(rename.getSnapshotNewName(), snapshot.toBuilder().setName(rename.getSnapshotNewName()).build());
                response.setRenameSnapshotResponse(RenameSnapshotResponse.getDefaultInstance());
            }
            case DeleteSnapshot -> {
                var delete = request.getDeleteSnapshotRequest();
                BucketHolder bucket = bucket(delete.getVolumeName(), delete.getBucketName());
                snapshot(bucket, delete.getSnapshotName());
                bucket.snapshots.remove(delete.getSnapshotName());
                response.setDeleteSnapshotResponse(DeleteSnapshotResponse.getDefaultInstance());
            }
            // Key writes and reads such as CreateKey, CommitKey and LookupKey fall here, so keys
            // carry sizes only, whereas the Ozone Manager serves them.
            default -> throw new OmError(Status.NOT_SUPPORTED_OPERATION,
                    "The Ozone Manager stand-in does not serve " + request.getCmdType());
        }
    }

    private void createVolume(VolumeInfo info) {
        if (volumes.containsKey(info.getVolume())) {
            throw new OmError(Status.VOLUME_ALREADY_EXISTS, "Volume already exists: " + info.getVolume());
        }
        VolumeInfoHolder volume = new VolumeInfoHolder();
        volume.info = info.toBuilder().setObjectID(ids.getAndIncrement()).setUpdateID(ids.get())
                .setModificationTime(info.getCreationTime()).build();
        volumes.put(info.getVolume(), volume);
    }

    private BucketHolder createBucket(BucketInfo info) {
        VolumeInfoHolder volume = volume(info.getVolumeName());
        if (volume.buckets.containsKey(info.getBucketName())) {
            throw new OmError(Status.BUCKET_ALREADY_EXISTS, "Bucket already exists: " + info.getBucketName());
        }
        BucketHolder bucket = new BucketHolder();
        BucketInfo.Builder builder = info.toBuilder().setObjectID(ids.getAndIncrement()).setModificationTime(info.getCreationTime());
        if (!info.hasOwner()) {
            builder.setOwner(volume.info.getOwnerName());
        }
        if (!info.hasBucketLayout()) {
            builder.setBucketLayout(BucketLayoutProto.FILE_SYSTEM_OPTIMIZED);
        }
        bucket.info = builder.build();
        volume.buckets.put(info.getBucketName(), bucket);
        return bucket;
    }

    private void setBucketProperty(BucketArgs args) {
        BucketHolder bucket = bucket(args.getVolumeName(), args.getBucketName());
        BucketInfo.Builder info = bucket.info.toBuilder().setModificationTime(System.currentTimeMillis());
        if (args.hasQuotaInBytes()) {
            info.setQuotaInBytes(args.getQuotaInBytes());
        }
        if (args.hasQuotaInNamespace()) {
            info.setQuotaInNamespace(args.getQuotaInNamespace());
        }
        if (args.hasOwnerName()) {
            info.setOwner(args.getOwnerName());
        }
        if (args.hasDefaultReplicationConfig()) {
            info.setDefaultReplicationConfig(args.getDefaultReplicationConfig());
        }
        if (args.hasIsVersionEnabled()) {
            info.setIsVersionEnabled(args.getIsVersionEnabled());
        }
        if (args.hasStorageType()) {
            info.setStorageType(args.getStorageType());
        }
        bucket.info = info.build();
    }

    /**
     * ACLs are stored but no request here checks them, whereas the Ozone Manager checks them when
     * ACLs are enabled. PREFIX objects, which the Ozone Manager can also hold ACLs on, are refused
     * below.
     */
    private void setAcl(OzoneObj obj, List<OzoneAclInfo> acls) {
        String[] path = trim(obj.getPath()).split("/", 3);
        switch (obj.getResType()) {
            case VOLUME -> {
                VolumeInfoHolder volume = volume(path[0]);
                volume.info = volume.info.toBuilder().clearVolumeAcls().addAllVolumeAcls(acls).build();
            }
            case BUCKET -> {
                BucketHolder bucket = bucket(path[0], path[1]);
                bucket.info = bucket.info.toBuilder().clearAcls().addAllAcls(acls).build();
            }
            case KEY -> {
                BucketHolder bucket = bucket(path[0], path[1]);
                KeyInfo key = path.length > 2 ? bucket.entries.get(trim(path[2])) : null;
                if (key == null) {
                    throw new OmError(Status.KEY_NOT_FOUND, "Key not found: " + obj.getPath());
                }
                bucket.entries.put(key.getKeyName(), key.toBuilder().clearAcls().addAllAcls(acls).build());
            }
            default -> throw new OmError(Status.NOT_SUPPORTED_OPERATION, "ACLs of " + obj.getResType() + " are not kept");
        }
    }

    private ListStatusResponse listStatus(KeyArgs args, boolean recursive, String startKey, long numEntries, boolean partialPrefix) {
        BucketHolder bucket = bucket(args.getVolumeName(), args.getBucketName());
        String dir = trim(args.getKeyName());
        KeyInfo self = bucket.entries.get(dir);
        ListStatusResponse.Builder statuses = ListStatusResponse.newBuilder();
        if (self != null && self.getIsFile()) {
            return statuses.addStatuses(status(self)).build();
        }
        if (!dir.isEmpty() && self == null && !partialPrefix) {
            throw new OmError(Status.FILE_NOT_FOUND, "Unable to get file status: " + args.getKeyName());
        }
        // a partial prefix (no such key) lists the entries of its folder whose names start with it
        String prefix = dir.isEmpty() ? "" : self == null ? dir : dir + "/";
        String from = startKey.isEmpty() ? prefix : trim(startKey);
        for (KeyInfo key : bucket.entries.tailMap(from, true).values()) {
            if (numEntries > 0 && statuses.getStatusesCount() >= numEntries) {
                break;
            }
            String name = key.getKeyName();
            if (!name.startsWith(prefix)) {
                break;
            }
            if (recursive || name.indexOf('/', self == null ? prefix.lastIndexOf('/') + 1 : prefix.length()) < 0) {
                statuses.addStatuses(status(key));
            }
        }
        return statuses.build();
    }

    private void putKey(BucketHolder bucket, String name, long size, boolean directory) {
        int slash = name.lastIndexOf('/');
        if (slash > 0 && bucket.info.getBucketLayout() == BucketLayoutProto.FILE_SYSTEM_OPTIMIZED) {
            putKey(bucket, name.substring(0, slash), 0, true);
        }
        KeyInfo existing = bucket.entries.get(name);
        if (existing != null) {
            if (existing.getIsFile() == directory) {
                throw new OmError(Status.FILE_ALREADY_EXISTS, "A " + (directory ? "file" : "directory") + " exists at " + name);
            }
            return;
        }
        long now = System.currentTimeMillis();
        // Replication is fixed to RATIS with factor THREE here, ignoring the request's and the
        // bucket's replication settings that the Ozone Manager records.
        bucket.entries.put(name, KeyInfo.newBuilder().setVolumeName(bucket.info.getVolumeName())
                .setBucketName(bucket.info.getBucketName()).setKeyName(name).setDataSize(size)
                .setType(HddsProtos.ReplicationType.RATIS).setFactor(HddsProtos.ReplicationFactor.THREE)
                .setCreationTime(now).setModificationTime(now).setObjectID(ids.getAndIncrement())
                .setIsFile(!directory).setOwnerName(bucket.info.getOwner()).addAllAcls(bucket.info.getAclsList()).build());
    }

    private void deleteKey(BucketHolder bucket, String name, boolean recursive) {
        KeyInfo key = bucket.entries.get(name);
        if (key == null) {
            throw new OmError(Status.KEY_NOT_FOUND, "Key not found: " + name);
        }
        List<String> children = page(bucket.entries, name + "/", "", 0);
        if (!children.isEmpty() && !recursive) {
            throw new OmError(Status.DIRECTORY_NOT_EMPTY, "Directory is not empty: " + name);
        }
        children.forEach(bucket.entries::remove);
        bucket.entries.remove(name);
    }

    private void renameKey(BucketHolder bucket, String from, String to) {
        KeyInfo key = bucket.entries.get(from);
        if (key == null) {
            throw new OmError(Status.KEY_NOT_FOUND, "Key not found: " + from);
        }
        if (bucket.entries.containsKey(to)) {
            throw new OmError(Status.KEY_ALREADY_EXISTS, "Key already exists: " + to);
        }
        List<String> moved = new ArrayList<>(page(bucket.entries, from + "/", "", 0));
        moved.add(0, from);
        int slash = to.lastIndexOf('/');
        if (slash > 0) {
            putKey(bucket, to.substring(0, slash), 0, true);
        }
        for (String name : moved) {
            KeyInfo entry = bucket.entries.remove(name);
            String renamed = to + name.substring(from.length());
            bucket.entries.put(renamed, entry.toBuilder().setKeyName(renamed).setModificationTime(System.currentTimeMillis()).build());
        }
    }

    private OzoneFileStatusProto status(KeyInfo key) {
        // The block size is fixed at 256L << 20 = 268,435,456 bytes (256 MiB), where the Ozone
        // Manager reports its configured block size.
        return OzoneFileStatusProto.newBuilder().setKeyInfo(key).setIsDirectory(!key.getIsFile()).setBlockSize(256L << 20).build();
    }

    /** Names starting with the prefix, after {@code after}, at most {@code max} (0: all). */
    private static List<String> page(Map<String, ?> sorted, String prefix, String after, int max) {
        Predicate<String> afterStart = name -> after == null || after.isEmpty() || name.compareTo(after) > 0;
        return sorted.keySet().stream().filter(name -> prefix == null || name.startsWith(prefix)).filter(afterStart)
                .limit(max > 0 ? max : Long.MAX_VALUE).toList();
    }

    private VolumeInfoHolder volume(String name) {
        VolumeInfoHolder volume = volumes.get(name);
        if (volume == null) {
            throw new OmError(Status.VOLUME_NOT_FOUND, "Volume not found: " + name);
        }
        return volume;
    }

    private BucketHolder bucket(String volume, String name) {
        BucketHolder bucket = volume(volume).buckets.get(name);
        if (bucket == null) {
            throw new OmError(Status.BUCKET_NOT_FOUND, "Bucket not found: " + volume + "/" + name);
        }
        return bucket;
    }

    private static SnapshotInfo snapshot(BucketHolder bucket, String name) {
        SnapshotInfo snapshot = bucket.snapshots.get(name);
        if (snapshot == null) {
            throw new OmError(Status.FILE_NOT_FOUND, "Snapshot does not exist: " + name);
        }
        return snapshot;
    }

    private static String trim(String name) {
        String trimmed = name.startsWith("/") ? name.substring(1) : name;
        return trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }
}
