/*
 * Helpers for Replication Manager work that classify RM policy views (Ozone target, bootstrap
 * versus incremental, source and target storage protocols), build BasicAuthRestServer clients for
 * the RM API, turn cluster job results into log text, and create or rename snapshot names. Most
 * members are static. The client-building methods are instance methods. The public
 * createRmApiRestServer resolves which cluster role hosts Replication Manager and caches that role
 * on the Transition. It then picks a cloud server, a cluster's REPLICATION_MANAGER endpoint or the
 * standalone RM app credential. Snapshot names from generateBaseSnapshotName end in the same
 * "-new" or "-old" suffixes that snapshotNameToNewSuffix converts between.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointService;
import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.replicationmanager.HdfsRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;

import jakarta.validation.constraints.NotNull;

import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
@NoArgsConstructor
public class ReplicationManagerUtils {

    /**
     * Marks the current snapshot of a pair; snapshotNameToNewSuffix produces names ending with it.
     */
    public static final String RECENT_SNAPSHOT_SUFFIX = "-new";
    public static final String DIFF_SOURCE_BASE_SNAPSHOT_SUFFIX = "-old";

    /**
     * Filled by generateBaseSnapshotName as source location id, target location id, UTC timestamp
     * and "new" or "old", so the result always ends with one of the two suffix constants.
     */
    private static final String SNAPSHOT_NAME_PATTERN = "CMA-%s-%s-%s-%s";

    public static boolean isReplicationToOzone(RMPolicyView policyRequest) {
        return OzoneUtils.isOzoneUrl(policyRequest.getTargetPath());
    }

    /**
     * True when either snapshot name is set but the view is not a bootstrap. For example, base "a"
     * with current "b" is incremental, while base null with current "b" is a bootstrap and returns
     * false.
     */
    public static boolean isIncrementalSourceReplication(RMPolicyView policyView) {
        return policyView != null &&
                (policyView.getSourceBaseSnapshotName() != null || policyView.getSourceCurrentSnapshotName() != null) &&
                !isBootstrapMigration(policyView);
    }

    /**
     * A bootstrap has a current snapshot but no base snapshot to diff against. A null view is
     * never a bootstrap.
     */
    public static boolean isBootstrapMigration(RMPolicyView policyView) {
        return policyView != null &&
                StringUtils.isNotBlank(policyView.getSourceCurrentSnapshotName()) &&
                StringUtils.isBlank(policyView.getSourceBaseSnapshotName());
    }


    /**
     * Resolves the RM origin only when the transition has none cached, and stores it on the
     * transition for later calls. If building the client fails with ApiException, the cached
     * origin is cleared so the next call resolves it again instead of reusing a role that produced
     * an error.
     */
    public BasicAuthRestServer createRmApiRestServer(ClusterLocationType replicationLocationType, Transition transition, Credential rmAppCredential) throws ApiException {
        ManagedCluster sourceCluster = transition.getSource();
        ManagedCluster targetCluster = transition.getTarget();
        ClusterRoleType replicationmanagerOrigin = transition.getReplicationmanagerOrigin();

        if (replicationmanagerOrigin == null) {
            replicationmanagerOrigin = ReplicationManagerClient.getReplicationManagerOrigin(sourceCluster, targetCluster, rmAppCredential);
            transition.setReplicationmanagerOrigin(replicationmanagerOrigin);
        }
        try {
            return createRmApiRestServer(replicationLocationType, replicationmanagerOrigin, transition, rmAppCredential);
        } catch (ApiException e) {
            transition.setReplicationmanagerOrigin(null);
            throw e;
        }
    }

    /**
     * Used when only the standalone RM app credential is needed. A missing credential becomes a
     * user-facing CommandExecutionException rather than the null that the private credential
     * builder would return.
     */
    public BasicAuthRestServer rmApiRestServerFromCredential(Credential rmAppCredential) throws CommandExecutionException {
        if (rmAppCredential == null) {
            throw new CommandExecutionException("No RM App credential found. Please set it on the Settings tab on the Master.");
        } else {
            return buildOnpremRmApiRestServer(rmAppCredential);
        }

    }

    /**
     * Chooses the client by location and origin. Cloud replication uses the factory on the source
     * or target server, while on-prem uses the cluster's REPLICATION_MANAGER endpoint or the RM
     * app credential.
     */
    private BasicAuthRestServer createRmApiRestServer(ClusterLocationType replicationLocationType,
                                                      ClusterRoleType replicationmanagerOrigin, Transition transition, Credential rmAppCredential) throws ApiException {

        BasicAuthRestServer authRestServer = switch (replicationLocationType) {
            case CLOUD -> switch (replicationmanagerOrigin) {
                case SOURCE -> BasicAuthRestServerFactory.create(transition.getSourceServer());
                case TARGET -> BasicAuthRestServerFactory.create(transition.getTargetServer());
                // The standalone RM app is only supported for on-prem replication.
                case RM_HOST -> throw new ApiException("RM app cannot migrate to Cloud.");
            };
            case ONPREM -> switch (replicationmanagerOrigin) {
                case SOURCE -> buildOnpremRmApiRestServer(transition.getSource());
                case TARGET -> buildOnpremRmApiRestServer(transition.getTarget());
                // This branch returns null when no credential was given, which the null check
                // below turns into an ApiException naming the transition and both cluster types.
                case RM_HOST -> buildOnpremRmApiRestServer(rmAppCredential);
            };
        };
        if (authRestServer == null) {
            throw new ApiException("No %s RM app found for transition %s, %s -> %s".formatted(replicationLocationType, transition.getId(),
                    transition.getSource().getClusterTypeId(),
                    transition.getTarget().getClusterTypeId()));
        }
        // Runs after a client was built: an on-prem RM app is rejected whenever either side of the
        // transition is a cloud cluster.
        if (replicationLocationType == ClusterLocationType.ONPREM &&
                (transition.getSource().getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD ||
                transition.getTarget().getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD)
            ) {
            throw new ApiException("Onprem RM App doesn't not support CDP Public Cloud replication");
        }

        return authRestServer;
    }

    /**
     * Uses the first REPLICATION_MANAGER endpoint of the cluster, authenticating with the cluster
     * server's username and password.
     */
    private BasicAuthRestServer buildOnpremRmApiRestServer(ManagedCluster cmManagedCluster) {
        Server cmServer = cmManagedCluster.getServer();
        String url = ClusterEndpointService.filterEndpointsByName(cmManagedCluster.getCluster(), ClusterEndpointType.REPLICATION_MANAGER.name()).stream()
                .findFirst().map(ClusterEndpoint::getEndpointValue).orElse(null);

        if (url != null && url.split(":").length == 3) {
            return BasicAuthRestServer.builder()
                    .username(cmServer.getUsername())
                    .password(cmServer.getPassword())
                    .protocol(url.split(":")[0])
                    .serverUrl(url)
                    .port(Integer.parseInt(url.split(":")[2]))
                    .build();
        }

        throw new ValidationException("REPLICATION_MANAGER cluster endpoint format (protocol://host:port) is wrong: %s. Please check it on the CMA Settings tab."
                .formatted(url)
        );
    }

    /**
     * The credential name holds the RM URL and is parsed like an endpoint: part 0 is the protocol
     * and part 2 the port, with access and secret keys as username and password.
     */
    private BasicAuthRestServer buildOnpremRmApiRestServer(Credential credential) {
        if (credential != null) {
            return BasicAuthRestServer.builder()
                    .username(credential.getAccessKey())
                    .password(credential.getSecretKey())
                    .protocol(credential.getName().split(":")[0])
                    .serverUrl(credential.getName())
                    .port(Integer.parseInt(credential.getName().split(":")[2]))
                    .build();
        }
        // Null signals "no RM app configured" to the caller's null check.
        return null;
    }


    /**
     * Only HDFS policy views carry a source filesystem path. Any other view type throws
     * ApiException, and a null view fails with NullPointerException when its class is read.
     */
    public static String getSourceFsPath(RMPolicyView policyView) {
        if (policyView instanceof HdfsRMPolicyView hdfsRMPolicyView){
            return hdfsRMPolicyView.getSourceHdfsPath();
        } else {
            throw new ApiException("Unsupported policy view type for to Ozone migration: " + policyView.getClass());
        }
    }

    /**
     * Replaces every "$" with "-" and every space with "_". For example "Prod Cluster$1" becomes
     * "Prod_Cluster-1".
     */
    @NotNull
    public static String getPeerCompliantName(ClassicCluster classicCluster) {
        return classicCluster.getName().replace("$", "-").replace(" ", "_");
    }

    /**
     * Builds one header line with job id, status name and result message, then one line per step.
     * Steps are joined with "\n" although each already ends with a line separator, so the steps
     * are separated by blank lines.
     */
    public static String clusterJobResultToLogMessage(ClusterJobResponse clusterJobResult) {
        StringBuilder sb = new StringBuilder();
        sb.append("%n> %s command has %s %s%n"
                .formatted(
                        clusterJobResult.getId(),
                        clusterJobResult.getStatus().name(),
                        clusterJobResult.getResultMessage())
        );
        // Jobs without steps produce only the header line.
        if (CollectionUtils.isNotEmpty(clusterJobResult.getSteps())) {
            sb.append(clusterJobResult.getSteps().stream()
                    .map(ReplicationManagerUtils::formatStepMessage)
                    .collect(Collectors.joining("\n"))
            );
        }

        return sb.toString();
    }

    /**
     * The error text is empty when the step's processes contain no exception line.
     */
    private static String formatStepMessage(ClusterJobResponse.Step step) {
        String errorMessage = extractStdErr(step.getProcesses());

        return "> - %s (%s) %s %s%n".formatted(
                step.getName(),
                step.getStatus(),
                step.getProgress(),
                errorMessage
        );
    }

    /**
     * Takes the first line of the processes' text that contains "Exception" and keeps it from that
     * word on. For example "java.io.IOException: boom" yields "Exception: boom".
     */
    private static String extractStdErr(Object processes) {
        if (processes == null) {
            return "";
        }

        return processes.toString().lines()
                .filter(line -> line.contains("Exception"))
                .findFirst()
                .map(line -> line.substring(line.indexOf("Exception")))
                .orElse("");


    }


    /**
     * Ozone targets map to O3FS, and any other non-null target path is treated as HDFS. A null
     * target path gives null.
     */
    public static StorageProtocolType getTargetStorageProtocolType(RMPolicyView rmPolicyView) {
        if (ReplicationManagerUtils.isReplicationToOzone(rmPolicyView)) {
            return StorageProtocolType.O3FS;
        } else if (rmPolicyView.getTargetPath() != null) {
            return StorageProtocolType.HDFS;
        } else {
            return null;
        }
    }

    /**
     * Only HDFS policy views have a known source protocol; every other view type gives null.
     */
    public static StorageProtocolType getSourceStorageProtocolType(RMPolicyView rmPolicyView) {
        if (rmPolicyView instanceof HdfsRMPolicyView) {
            return StorageProtocolType.HDFS;
        } else {
            return null;
        }
    }

    /**
     * Converts a base snapshot name into its current counterpart. For example "CMA-1-2-T-old"
     * becomes "CMA-1-2-T-new".
     */
    public static String snapshotNameToNewSuffix(String snapshotName) {
        // Only the last four characters are replaced, so earlier "-old" text inside the name is
        // kept.
        if (snapshotName.endsWith(DIFF_SOURCE_BASE_SNAPSHOT_SUFFIX)) {
            // correct case
            return snapshotName.substring(0, snapshotName.length() - DIFF_SOURCE_BASE_SNAPSHOT_SUFFIX.length()) + RECENT_SNAPSHOT_SUFFIX;
        } else if (!snapshotName.endsWith(RECENT_SNAPSHOT_SUFFIX)) {
            // Names with neither suffix cannot be paired and are rejected.
            throw new IllegalArgumentException(
                    "Snapshot name %s does not end with expected old suffix %s, cannot create current snapshot name"
                        .formatted(snapshotName, DIFF_SOURCE_BASE_SNAPSHOT_SUFFIX)
            );
        } else {
            // already correct, just keeping it like this.
            log.warn("Snapshot name {} already ends with old suffix {}", snapshotName, RECENT_SNAPSHOT_SUFFIX);
            // A name that already ends in "-new" is returned unchanged, with a warning logged.
            return snapshotName;
        }
    }

    /**
     * The timestamp is taken at call time, so two calls can differ only by it and by the final
     * "new" or "old". A null id is written as "null".
     */
    public static String generateBaseSnapshotName(Long sourceLocationId, Long targetLocationId, boolean isNew) {
        return SNAPSHOT_NAME_PATTERN.formatted(
                sourceLocationId,
                targetLocationId,
                DateUtils.getFormattedUtcNow(),
                isNew ? "new" : "old"
        );
    }

}
