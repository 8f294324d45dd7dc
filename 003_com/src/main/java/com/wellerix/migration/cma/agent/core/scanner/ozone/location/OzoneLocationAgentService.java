/*
 * Applies batches of folder change events (create, modify, delete) from stored Ozone location
 * records to a live Ozone cluster, then writes the resulting state back and reports each step to a
 * cluster command. cudFolder builds the cluster's Hadoop auth config, logs in, and opens one RPC
 * client for the whole batch inside that identity. applyOzoneFoldersEvents resolves bucket
 * namespaces once, then routes each event to a create, modify or delete handler by action type.
 * Create reads the folder back after creating it and saves that through the provider; modify and
 * delete save or remove the record through the master client. A set of paths created in the
 * current batch is shared across the handlers so one path is not created twice.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.location;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneAgentUtils;
import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace.BucketNamespaceMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerMapper;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.ipc.RemoteException;
import org.apache.hadoop.ozone.OzoneAcl;
import org.apache.hadoop.ozone.client.OzoneBucket;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.client.OzoneKey;
import org.apache.hadoop.ozone.client.OzoneVolume;
import org.apache.hadoop.ozone.om.exceptions.OMException;
import org.apache.hadoop.ozone.om.helpers.BucketLayout;
import org.apache.hadoop.ozone.om.helpers.OzoneFileStatus;
import org.apache.hadoop.ozone.security.acl.OzoneObj;
import org.apache.hadoop.ozone.security.acl.OzoneObjInfo;
import org.springframework.stereotype.Service;

/**
 * Spring service whose four final collaborators are injected through the Lombok all-args
 * constructor; it keeps no other state between calls.
 */
@Service
@Slf4j
@AllArgsConstructor
public class OzoneLocationAgentService {

    /**
     * Supplies the per-cluster Hadoop config, the login-and-doAs wrapper, and the Ozone client
     * configuration.
     */
    private final OzoneScannerService ozoneScannerService;
    /**
     * Receives the saved location after a modify and the record removal after a delete.
     */
    private final OzoneLocationMasterClient ozoneLocationMasterClient;

    /**
     * Turns the bucket namespace ids on the locations into bucket and volume names.
     */
    private final BucketNamespaceMasterClient bucketNamespaceMasterClient;
    /**
     * Receives the read-back location after a create.
     */
    private final OzoneLocationProvider ozoneLocationProvider;


    /**
     * The client is opened inside the doAs lambda and closed by try-with-resources, so every Ozone
     * call for the batch runs as the logged-in identity. Events before a failure stay applied,
     * because nothing is rolled back.
     */
    public void cudFolder(List<OzoneLocation> ozoneLocations, ManagedClusterPK managedClusterId, ClusterCommandExecutor clusterCommandExecutor) throws CommandExecutionException {

        try {
            HadoopAuthConfig hadoopAuthConfig = ozoneScannerService.createHadoopConfig(managedClusterId);
            // The lambda's return value is discarded; applyOzoneFoldersEvents only ever returns an
            // empty list.
            ozoneScannerService.loginAndDoAs(hadoopAuthConfig, () -> {

                try (OzoneClient ozoneClient = OzoneClientFactory.getRpcClient(ozoneScannerService.getOzoneConfigInstance(hadoopAuthConfig))) {
                    return applyOzoneFoldersEvents(ozoneLocations, ozoneClient, clusterCommandExecutor);
                }
            });
        } catch (InterruptedException e) {
            // An interrupt marks the command CANCELED and returns normally instead of throwing.
            clusterCommandExecutor.updateClusterCommand("Command is interrupted\n", ClusterCommandExecutionState.CANCELED);
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see it.
            java.lang.Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Every other failure is wrapped with a "create folder" message, including failures
            // from modify and delete events and unchecked exceptions.
            throw new CommandExecutionException("Failed to create folder: %s%n".formatted(e.getMessage()), e);
        }
    }

    /**
     * Returns an empty list that carries no data. Any IOException, or an exception thrown for an
     * unknown action type, stops the remaining locations in the batch.
     */
    private List<Object> applyOzoneFoldersEvents(List<OzoneLocation> ozoneLocations, OzoneClient ozoneClient, ClusterCommandExecutor clusterCommandExecutor) throws IOException {

        // Drops null ids and duplicates so each namespace is fetched once. For example, ids [5, 5,
        // null, 7] become [5, 7].
        List<Long> bucketNamespaceIds = ozoneLocations.stream().map(OzoneLocation::getBucketNamespaceId).filter(Objects::nonNull).distinct().toList();

        // Collectors.toMap throws IllegalStateException if the master returns two namespaces with
        // the same id.
        Map<Long, BucketNamespace> bucketNamespaceMap = bucketNamespaceMasterClient.getBucketNamespaces(bucketNamespaceIds).stream()
                .collect(Collectors.toMap(BucketNamespace::getId, Function.identity()));

        Set<String> createdPaths = new HashSet<>();

        for (OzoneLocation ozoneLocation : ozoneLocations) {

            // Every location needs a namespace id that the master returned. Otherwise this is null
            // and the next line throws NullPointerException, which cudFolder wraps.
            BucketNamespace bucketNamespace = bucketNamespaceMap.get(ozoneLocation.getBucketNamespaceId());
            String volumeName = bucketNamespace.getVolumeNamespace().getName();
            String bucketName = bucketNamespace.getName();

            // The volume and bucket are fetched again for every location. Nothing is cached, even
            // when locations share a bucket.
            OzoneVolume ozoneVolume = ozoneClient.getObjectStore().getVolume(volumeName);
            OzoneBucket ozoneBucket = ozoneVolume.getBucket(bucketName);

            // Events on one location run in list order. A rename in an earlier event therefore
            // changes the path that later events on that location see.
            for (OzoneLocationChangeEvent changeEvent : ozoneLocation.getOzoneLocationChangeEvents()) {
                switch (changeEvent.getActionType()) {
                    // The CREATE branch does not use the event itself; createAndSaveOzoneFolder
                    // marks every CREATE event on the location as completed.
                    case CREATE -> processCreateAction(ozoneLocation, ozoneBucket, ozoneVolume, ozoneClient, createdPaths,
                            clusterCommandExecutor);
                    case MODIFY -> processModifyAction(ozoneLocation, ozoneBucket, ozoneVolume, ozoneClient, changeEvent,
                            clusterCommandExecutor);
                    case DELETE -> processDeleteAction(ozoneLocation, ozoneBucket, clusterCommandExecutor);
                    default -> throw new UnsupportedOperationException("Unsupported location action type: " +
                            changeEvent.getActionType());
                }
            }
        }

        return List.of();
    }

    /**
     * Returns normally whether or not a directory was made. A path that already existed is still
     * read back and saved, but produces no success message.
     */
    private void processCreateAction(OzoneLocation ozoneLocation, OzoneBucket ozoneBucket, OzoneVolume ozoneVolume,
                                     OzoneClient ozoneClient, Set<String> createdPaths, ClusterCommandExecutor clusterCommandExecutor) throws IOException {

        String path = ozoneLocation.getPath();

        boolean isCreated = createAndSaveOzoneFolder(ozoneBucket, ozoneLocation, ozoneVolume, ozoneClient, createdPaths, clusterCommandExecutor);

        if (isCreated) {
            // Recording the path lets a later CREATE for the same path in this batch skip the
            // remote existence lookup.
            createdPaths.add(path);
            clusterCommandExecutor.updateClusterCommand("Folder '%s' in volume '%s' bucket '%s' created successfully.%n"
                    .formatted(path, ozoneVolume.getName(), ozoneBucket.getName()),
                    ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
        }


    }

    /**
     * Needs a payload entity, otherwise it throws ValidationException. The order matters: rename
     * first, then read the path so ACLs target the renamed key, then save. Success is reported
     * even if the ACL step only produced a warning.
     */
    void processModifyAction(OzoneLocation ozoneLocation, OzoneBucket ozoneBucket, OzoneVolume ozoneVolume,
                             OzoneClient ozoneClient, OzoneLocationChangeEvent changeEvent, ClusterCommandExecutor clusterCommandExecutor) throws IOException {
        OzoneLocation payloadEntity = Optional.ofNullable(changeEvent.getPayloadEntity())
                .orElseThrow(() -> new ValidationException("Missing payload entity in change event for location '%s'".formatted(ozoneLocation.getPath())));

        // A null payload path means no rename, so only attributes change.
        if (payloadEntity.getPath() != null) {
            updateOzoneLocation(ozoneBucket, ozoneLocation, changeEvent, clusterCommandExecutor);
        }

        // Read after the rename. For example, current "/a/b" with payload path "/x/c" becomes
        // "/a/c" here.
        String effectivePath = ozoneLocation.getPath();

        applyModifyAttributes(payloadEntity, ozoneLocation, effectivePath, ozoneBucket, ozoneVolume, ozoneClient,
                clusterCommandExecutor);

        // Only this event gets a completion time; other events on the location keep theirs.
        changeEvent.setCompletedAt(LocalDateTime.now());
        ozoneLocation.setLocationStatus(FSLocationStatus.SCANNED);
        // Sends the whole location, including the new path and any merged ACL fields, to the
        // master.
        ozoneLocationMasterClient.updateOzoneLocations(List.of(ozoneLocation));

        clusterCommandExecutor.updateClusterCommand("Folder '%s' in volume '%s' bucket '%s' updated successfully.%n"
                .formatted(effectivePath, ozoneVolume.getName(), ozoneBucket.getName()),
                ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
    }

    /**
     * Merges payload fields over the stored ones; a null payload field keeps the stored value.
     * Example: payload user "u2" with group and permission null, stored "u1", "g1", "p" gives ACLs
     * built from ("p", "u2", "g1"). An IOException becomes a warning, and the location fields are
     * then left unchanged.
     */
    private void applyModifyAttributes(OzoneLocation payloadEntity, OzoneLocation ozoneLocation, String effectivePath,
                                       OzoneBucket ozoneBucket, OzoneVolume ozoneVolume, OzoneClient ozoneClient,
                                       ClusterCommandExecutor clusterCommandExecutor) {
        String payloadUser = payloadEntity.getUserName();
        String payloadGroup = payloadEntity.getGroupName();
        String payloadPerm = payloadEntity.getPermission();

        // All three null means no ACL call at all, so no remote request is made.
        if (payloadUser == null && payloadGroup == null && payloadPerm == null) {
            return;
        }

        String effectiveUser = payloadUser != null ? payloadUser : ozoneLocation.getUserName();
        String effectiveGroup = payloadGroup != null ? payloadGroup : ozoneLocation.getGroupName();
        String effectivePerm = payloadPerm != null ? payloadPerm : ozoneLocation.getPermission();

        // Ozone key names are relative to the bucket, so one leading slash is removed: "/a/b"
        // becomes "a/b".
        String effectivePathNoSlash = effectivePath.startsWith("/") ? effectivePath.substring(1) : effectivePath;

        try {
            List<OzoneAcl> acls = OzoneAgentUtils.toOzoneAcls(effectivePerm, effectiveUser, effectiveGroup);
            OzoneObj ozoneObj = OzoneObjInfo.Builder.newBuilder()
                    .setResType(OzoneObj.ResourceType.KEY)
                    .setStoreType(OzoneObj.StoreType.OZONE)
                    .setVolumeName(ozoneVolume.getName())
                    .setBucketName(ozoneBucket.getName())
                    .setKeyName(effectivePathNoSlash)
                    .build();
            ozoneClient.getObjectStore().setAcl(ozoneObj, acls);
            // The entity fields change only after setAcl succeeded, so the saved record matches
            // what the cluster accepted.
            ozoneLocation.setUserName(effectiveUser);
            ozoneLocation.setGroupName(effectiveGroup);
            ozoneLocation.setPermission(effectivePerm);
            log.info("Applied ACL changes to Ozone folder '{}' in volume '{}' bucket '{}': user='{}', group='{}', permission='{}'",
                    effectivePathNoSlash, ozoneVolume.getName(), ozoneBucket.getName(), effectiveUser, effectiveGroup, effectivePerm);
        } catch (IOException e) {
            log.warn("Failed to apply ACL changes to Ozone folder '{}' in volume '{}' bucket '{}': {}",
                    effectivePathNoSlash, ozoneVolume.getName(), ozoneBucket.getName(), e.getMessage());
            // Reported with state SUB_COMMAND_COMPLETED and warning text rather than as a failure,
            // so the modify continues.
            clusterCommandExecutor.updateClusterCommand("Warning: folder '%s' in volume '%s' bucket '%s' ACL could not be updated: %s%n"
                    .formatted(effectivePathNoSlash, ozoneVolume.getName(), ozoneBucket.getName(), e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
        }
    }

    /**
     * Deletes recursively using the path without its leading slash. A not-found RemoteException is
     * tolerated. Any other RemoteException propagates before the master record is removed, so the
     * record survives a real delete failure.
     */
    private void processDeleteAction(OzoneLocation ozoneLocation, OzoneBucket ozoneBucket, ClusterCommandExecutor clusterCommandExecutor) throws IOException {
        String path = ozoneLocation.getPath();
        try {
            ozoneBucket.deleteDirectory(StringUtils.removeStart(path, "/"), true);

        } catch (RemoteException e) {
            // Only not-found is swallowed; any other remote error is rethrown and ends the batch.
            if (!OzoneUtils.isNotFoundError(e)) {
                throw e;
            }
            log.warn("Folder '{}' in volume '{}' bucket '{}' not found in Ozone when trying to delete. " +
                            "It might have been already deleted. Proceeding to remove it from CMA database. Original error: {}",
                    path, ozoneBucket.getVolumeName(), ozoneBucket.getName(), e.getMessage());
        }

        // Delete the metadata from CMA database whether the record existed in Ozone or not
        ozoneLocationMasterClient.deleteOzoneLocation(ozoneLocation.getId());

        clusterCommandExecutor.updateClusterCommand("Folder '%s' in volume '%s' bucket '%s'  deleted successfully.%n"
                .formatted(path, ozoneBucket.getVolumeName(), ozoneBucket.getName()),
                ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
    }


    /**
     * The stored path must start with "/", because substring(1) always drops the first character:
     * "/a/b" becomes "a/b". Creation is skipped if the path was already created in this batch or
     * its own key exists. The folder is always read back and saved, and the method returns true
     * only when it created the directory in this call.
     */
    public boolean createAndSaveOzoneFolder(OzoneBucket ozoneBucket, OzoneLocation ozoneLocation,
                                            OzoneVolume ozoneVolume, OzoneClient ozoneClient,
                                            Set<String> createdPaths, ClusterCommandExecutor clusterCommandExecutor) throws IOException {

        String pathNoRootSlash = ozoneLocation.getPath().substring(1);
        Long bucketNamespaceId = ozoneLocation.getBucketNamespaceId();
        boolean isCreated = false;

        AtomicReference<OzoneLocation> newOzoneLocation = new AtomicReference<>();

        try {
            // The in-batch set is checked first, so a path created earlier in the batch never
            // triggers the remote lookup.
            if (!createdPaths.contains(ozoneLocation.getPath()) && !pathExists(ozoneBucket, pathNoRootSlash)) {

                ozoneBucket.createDirectory(pathNoRootSlash);
                isCreated = true;

                // Ownership and permissions are applied only to a directory created in this call,
                // never to one that already existed.
                applyDirectoryAttributes(ozoneLocation, ozoneBucket, ozoneVolume, ozoneClient, clusterCommandExecutor);
            }


            // The parent is everything before the last slash. For example, "a/b/c" gives "a/b",
            // and "a" gives "" for the bucket root.
            String parentNoRootSlash = pathNoRootSlash.contains("/")
                    ? pathNoRootSlash.substring(0, pathNoRootSlash.lastIndexOf('/'))
                    : "";

            // For FILE_SYSTEM_OPTIMIZED buckets it lists the parent starting at the folder's path
            // and takes at most one entry. That entry is mapped using the stored location's parent
            // id.
            if (ozoneBucket.getBucketLayout() == BucketLayout.FILE_SYSTEM_OPTIMIZED) {
                List<OzoneFileStatus> fileStatuses = ozoneBucket.listStatus(parentNoRootSlash, false,
                        pathNoRootSlash, 1);
                fileStatuses.stream().limit(1).forEach(ozoneFileStatus ->
                        newOzoneLocation.set(OzoneScannerMapper.toOzoneLocation(ozoneFileStatus, bucketNamespaceId, ozoneLocation.getParentId())));
            } else {
                // Other layouts save the folder's own key.
                findOwnKey(ozoneBucket, pathNoRootSlash).ifPresent(ozoneKey ->
                        newOzoneLocation.set(OzoneScannerMapper.toOzoneLocation(ozoneKey, bucketNamespaceId)));
            }

            OzoneLocation updated = newOzoneLocation.updateAndGet(newLocation -> {
                // Copies the stored id onto the freshly mapped entity so the saved record carries
                // the same id.
                newLocation.setId(ozoneLocation.getId());

                List<OzoneLocationChangeEvent> events = ozoneLocation.getOzoneLocationChangeEvents();
                if (events != null) {
                    // Each CREATE event gets its own now() timestamp. Events of other types are
                    // carried over unchanged.
                    events.stream()
                            .filter(event -> event.getActionType() == FSActionType.CREATE)
                            .forEach(changeEvent -> changeEvent.setCompletedAt(LocalDateTime.now()));

                    newLocation.setOzoneLocationChangeEvents(events);
                }
                return newLocation;
            });

            ozoneLocationProvider.updateOzoneLocations(List.of(updated));

            log.info("Successfully created and saved Ozone folder '{}' in volume '{}' bucket '{}'",
                    pathNoRootSlash, ozoneVolume.getName(), ozoneBucket.getName());

            return isCreated;

        } catch (IOException e) {
            log.error("Failed to create Ozone folder '{}' in volume '{}' bucket '{}': {}",
                    pathNoRootSlash, ozoneVolume.getName(), ozoneBucket.getName(), e.getMessage());
            clusterCommandExecutor.updateClusterCommand("Create folder '%s' in volume '%s' bucket '%s' failed: %s%n"
                    .formatted(pathNoRootSlash, ozoneVolume.getName(), ozoneBucket.getName(), e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_FAILED);
            throw e;
        }
    }

    /**
     * Does nothing when both user and group are blank; a permission alone is not applied. An
     * IOException becomes a warning, because the directory already exists by then.
     */
    private void applyDirectoryAttributes(OzoneLocation ozoneLocation, OzoneBucket ozoneBucket, OzoneVolume ozoneVolume,
                                          OzoneClient ozoneClient, ClusterCommandExecutor clusterCommandExecutor) {
        String userName = ozoneLocation.getUserName();
        String groupName = ozoneLocation.getGroupName();
        String permission = ozoneLocation.getPermission();

        if (StringUtils.isBlank(userName) && StringUtils.isBlank(groupName)) {
            return;
        }

        String pathNoRootSlash = ozoneLocation.getPath().substring(1);

        try {
            List<OzoneAcl> acls = OzoneAgentUtils.toOzoneAcls(permission, userName, groupName);
            // An empty ACL list skips the remote call.
            if (!acls.isEmpty()) {
                OzoneObj ozoneObj = OzoneObjInfo.Builder.newBuilder()
                        .setResType(OzoneObj.ResourceType.KEY)
                        .setStoreType(OzoneObj.StoreType.OZONE)
                        .setVolumeName(ozoneVolume.getName())
                        .setBucketName(ozoneBucket.getName())
                        .setKeyName(pathNoRootSlash)
                        .build();
                ozoneClient.getObjectStore().setAcl(ozoneObj, acls);
                log.info("Applied attributes to Ozone folder '{}' in volume '{}' bucket '{}': user='{}', group='{}', permission='{}'",
                        pathNoRootSlash, ozoneVolume.getName(), ozoneBucket.getName(), userName, groupName, permission);
            }
        } catch (IOException e) {
            log.warn("Failed to apply attributes to Ozone folder '{}' in volume '{}' bucket '{}': {}",
                    pathNoRootSlash, ozoneVolume.getName(), ozoneBucket.getName(), e.getMessage());
            clusterCommandExecutor.updateClusterCommand("Warning: folder '%s' in volume '%s' bucket '%s' created but attributes could not be applied: %s%n"
                    .formatted(pathNoRootSlash, ozoneVolume.getName(), ozoneBucket.getName(), e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
        }
    }

    /**
     * Wraps findOwnKey so that a KEY_NOT_FOUND OMException reads as "absent" instead of aborting
     * the create.
     */
    private boolean pathExists(OzoneBucket ozoneBucket, String pathNoRootSlash) throws IOException {
        try {
            // Only the folder's own key counts as existing. KEY_NOT_FOUND is treated as absent, and
            // every other error is rethrown.
            return findOwnKey(ozoneBucket, pathNoRootSlash).isPresent();
        } catch (IOException e) {
            if (e instanceof OMException omException &&
                    omException.getResult() == OMException.ResultCodes.KEY_NOT_FOUND) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Lists the keys under the prefix until the folder's own key, with or without a trailing
     * slash, is found; a sibling whose name only starts with the path is passed over.
     */
    private static Optional<OzoneKey> findOwnKey(OzoneBucket ozoneBucket, String pathNoRootSlash) throws IOException {
        // listKeys returns every key starting with the prefix, including descendants. When the
        // folder has no key of its own, the loop can walk all of them.
        var keys = ozoneBucket.listKeys(pathNoRootSlash);
        while (keys.hasNext()) {
            OzoneKey ozoneKey = keys.next();
            // Removes one trailing slash before comparing. For path "a/b", the keys "a/b/" and
            // "a/b" match, but "a/bc" does not.
            if (StringUtils.removeEnd(ozoneKey.getName(), "/").equals(pathNoRootSlash)) {
                return Optional.of(ozoneKey);
            }
        }
        return Optional.empty();
    }

    /**
     * Renames an existing Ozone folder to the last name of the path in the change event's payload.
     *
     * @param ozoneBucket          the Ozone bucket containing the folder
     * @param ozoneLocation        the location entity representing the folder
     * @param changeEvent          the change event containing the update details
     * @param clusterCommandExecutor the executor for reporting progress
     * @return {@code true} if the folder was renamed, {@code false} if the payload has no path
     * @throws IOException         if the operation fails due to an Ozone-related error
     * @throws ValidationException if the change event is missing the payload entity or the new name is blank
     */
    public boolean updateOzoneLocation(OzoneBucket ozoneBucket, OzoneLocation ozoneLocation,
                                       OzoneLocationChangeEvent changeEvent, ClusterCommandExecutor clusterCommandExecutor) throws IOException {

        // Only the last name of the payload path is used, so the folder stays under its current
        // parent. For example, current "/a/b" with payload "/x/y/c" becomes "/a/c".
        String currentPath = ozoneLocation.getPath();
        OzoneLocation locationPayload = Optional.ofNullable(changeEvent.getPayloadEntity())
                .orElseThrow(() -> new ValidationException("Missing payload entity in change event for location '%s'".formatted(currentPath)));

        String payloadPath = locationPayload.getPath();

        if (payloadPath == null) {
            return false;
        }

        String newName = FileUtils.lastName(payloadPath);
        // A blank last name is rejected before any remote call is made.
        if (StringUtils.isBlank(newName)) {
            throw new ValidationException("Cannot rename folder '%s': payload does not contain a valid new name".formatted(currentPath));
        }

        try {

            String newPath = constructNewPath(currentPath, newName);
            // Both paths are passed to renameKey without their leading slash, because Ozone key
            // names are relative to the bucket.
            ozoneBucket.renameKey(StringUtils.removeStart(currentPath, "/"), StringUtils.removeStart(newPath, "/"));
            // The entity's path is updated only after the rename succeeded, so a failed rename
            // leaves the stored path unchanged.
            ozoneLocation.setPath(newPath);
            log.info("Successfully renamed Ozone folder '{}' to '{}' in volume '{}' bucket '{}'",
                    currentPath, newPath, ozoneBucket.getVolumeName(), ozoneBucket.getName());
            return true;
        } catch (IOException e) {
            log.error("Failed to rename Ozone folder '{}' in volume '{}' bucket '{}': {}",
                    currentPath, ozoneBucket.getVolumeName(), ozoneBucket.getName(), e.getMessage());
            // Reported as SUB_COMMAND_FAILED and then rethrown, so processModifyAction stops
            // before its ACL and save steps.
            clusterCommandExecutor.updateClusterCommand("Rename folder '%s' in volume '%s' bucket '%s' failed: %s%n"
                    .formatted(currentPath, ozoneBucket.getVolumeName(), ozoneBucket.getName(), e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_FAILED);
            throw e;
        }
    }

    /**
     * Constructs a new path by replacing the last component of the current path with a new name.
     * Preserves the parent directory structure.
     *
     * @param currentPath the current folder path (may include trailing slash)
     * @param newName     the new folder name
     * @return the new path with the updated name
     */
    private String constructNewPath(String currentPath, String newName) {
        // A null or empty current path returns the new name unchanged.
        if (currentPath == null || currentPath.isEmpty()) {
            return newName;
        }

        // Drops one trailing slash, so the last component is found. For example, "/a/b/" becomes
        // "/a/b" and yields "/a/c" for the name "c"; the result has no trailing slash.
        String normalizedPath = currentPath.endsWith("/")
                ? currentPath.substring(0, currentPath.length() - 1)
                : currentPath;

        int lastSlashIndex = normalizedPath.lastIndexOf('/');
        // A path with no slash, such as "b", is replaced entirely by the new name.
        if (lastSlashIndex == -1) {
            return newName;
        }

        // Keeps everything up to and including the last slash. For example, "/b" with "c" gives
        // "/c".
        return normalizedPath.substring(0, lastSlashIndex + 1) + newName;
    }

}
