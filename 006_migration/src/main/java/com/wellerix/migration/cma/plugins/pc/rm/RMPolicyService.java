/*
 * Builds and tracks replication policies for the source cluster of the transition held in the
 * shared context. createPolicies resolves the selected labels by name and by id. It reduces each
 * label's unassigned HDFS locations to root paths, collects its unassigned Hive tables, and hands
 * both to saveRmPolicies, which fills in target S3 settings, saves, and then names each policy
 * using its generated id. getPolicies pages the stored policies of that source cluster.
 * refreshStatuses copies the state and message reported by the cluster manager onto this
 * transition's policies, matched by policy name.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.plugins.pc.label.MasterTableLabelService;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.HiveTableRepository;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;
import com.wellerix.migration.cma.plugins.pc.sources.PCCmClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class RMPolicyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RMPolicyService.class);

    private final RMPolicyRepository<RMPolicy> rmPolicyRepository;

    private final Context context;

    private final MasterTableLabelService masterTableLabelService;

    private final TargetUserSettingProvider targetUserSettingProvider;

    private final TargetClusterProvider targetClusterProvider;

    private final PCCmClient pcCmClient;

    private final SourceClusterService sourceClusterService;

    private final HiveTableRepository hiveTableRepository;

    public RMPolicyService(RMPolicyRepository<RMPolicy> rmPolicyRepository, Context context, MasterTableLabelService masterTableLabelService, TargetUserSettingProvider targetUserSettingProvider, TargetClusterProvider targetClusterProvider, PCCmClient pcCmClient, SourceClusterService sourceClusterService, HiveTableRepository hiveTableRepository) {
        this.rmPolicyRepository = rmPolicyRepository;
        this.context = context;
        this.masterTableLabelService = masterTableLabelService;
        this.targetUserSettingProvider = targetUserSettingProvider;
        this.targetClusterProvider = targetClusterProvider;
        this.pcCmClient = pcCmClient;
        this.sourceClusterService = sourceClusterService;
        this.hiveTableRepository = hiveTableRepository;
    }

    /**
     * Paging is zero-based as in PageRequest.of; both Integers are unboxed, so a null page number
     * or size throws NullPointerException, and a negative page or a size below one is rejected by
     * PageRequest.
     */
    public Page<RMPolicy> getPolicies(Integer pageNumber, Integer pageSize) {
        Transition transition = context.getTransitionContext().getTransition();
        return rmPolicyRepository.findAllBySourceClusterId(
                SourceClusterPK
                        .builder()
                        .clusterId(transition.getSourceClusterId())
                        .sourceServerId(transition.getSourceServerId())
                        .build(),
                PageRequest.of(pageNumber, pageSize));
    }

    /**
     * All labels are processed in one transaction, so a runtime exception while handling a later
     * label also rolls back the policies already saved for earlier labels.
     */
    @Transactional
    public List<RMPolicy> createPolicies(CreateRMPolicyRequest createRMPolicyRequest) {
        List<RMPolicy> rmPolicies = new ArrayList<>();

        Transition transition = context.getTransitionContext().getTransition();
        SourceClusterPK sourceClusterId = SourceClusterPK.builder()
                .sourceServerId(transition.getSourceServerId())
                .clusterId(transition.getSourceClusterId())
                .build();
        // Looked up once per request and shared by every Hive policy created below.
        String targetClusterIdentifier = getTargetClusterIdentifier(transition);

        // Tracks already processed HDFS locations and Hive tables - needed regarding a scenario when the same tables
        // or HDFS locations are added to multiple labels which are selected by the user
        Set<HdfsLocation> processedHdfsLocationsItems = new HashSet<>();
        Set<HiveTable> processedHiveTablesItems = new HashSet<>();

        // Labels found by name within the source cluster and labels found by id are merged into
        // one set, so a label selected both ways collapses to one entry by the label's equals.
        Set<MasterTableLabel> masterTableLabels = Stream.concat(masterTableLabelService
                .getMasterTableLabelByNameList(sourceClusterId, createRMPolicyRequest.getSelectedLabelNames()).stream(),
                masterTableLabelService.getMasterTableLabelByIdList(createRMPolicyRequest.getSelectedLabelIds())
                        .stream()).collect(Collectors.toSet());

        // Fails only when neither lookup finds anything; a request naming some existing and some
        // missing labels passes and only the found labels are processed.
        if(CollectionUtils.isEmpty(masterTableLabels)){
            throw new ValidationException("Replication policy definitions could not be created because the specified label(s) do not exist!");
        }

        // Every label is checked before anything is saved, so one label with no items stops the
        // whole request; a label whose items all already have policies is not empty here and
        // simply yields no new policies.
        Optional<String> labelWithoutAssignedItems = masterTableLabels.stream()
                .filter(label -> CollectionUtils.isEmpty(label.getHiveTables()) && CollectionUtils.isEmpty(label.getHdfsLocations()))
                .findFirst()
                .map(MasterTableLabel::getName);
        if(labelWithoutAssignedItems.isPresent()){
            String message = String.format("Replication policy definitions could not be created because there is no Hdfs " +
                    "location or Hive table associated with the label '%s'!", labelWithoutAssignedItems.get());
            throw new ValidationException(message);
        }

        // Set iteration order is unspecified, so when an item belongs to several labels, whichever
        // label comes first gets the policy and its label name.
        for(MasterTableLabel masterTableLabel : masterTableLabels){

            // Logic for finding the Hdfs location "roots" belonging to a master table label
            // e.g. /one/two and /one/two/three will result a single HdfsLocation object with path=/one/two
            List<HdfsLocation> labeledHdfsLocations = masterTableLabel.getHdfsLocations().stream()
                    .filter(location -> Objects.isNull(location.getRmPolicyId()))
                    .filter(location -> !processedHdfsLocationsItems.contains(location))
                    .sorted(Comparator.comparing(HdfsLocation::getPath)).collect(Collectors.toList());
            // Sorting by path places an ancestor before its descendants, because the ancestor is a
            // prefix and compares smaller; this is what lets a single forward pass find the roots.
            Set<HdfsLocation> labeledHdfsLocationRoots = new HashSet<>();
            if(!CollectionUtils.isEmpty(labeledHdfsLocations)) {
                // The first sorted path is a root. A later path starts a new root when it is not
                // equal to or below any root found so far, e.g. /a/x, /a/x/y, /b gives roots /a/x and /b.
                HdfsLocation root = labeledHdfsLocations.get(0);
                labeledHdfsLocationRoots.add(root);
                // The loop revisits the first element, which matches its own root and adds
                // nothing; a path equal to or under any root so far is likewise skipped.
                for (HdfsLocation hdfsLocation : labeledHdfsLocations) {
                    if (labeledHdfsLocationRoots.stream()
                            .noneMatch(r -> isSameOrDescendantPath(hdfsLocation.getPath(), r.getPath()))) {
                        root = hdfsLocation;
                        labeledHdfsLocationRoots.add(root);
                    }
                }
            }

            // Hive tables are not grouped: each table without a policy that no earlier label has
            // taken becomes its own policy.
            Set<HiveTable> labeledHiveTables = masterTableLabel.getHiveTables().stream()
                    .filter(hiveTable -> Objects.isNull(hiveTable.getRmPolicyId()))
                    .filter(hiveTable -> !processedHiveTablesItems.contains(hiveTable))
                    .collect(Collectors.toSet());

            // Called even when both sets are empty, in which case nothing is saved and nothing is
            // added.
            rmPolicies.addAll(saveRmPolicies(labeledHdfsLocationRoots, labeledHiveTables, transition, sourceClusterId,
                    targetClusterIdentifier, masterTableLabel.getName()));

            // The whole filtered list, not only the roots, is marked processed, so descendants
            // already covered by a root here are not turned into separate policies for a later
            // label.
            processedHdfsLocationsItems.addAll(labeledHdfsLocations);
            processedHiveTablesItems.addAll(labeledHiveTables);
        }
        return rmPolicies;
    }

    /**
     * Only setters are called on the loaded policies, with no explicit save, so persisting the new
     * state relies on this transaction committing.
     */
    @Transactional
    public void refreshStatuses() {
        Transition transition = context.getTransitionContext().getTransition();
        SourceCluster sourceCluster =
                sourceClusterService.getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
        // Hive statuses are refreshed before HDFS statuses, each with its own cluster manager
        // query for the service name found by type.
        refreshReplicationStatuses(transition,
                SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE"));
        refreshReplicationStatuses(transition,
                SourceServiceUtils.findServiceNameByType(sourceCluster, "HDFS"));
    }

    private void refreshReplicationStatuses(Transition transition, String serviceName) {
        List<ReplicationStatus> statusList = pcCmClient.getReplicationStatus(transition.getSourceServer(),
                transition.getSourceClusterId(), serviceName);
        for(ReplicationStatus replicationStatus : statusList){
            RMPolicy rmPolicy = rmPolicyRepository.findByTransitionIdAndName(transition.getId(),
                    replicationStatus.getPolicyName());
            // Statuses whose policy name matches no policy of this transition are ignored.
            if(rmPolicy != null) {
                rmPolicy.setRmPolicyState(replicationStatus.getState());
                rmPolicy.setStatusMsg(replicationStatus.getStatusMessage());
            }
        }
    }

    private List<RMPolicy> saveRmPolicies(Set<HdfsLocation> hdfsLocationsItems, Set<HiveTable> hiveTablesItems,
                                          Transition transition, SourceClusterPK sourceClusterId,
                                          String targetClusterIdentifier, String labelName) {
        // Entities are saved and flushed before naming because the name includes the generated id;
        // the null rmPolicyId filters repeat the check made by the caller.
        List<RMPolicy> rmPolicies = rmPolicyRepository.saveAllAndFlush(Stream.concat(

                hdfsLocationsItems.stream()
                        .filter(hdfsLocation -> Objects.isNull(hdfsLocation.getRmPolicyId()))
                        .map(hdfsLocation ->
                                HdfsRMPolicy.builder()
                                        .sourceHdfsPath(hdfsLocation.getPath())
                                        .s3BucketPath(getS3BucketPath(transition, hdfsLocation))
                                        .hdfsLocationId(hdfsLocation.getId())
                                        .build()),

                hiveTablesItems.stream()
                        .filter(hiveTable -> Objects.isNull(hiveTable.getRmPolicyId()))
                        .map(hiveTable ->
                                HiveRMPolicy.builder()
                                        .targetClusterIdentifier(targetClusterIdentifier)
                                        .hiveDbName(hiveTable.getName())
                                        .hiveTableName(hiveTable.getTblName())
                                        .s3BucketPath(
                                                getTargetUserSettingValue(
                                                        transition,
                                                        "hive_target_aws_s3_bucket_base_path"
                                                )
                                        )
                                        .hiveTableId(hiveTable.getId())
                                        .build())
        ).peek(rmPolicy -> {
            // Credential name and keys come from target user settings and default to an empty
            // string when unset; each policy triggers its own lookups.
            rmPolicy.setS3CredentialName(getTargetUserSettingValue(
                    transition,
                    "target_aws_s3_credential_name"
            ));
            rmPolicy.setS3BucketAccessKey(getTargetUserSettingValue(
                    transition,
                    "target_aws_s3_bucket_access_key"
            ));
            rmPolicy.setS3BucketSecretKey(getTargetUserSettingValue(
                    transition,
                    "target_aws_s3_bucket_secret_key"
            ));
            // Every new policy starts in NEW and is tied to this transition and source cluster,
            // which getPolicies and refreshReplicationStatuses later query by.
            rmPolicy.setTransitionId(transition.getId());
            rmPolicy.setRmPolicyState(RMPolicyState.NEW);
            rmPolicy.setSourceClusterId(sourceClusterId);
        }).collect(Collectors.toList()));

        // The name is set on the saved instances after the flush, since only then is the id known.
        rmPolicies.forEach(rmPolicy -> rmPolicy.setName(createRMPolicyName(rmPolicy, labelName, transition.getId())));
        return rmPolicies;
    }

    /**
     * Parts are joined with dashes and null parts are dropped rather than printed; for example
     * transition 7, label sales and Hive policy id 42 give 7-sales-hive-42 followed by a dash and
     * a random UUID.
     */
    private String createRMPolicyName(RMPolicy rmPolicy, String labelName, Long transitionId) {
        return Stream.of(new Serializable[]{transitionId, labelName, getDataType(rmPolicy), rmPolicy.getId(),
                        UUID.randomUUID()})
                .filter(Objects::nonNull)
                .map(part -> part.toString())
                .collect(Collectors.joining("-"));
    }

    /**
     * The separator keeps sibling names apart: with root /a/x, path /a/x/y matches but /a/xy does
     * not, and a root already ending in a slash such as / is used as is.
     */
    private static boolean isSameOrDescendantPath(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    /**
     * Any subtype other than the two checked keeps the value unknown.
     */
    private String getDataType(RMPolicy rmPolicy) {
        String dataType = "unknown";

        if(rmPolicy instanceof HdfsRMPolicy){
            dataType = "hdfs";
        }
        else if(rmPolicy instanceof HiveRMPolicy){
            dataType = "hive";
        }
        return dataType;
    }

    /**
     * The base path and HDFS path are concatenated with no separator added, so base bucket/base
     * and path /warehouse/t1 give bucket/base/warehouse/t1, and an unset base yields just the HDFS
     * path.
     */
    private String getS3BucketPath(Transition transition, HdfsLocation hdfsLocation) {
        return getTargetUserSettingValue(
                transition,
                "hdfs_target_aws_s3_bucket_base_path"
        ) + hdfsLocation.getPath();
    }

    /**
     * An empty string is passed as the default, so a missing setting gives an empty value.
     */
    private String getTargetUserSettingValue(Transition transition, String settingKey) {
        return targetUserSettingProvider.getTargetUserSettingValue(
                transition.getTargetServerId(),
                transition.getTargetClusterId(),
                settingKey,
                ""
        ).toString();
    }

    /**
     * Builds environment name and cluster id joined by a dollar sign, for example prod and c1 give
     * prod$c1.
     */
    private String getTargetClusterIdentifier(Transition transition) {
        TargetCluster targetCluster = targetClusterProvider.getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId());
        return String.format("%s$%s", targetCluster.getEnvironmentName(), targetCluster.getClusterId());
    }
}
