/*
 * Applies pending create, modify and delete events for Ozone volumes on a managed cluster and
 * keeps the CMA records in step. cudVolume logs in with the cluster's Hadoop auth config and opens
 * one Ozone RPC client. It then walks every volume and each of its change events in list order,
 * dispatching each event to the create, modify or delete step. Each step changes Ozone first, then
 * sends the resulting volume state to the master, and reports per-volume progress or failure
 * through the cluster command executor. Create fills missing quotas, admin and owner from
 * configured defaults and, last, from the agent's own user.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.hdds.client.OzoneQuota;
import org.apache.hadoop.ipc.RemoteException;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.client.OzoneVolume;
import org.apache.hadoop.ozone.client.VolumeArgs;
import org.apache.hadoop.ozone.om.exceptions.OMException;
import org.apache.hadoop.security.UserGroupInformation;
import org.springframework.stereotype.Service;

@Slf4j
@AllArgsConstructor
@Service
public class VolumeNamespaceAgentService {

  private final OzoneScannerService ozoneScannerService;
  /**
   * Receives the re-read volume after a CREATE, with that volume's CREATE events marked completed.
   */
  private final VolumeNamespaceProvider volumeNamespaceProvider;
  /**
   * Sends MODIFY results to the master and removes deleted volumes from it.
   */
  private final VolumeNamespaceMasterClient volumeNamespaceMasterClient;
  /**
   * Supplies the default quotas, admin and owner used when a volume to create leaves them unset.
   */
  private final VolumeNamespaceFsProperties volumeNamespaceFsProperties;

  /**
   * Applies pending create, modify, and delete Ozone volume change events.
   * <p>
   * Raises a {@link CommandExecutionException} if applying the events fails.
   *
   * @param volumeNamespaces a list of volumes with the change events to apply
   *
   * @param managedClusterId identifier of the cluster where the Ozone cluster is hosted
   *
   * @param clusterCommandExecutor Used for communicating the progress to the CMA master
   */
  public void cudVolume(final List<VolumeNamespace> volumeNamespaces, final ManagedClusterPK managedClusterId,
      final ClusterCommandExecutor clusterCommandExecutor) throws CommandExecutionException {
    // The client is opened inside the login action and closed by try-with-resources once all
    // events are applied. An exception from any event stops the remaining ones and lands in the
    // catch blocks below.
    try {
      final var hadoopAuthConfig = ozoneScannerService.createHadoopConfig(managedClusterId);
      ozoneScannerService.loginAndDoAs(hadoopAuthConfig, () -> {
        try (final var ozoneClient = OzoneClientFactory.getRpcClient(ozoneScannerService.getOzoneConfigInstance(hadoopAuthConfig))) {
          return applyOzoneVolumesEvents(volumeNamespaces, ozoneClient, hadoopAuthConfig, clusterCommandExecutor);
        }
      });
    } catch (final InterruptedException e) {
      // An interruption marks the command CANCELED instead of failing it, and the interrupt flag
      // is restored so callers further up can still see it.
      clusterCommandExecutor.updateClusterCommand("Command is interrupted\n",
          ClusterCommandExecutionState.CANCELED);
      Thread.currentThread().interrupt();
    } catch (final Exception e) {
      // Every other exception, whatever the action, is wrapped in a CommandExecutionException
      // carrying the original message and cause.
      throw new CommandExecutionException("Failed to create volume: %s%n".formatted(e.getMessage()), e);
    }
  }

  /**
   * Events run volume by volume in list order. For one volume holding CREATE then MODIFY, the
   * volume is created and saved before its modify payload is applied. The returned empty list only
   * gives the login action a value, and cudVolume ignores it. An action type outside the three
   * handled ones throws UnsupportedOperationException, which stops the rest.
   */
  private List<Object> applyOzoneVolumesEvents(final List<VolumeNamespace> volumeNamespaces,
      final OzoneClient ozoneClient, final HadoopAuthConfig hadoopAuthConfig,
      final ClusterCommandExecutor clusterCommandExecutor) throws IOException {
    for (final VolumeNamespace volumeNamespace : volumeNamespaces) {
      for (final VolumeNamespaceChangeEvent changeEvent : volumeNamespace.getVolumeNamespaceChangeEvents()) {
        switch (changeEvent.getActionType()) {
          // Create takes the whole volume, not the event. createAndSaveOzoneVolume marks all
          // CREATE events of the volume completed, and a second CREATE finds the volume present
          // and sends no success message.
          case CREATE:
            processCreateAction(volumeNamespace, ozoneClient, hadoopAuthConfig.getManagedClusterId(),
                clusterCommandExecutor);
            break;
          case MODIFY:
            processModifyAction(volumeNamespace, ozoneClient, changeEvent, clusterCommandExecutor);
            break;
          case DELETE:
            processDeleteAction(volumeNamespace, ozoneClient, clusterCommandExecutor);
            break;
          default:
            throw new UnsupportedOperationException("Unsupported volume action type: "
                + changeEvent.getActionType());
        }
      }
    }
    return List.of();
  }

  /**
   * A success message is sent only when a new volume was made. Failures are reported inside
   * createAndSaveOzoneVolume, and an existing volume produces no message although its record is
   * still refreshed.
   */
  private void processCreateAction(final VolumeNamespace volumeNamespace, final OzoneClient ozoneClient,
      final ManagedClusterPK managedClusterId, final ClusterCommandExecutor clusterCommandExecutor) {
    final var volumeName = volumeNamespace.getName();
    final var isCreated = createAndSaveOzoneVolume(ozoneClient, volumeNamespace, managedClusterId,
        clusterCommandExecutor);
    if (isCreated) {
      clusterCommandExecutor.updateClusterCommand("Volume '%s' created successfully.%n".formatted(volumeName),
          ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
    }
  }

  /**
   * Reading the volume throws IOException when it is missing or unreachable. That exception is not
   * caught here, so it aborts all remaining events through cudVolume.
   */
  void processModifyAction(final VolumeNamespace volumeNamespace, final OzoneClient ozoneClient,
      final VolumeNamespaceChangeEvent changeEvent, final ClusterCommandExecutor clusterCommandExecutor)
      throws IOException {
    final var ozoneVolume = ozoneClient.getObjectStore().getVolume(volumeNamespace.getName());
    final var isUpdated = updateOzoneVolume(ozoneVolume, volumeNamespace, changeEvent, clusterCommandExecutor);
    // Only after Ozone accepted the change is the event stamped completed, the volume marked
    // SCANNED, and this single volume sent to the master. On failure updateOzoneVolume has already
    // reported it, and the master record is left unchanged.
    if (isUpdated) {
      changeEvent.setCompletedAt(LocalDateTime.now());
      volumeNamespace.setLocationStatus(FSLocationStatus.SCANNED);
      volumeNamespaceMasterClient.updateVolumeNamespaces(List.of(volumeNamespace));
      clusterCommandExecutor.updateClusterCommand("Volume '%s' updated successfully.%n".formatted(volumeNamespace.getName()),
          ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
    }
  }

  private void processDeleteAction(final VolumeNamespace volumeNamespace, final OzoneClient ozoneClient,
      final ClusterCommandExecutor clusterCommandExecutor) throws IOException {
    // An OMException is tolerated only with result VOLUME_NOT_FOUND, and a RemoteException only
    // when OzoneUtils.isNotFoundError says so. Any other failure is rethrown and aborts the
    // remaining events.
    try {
      ozoneClient.getObjectStore().deleteVolume(volumeNamespace.getName());
    } catch (final RemoteException | OMException e) {
      // If the volume is not found, we can ignore it and assume it has been deleted.
      if (e instanceof OMException omException ? omException.getResult() != OMException.ResultCodes.VOLUME_NOT_FOUND
          : !OzoneUtils.isNotFoundError(e)) {
        throw e;
      }
      log.warn("Volume '{}' not found in Ozone when trying to delete. It might have been already deleted. "
              + "Proceeding to remove it from CMA database. Original error: {}",
          volumeNamespace.getName(), e.getMessage());
    }

    // Reached after a real delete or a tolerated not-found, so the master record is removed by id
    // in both cases.
    volumeNamespaceMasterClient.deleteVolumeNamespace(volumeNamespace.getId());
    clusterCommandExecutor.updateClusterCommand("Volume '%s' deleted successfully.%n".formatted(volumeNamespace.getName()),
        ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
  }

  /**
   * Creates an Ozone volume in Apache Ozone and updates it in the CMA master.
   * <p>
   * If the volume already exists, it is fetched instead.
   *
   * @param ozoneClient Ozone client for volume operations
   * @param volumeNamespace Volume namespace containing name and quota information
   * @param managedClusterId Identifier of the CMA cluster
   * @param clusterCommandExecutor The command executor for reporting failures
   * @return {@code true} if created; {@code false} if it already existed or the operation failed
   */
  public boolean createAndSaveOzoneVolume(final OzoneClient ozoneClient, final VolumeNamespace volumeNamespace,
      final ManagedClusterPK managedClusterId, final ClusterCommandExecutor clusterCommandExecutor) {

    // Stays false when the volume already existed. It is set right after createVolume, so an
    // IOException in the later read-back or master update reports SUB_COMMAND_FAILED yet still
    // returns true.
    boolean isCreated = false;
    final var volumeName = volumeNamespace.getName();
    try {
      // Checked first so an existing volume is not recreated; its current Ozone state is still
      // read and saved below.
      final var volumeExists = volumeExists(ozoneClient, volumeName);

      if (!volumeExists) {
        // Quota falls back from the volume's value to the configured default, then to -1. For
        // example, a null nsQuota with a default of 1000 gives 1000, and both null gives -1.
        final var nsQuota = volumeNamespace.getNsQuota() != null ? volumeNamespace.getNsQuota()
            : Optional.ofNullable(volumeNamespaceFsProperties.defaultNsQuota()).orElse(-1L);

        final var dsQuota = volumeNamespace.getDsQuota() != null ? volumeNamespace.getDsQuota()
            : Optional.ofNullable(volumeNamespaceFsProperties.defaultDsQuota()).orElse(-1L);

        // Resolved once and used as the last fallback for both admin and owner.
        final var currentUser = currentAgentUser();

        // firstNonBlank takes the first value that is neither null nor blank, so an empty admin on
        // the volume falls through to the default, then to the current user.
        final var admin = StringUtils.firstNonBlank(
            volumeNamespace.getAdmin(),
            volumeNamespaceFsProperties.defaultAdmin(),
            currentUser);

        final var owner = StringUtils.firstNonBlank(
            volumeNamespace.getOwner(),
            volumeNamespaceFsProperties.defaultOwner(),
            currentUser);

        // Tag metadata is parsed with the bucket mapper and added as key-value pairs only when at
        // least one pair was found.
        final Map<String, String> metadata = BucketNamespaceMapper.parseTagsMetadata(volumeNamespace.getTagsMetadata());

        final var volumeArgsBuilder = VolumeArgs.newBuilder()
            .setQuotaInBytes(dsQuota)
            .setQuotaInNamespace(nsQuota)
            .setAdmin(admin)
            .setOwner(owner);
        if (!metadata.isEmpty()) {
          metadata.forEach(volumeArgsBuilder::addMetadata);
        }
        ozoneClient.getObjectStore().createVolume(volumeName, volumeArgsBuilder.build());
        isCreated = true;
      }

      // The volume is read back from Ozone so the saved record reflects what Ozone holds, with the
      // OM service ids from the client configuration passed to the mapper.
      final var newVolumeNamespace = VolumeNamespaceMapper.toVolumeNamespace(
          ozoneClient.getObjectStore().getVolume(volumeName), null,
          ozoneClient.getConfiguration().get("ozone.om.service.ids")
      );
      // Keeping the incoming id makes the master update the existing record rather than treat it
      // as new.
      newVolumeNamespace.setId(volumeNamespace.getId());
      newVolumeNamespace.setLocationStatus(FSLocationStatus.SCANNED);
      final var volumeEvents = volumeNamespace.getVolumeNamespaceChangeEvents();
      // Only CREATE events get a completion time; MODIFY and DELETE events in the same list stay
      // pending for their own handlers.
      if (volumeEvents != null) {
        volumeEvents
            .stream()
            .filter(event -> event.getActionType() == FSActionType.CREATE)
            .forEach(changeEvent -> changeEvent.setCompletedAt(LocalDateTime.now()));
        newVolumeNamespace.setVolumeNamespaceChangeEvents(volumeEvents);
      }
      volumeNamespaceProvider.updateVolumeNamespaces(List.of(newVolumeNamespace));
    } catch (final IOException e) {
      // Any IOException in this block is reported as a failed sub-command and not rethrown, so the
      // other events still run.
      clusterCommandExecutor.updateClusterCommand("Create '%s' volume failed: %s%n".formatted(volumeName, e.getMessage()),
          ClusterCommandExecutionState.SUB_COMMAND_FAILED);
    }

    return isCreated;
  }

  /**
   * Checks if a volume exists in Ozone.
   */
  private boolean volumeExists(final OzoneClient ozoneClient, final String volumeName)
      throws IOException {
    // Existence is probed by fetching the volume. Success means true, an OMException with
    // VOLUME_NOT_FOUND means false, and any other IOException is rethrown to the caller's failure
    // handling.
    try {
      ozoneClient.getObjectStore().getVolume(volumeName);
      return true;
    } catch (final IOException e) {
      if (e instanceof final OMException omException
          && omException.getResult() == OMException.ResultCodes.VOLUME_NOT_FOUND) {
        return false;
      }
      throw e;
    }
  }

  /**
   * Updates a volume in the Ozone cluster.
   *
   * @param ozoneVolume The volume to update.
   * @param volumeNamespace The volume namespace containing the new values.
   * @param changeEvent The change event containing the payload to apply.
   * @param clusterCommandExecutor The command executor for updating command status.
   * @return true if the update was successful and the MC should be informed.
   */
  public boolean updateOzoneVolume(final OzoneVolume ozoneVolume, final VolumeNamespace volumeNamespace,
      final VolumeNamespaceChangeEvent changeEvent, final ClusterCommandExecutor clusterCommandExecutor) {
    // Each field is changed only when the payload sets it; a null owner or quota leaves the
    // current value alone.
    boolean isUpdated = false;
    try {
      // A null payload raises ValidationException instead of skipping the event.
      final var payload = Optional.ofNullable(changeEvent.getPayloadEntity())
          .orElseThrow(() -> new ValidationException(
              "Missing payload entity in change event for volume '%s'".formatted(volumeNamespace.getName())));
      // The owner is changed in Ozone before any quota change. If the quota call then fails, the
      // new owner stays applied while the method returns false.
      if (payload.getOwner() != null) {
        ozoneVolume.setOwner(payload.getOwner());
        volumeNamespace.setOwner(payload.getOwner());
      }

      final var nsQuotaChanged = payload.getNsQuota() != null;
      final var dsQuotaChanged = payload.getDsQuota() != null;
      if (nsQuotaChanged || dsQuotaChanged) {
        // setQuota needs both limits, so the one not in the payload is taken from the volume. For
        // example, payload nsQuota 500 with dsQuota null and current quotaInBytes 2048 calls
        // setQuota with 2048 bytes and 500 namespace, and only nsQuota is copied onto the
        // namespace.
        final long newNsQuota = nsQuotaChanged ? payload.getNsQuota() : ozoneVolume.getQuotaInNamespace();
        final long newDsQuota = dsQuotaChanged ? payload.getDsQuota() : ozoneVolume.getQuotaInBytes();

        ozoneVolume.setQuota(OzoneQuota.getOzoneQuota(newDsQuota, newNsQuota));
        if (nsQuotaChanged) {
          volumeNamespace.setNsQuota(newNsQuota);
        }
        if (dsQuotaChanged) {
          volumeNamespace.setDsQuota(newDsQuota);
        }
      }

      // Reached only if every requested change succeeded; an IOException skips it and is reported
      // as SUB_COMMAND_FAILED.
      log.info("Successfully updated Ozone volume '{}'", ozoneVolume.getName());
      isUpdated = true;
    } catch (final IOException e) {
      clusterCommandExecutor.updateClusterCommand("Update volume '%s' failed: %s%n".formatted(ozoneVolume.getName(), e.getMessage()),
          ClusterCommandExecutionState.SUB_COMMAND_FAILED);
    }
    return isUpdated;
  }

  /**
   * Uses the short name of the current Hadoop user, and falls back to the JVM's user.name property
   * when that lookup throws IOException.
   */
  private static String currentAgentUser() {
    try {
      return UserGroupInformation.getCurrentUser().getShortUserName();
    } catch (final IOException e) {
      return System.getProperty("user.name");
    }
  }

}
