/*
 * Builds the parameter set for one Ozone replication request from a policy view and a peer name.
 * create derives a single timestamped stage folder and places it under the policy user's tmp
 * directory, once as a plain path for the source and once prefixed with the target bucket URL for
 * the destination. It then fills in fixed sequence file names and computes the listing path, an
 * optional path mapping and a same-cluster flag from the policy. For bootstrap migrations, the
 * listing reads from the current snapshot directory rather than the live path.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.model;

import com.wellerix.migration.cma.master.commons.replicationmanager.HdfsRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;

import java.util.Map;

import lombok.Builder;

import org.apache.commons.lang3.StringUtils;

@Builder
public record OzoneReplicationRequestParams(RMPolicyView policyView,
                                            String peerName,
                                            String sourceStageFolder,
                                            String destinationStageFolder,
                                            String sequenceFileName,
                                            String renameDeleteFileName,
                                            String transformedFileName,
                                            String migrateFromFolderPath,
                                            Map<String, String> pathMappings,
                                            boolean isSourceAndTargetSame,
                                            boolean compatibleSnapshotHandling) {

  private static final String LISTING_SEQUENCE_FILENAME = "listing-original.seq";
  private static final String RENAME_DELETE_SEQUENCE_FILENAME = "rename-delete-original.seq";
  private static final String TRANSFORMED_SEQUENCE_FILENAME = "listing-transformed.seq";
  private static final String STAGE_FOLDER_PREFIX = "replication_";
  private static final String TEMP_FOLDER_TEMPLATE = "/user/%s/tmp/%s";

  /**
   * Creates the OzoneReplicationRequestParams with actual values
   */
  public static OzoneReplicationRequestParams create(RMPolicyView policyView, String peerName) {
    // The stage folder is computed once so both temp folders share the same timestamp; building it
    // separately for each could give the source and destination different names.
    var stageFolder = buildStageFolder(policyView);
    var targetBucketUrl = OzoneUtils.splitUrl(policyView.getTargetPath()).urlWithoutPath();
    var listingPath = getListingPath(policyView);

    return OzoneReplicationRequestParams
        .builder()
        .policyView(policyView)
        .peerName(peerName)
        .sourceStageFolder(buildTempFolder(policyView.getUserName(), stageFolder))
        .destinationStageFolder(targetBucketUrl +
            buildTempFolder(policyView.getUserName(), stageFolder))
        .sequenceFileName(LISTING_SEQUENCE_FILENAME)
        .transformedFileName(TRANSFORMED_SEQUENCE_FILENAME)
        .migrateFromFolderPath(listingPath)
        .pathMappings(buildPathMappings(policyView))
        .isSourceAndTargetSame(checkIfSourceAndTargetSame(policyView))
        .renameDeleteFileName(RENAME_DELETE_SEQUENCE_FILENAME)
        .compatibleSnapshotHandling(true)
        .build();
  }

  private static Map<String, String> buildPathMappings(RMPolicyView policyView) {
    // A mapping is produced only for a bootstrap HDFS policy whose source path is the
    // snapshottable location itself. Snapshot s1 then gives key /s1, mapped to "/" plus the
    // lastName of that location. Every other case returns null, so consumers of pathMappings must
    // accept null.
    if (ReplicationManagerUtils.isBootstrapMigration(policyView) &&
        policyView instanceof HdfsRMPolicyView hdfsPolicyView &&
        hdfsPolicyView.getSourceHdfsPath().equals(policyView.getSourceSnapshottableLocationName())) {
      var fromFsPath = "/" + policyView.getSourceCurrentSnapshotName();
      var toFsPath = "/" + FileUtils.lastName(policyView.getSourceSnapshottableLocationName());
      return Map.of(fromFsPath, toFsPath);
    }
    return null;
  }

  private static String getListingPath(RMPolicyView policyView) {
    var sourceFsPath = ReplicationManagerUtils.getSourceFsPath(policyView);
    var snapshottableLocationName = policyView.getSourceSnapshottableLocationName();
    // For bootstrap, every occurrence of the snapshottable location in the source path is
    // rewritten to point inside its snapshot. For example, /data/sub with location /data and
    // snapshot s1 becomes /data/.snapshot/s1/sub. Non-bootstrap policies list the source path
    // unchanged.
    return ReplicationManagerUtils.isBootstrapMigration(policyView) ?
        sourceFsPath.replace(snapshottableLocationName,
            "%s/.snapshot/%s".formatted(snapshottableLocationName,
                policyView.getSourceCurrentSnapshotName())) :
        sourceFsPath;
  }

  private static String buildStageFolder(RMPolicyView policyView) {
    // For example, policy id 42 gives replication_42_ followed by the formatted current UTC time.
    return STAGE_FOLDER_PREFIX + policyView.getId() + "_" + DateUtils.getFormattedUtcNow();
  }

  private static String buildTempFolder(String userName, String stageFolder) {
    // For example, user hdfs gives /user/hdfs/tmp/replication_42_... .
    return TEMP_FOLDER_TEMPLATE.formatted(userName, stageFolder);
  }

  private static boolean checkIfSourceAndTargetSame(RMPolicyView policyView) {
    // Only the first source and first target cluster are compared, and get(0) throws if either
    // list is empty. StringUtils.equals also treats two null CRNs as equal.
    return StringUtils.equals(policyView.getSourceClassicClusters().get(0).getCrn(),
        policyView.getTargetClassicClusters().get(0).getCrn());
  }

}
