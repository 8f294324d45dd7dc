/*
 * Creates, lists, refreshes and deletes replication policies for a transition. Items are picked
 * from the labels the caller selects. createPolicies merges those labels and keeps only the item
 * kinds the target cluster has a service for. It then calls saveRmPolicies once per label. That
 * method drops items already covered by a non-failed policy for the same source and target cluster
 * pair, and groups HDFS locations under relative roots. It saves one HDFS policy per root and at
 * most one Hive and one HBase policy, then links Oozie definitions and Hive SQL files to the
 * matching HDFS policies. refreshStatuses copies the states reported by the CM client onto stored
 * policies by name, and deleteRMPolicies clears those links before removing a transition's
 * policies.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicySubmitType;
import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetService;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.SourceClusterProvider;
import com.wellerix.migration.cma.commons.sources.SourceServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.sources.labels.LabelProvider;
import com.wellerix.migration.cma.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Value;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no mutable state of its own: every field is a collaborator set once in the constructor, so
 * calls share only what those collaborators share.
 */
@Service
public class RMPolicyService {

    /**
     * Used only to warn when the source cluster has no YARN service.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RMPolicyService.class);

    /**
     * Base repository for all policy subtypes: saves, lookups by transition and name, refresh and
     * bulk delete all go through it.
     */
    private final RMPolicyRepository<RMPolicy> rmPolicyRepository;

    /**
     * Read only by refreshStatuses to get the current transition, so that method needs a
     * transition context to be set.
     */
    private final Context context;

    private final LabelProvider labelProvider;

    private final TransitionUserSettingProvider transitionUserSettingProvider;

    private final TargetClusterProvider targetClusterProvider;

    private final PCCpClient pcCpClient;

    private final PCCmClient pcCmClient;

    private final SourceClusterProvider sourceClusterProvider;

    /**
     * The typed repositories below are used only by the filter methods, to load existing policies
     * for one source and target cluster pair.
     */
    private final HdfsRMPolicyRepository hdfsRMPolicyRepository;

    private final HiveRMPolicyRepository hiveRMPolicyRepository;

    private final HBaseRMPolicyRepository hBaseRMPolicyRepository;

    /**
     * This provider and the Oozie one are used only by deleteRMPolicies to clear policy links
     * before deletion.
     */
    private final HiveSQLFileProvider hiveSQLFileProvider;

    private final OozieJobDefinitionProvider oozieJobDefinitionProvider;

    public RMPolicyService(RMPolicyRepository<RMPolicy> rmPolicyRepository,
                           Context context,
                           LabelProvider labelProvider,
                           TransitionUserSettingProvider transitionUserSettingProvider,
                           TargetClusterProvider targetClusterProvider,
                           PCCpClient pcCpClient,
                           PCCmClient pcCmClient,
                           SourceClusterProvider sourceClusterProvider,
                           HdfsRMPolicyRepository hdfsRMPolicyRepository,
                           HiveRMPolicyRepository hiveRMPolicyRepository,
                           HBaseRMPolicyRepository hBaseRMPolicyRepository,
                           HiveSQLFileProvider hiveSQLFileProvider,
                           OozieJobDefinitionProvider oozieJobDefinitionProvider
    ) {
        this.rmPolicyRepository = rmPolicyRepository;
        this.context = context;
        this.labelProvider = labelProvider;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.targetClusterProvider = targetClusterProvider;
        this.pcCpClient = pcCpClient;
        this.pcCmClient = pcCmClient;
        this.sourceClusterProvider = sourceClusterProvider;
        this.hdfsRMPolicyRepository = hdfsRMPolicyRepository;
        this.hiveRMPolicyRepository = hiveRMPolicyRepository;
        this.hBaseRMPolicyRepository = hBaseRMPolicyRepository;
        this.hiveSQLFileProvider = hiveSQLFileProvider;
        this.oozieJobDefinitionProvider = oozieJobDefinitionProvider;
    }

    /**
     * pageNumber is zero-based, as PageRequest.of expects, and PageRequest.of rejects a negative
     * page or a size below one; a null Integer fails on unboxing.
     */
    public Page<RMPolicy> getPolicies(final Long transitionId, final Integer pageNumber, final Integer pageSize) {
        return rmPolicyRepository.findAllByTransitionId(transitionId, PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Runs in one transaction, so a failure on any label rolls back the policies already saved for
     * earlier labels. Each label is turned into its own set of policies through saveRmPolicies.
     */
    @Transactional
    public List<RMPolicy> createPolicies(final Transition transition,
                                         final CreateRMPolicyRequest createRMPolicyRequest,
                                         final PolicyOptions policyOptions) {
        final List<RMPolicy> rmPolicies = new ArrayList<>();
        // Same key that saveRmPolicies rebuilds itself; here it is carried to every policy through
        // CreatePolicyDefinition.
        final SourceClusterPK sourceClusterId = SourceClusterPK.builder()
                .sourceServerId(transition.getSourceServerId())
                .clusterId(transition.getSourceClusterId())
                .build();

        // Both target values are computed once per call rather than per label; the CRN needs a
        // remote request to the target server.
        final String targetClusterIdentifier = getTargetClusterIdentifier(transition);

        final String targetClusterCrn = getTargetClusterCrn(transition);

        // These sets hold items already handed to an earlier label, so a Hive table, HBase table,
        // SQL file or Oozie definition tagged by two labels goes only into the policies of
        // whichever label the unordered label set yields first.
        final Set<HiveTable> processedHiveTablesItems = new HashSet<>();
        final Set<HBaseTable> processedHBaseTablesItems = new HashSet<>();
        final Set<HiveSQLFile> processedHiveSQLFiles = new HashSet<>();
        final Set<OozieJobDefinition> processedOozieJobDefinitions = new HashSet<>();
        // Labels picked by name and by id are merged into one set, so a label chosen both ways is
        // processed once as far as Label equality treats the two as equal.
        Set<Label> labels = Stream.concat(labelProvider.getLabelByNameList(transition.getSource().getSourceId(), createRMPolicyRequest.getSelectedLabelNames()).stream(),
                labelProvider.getLabelByIdList(transition.getSource().getSourceId(), createRMPolicyRequest.getSelectedLabelIds()).stream())
                .collect(Collectors.toSet());
        // Thrown after the two target lookups but before anything is saved.
        if (CollectionUtils.isEmpty(labels)) {
            throw new ValidationException("Replication policy definitions could not be created because the specified label(s) do not exist!");
        }

        // A service type absent from the target has no key here, so get returns null and
        // isNotEmpty(null) gives false for that flag.
        final Map<String, Set<TargetService>> targetServices = transition.getTarget()
                .getTargetCluster()
                .getServices()
                .stream()
                .collect(Collectors.groupingBy(TargetService::getServiceType, Collectors.toSet()));

        // The Hive flag also gates Hive SQL files, because they are taken only together with Hive
        // tables.
        final boolean hasTargetHdfsService = CollectionUtils.isNotEmpty(targetServices.get("HDFS"));
        final boolean hasTargetHiveService = CollectionUtils.isNotEmpty(targetServices.get("HIVE"));
        final boolean hasTargetHBaseService = CollectionUtils.isNotEmpty(targetServices.get("HBASE"));
        final boolean hasTargetOozieService = CollectionUtils.isNotEmpty(targetServices.get("OOZIE"));

        for (final Label label : labels) {
            // HDFS locations are not checked against a processed set. Repeats across labels are
            // removed by filterReplicatedHdfsLocations, which sees the earlier labels' policies
            // because each one is flushed with state NEW before the next label runs.
            Set<HdfsLocation> labeledHdfsLocations = hasTargetHdfsService ? label.getHdfsLocations() : new HashSet<>();
            Set<HiveTable> labeledHiveTables = hasTargetHiveService
                    ? label.getHiveTables()
                    .stream()
                    .filter(hiveTable -> !processedHiveTablesItems.contains(hiveTable))
                    .collect(Collectors.toSet())
                    : Collections.emptySet();
            // Taking HBase tables is turned off by isNonRmHbase; policyOptions is dereferenced
            // only when the target has an HBase service.
            Set<HBaseTable> labeledHBaseTables = hasTargetHBaseService && !policyOptions.isNonRmHbase
                    ? label.getHBaseTables()
                    .stream()
                    .filter(hBaseTable -> !processedHBaseTablesItems.contains(hBaseTable))
                    .collect(Collectors.toSet())
                    : Collections.emptySet();

            Set<HiveSQLFile> labeledHiveSQLFiles = hasTargetHiveService
                    ? label.getHiveSQLFiles()
                    .stream()
                    .filter(hiveSQLFile -> !processedHiveSQLFiles.contains(hiveSQLFile))
                    .collect(Collectors.toSet())
                    : Collections.emptySet();

            Set<OozieJobDefinition> labeledOozieJobDefinitions = hasTargetOozieService
                    ? label.getOozieJobDefinitions()
                    .stream()
                    .filter(oozieJobDefinition -> !processedOozieJobDefinitions.contains(oozieJobDefinition))
                    .collect(Collectors.toSet())
                    : Collections.emptySet();

            rmPolicies.addAll(saveRmPolicies(labeledHdfsLocations,
                    labeledHiveTables,
                    labeledHBaseTables,
                    labeledOozieJobDefinitions,
                    labeledHiveSQLFiles,
                    transition,
                    label,
                    CreatePolicyDefinition.builder()
                            .sourceClusterId(sourceClusterId)
                            .targetClusterCrn(targetClusterCrn)
                            .targetClusterIdentifier(targetClusterIdentifier)
                            .frequencyInSec(createRMPolicyRequest.getFrequencyInSec() != null ? createRMPolicyRequest.getFrequencyInSec().longValue() : 0L)
                            .build()));

            // The filtered sets are marked as processed even when saveRmPolicies later drops some
            // items as already replicated, so a later label does not pick them up either.
            processedHiveTablesItems.addAll(labeledHiveTables);
            processedHBaseTablesItems.addAll(labeledHBaseTables);
            processedHiveSQLFiles.addAll(labeledHiveSQLFiles);
            processedOozieJobDefinitions.addAll(labeledOozieJobDefinitions);
        }
        return rmPolicies;
    }

    /**
     * Groups the locations under their relative roots. A root is any location with no ancestor in
     * the input, so one label can yield several roots. For example,
     * /a (no parent), /a/b, /a/b/c and /x (parent not in the input) give /a -> {/a, /a/b, /a/b/c}
     * and /x -> {/x}. Each key later becomes one HDFS policy.
     */
    public Map<HdfsLocation, Set<HdfsLocation>> collectHdfsRelativeRootLocations(Set<HdfsLocation> hdfsLocationsItems) {
        // Ids of the input, used to tell whether any ancestor of a location is itself in the
        // input.
        Set<Long> idList = hdfsLocationsItems
                .stream()
                .map(HdfsLocation::getId)
                .collect(Collectors.toSet());
        // A location is a root only if neither its direct parent nor any higher ancestor is in the
        // input. Example: with /a and /a/b/c but not /a/b, /a/b/c has a parent outside the input,
        // yet hasAncestorIn finds /a, so only /a is a root. Each root starts with an empty mutable
        // set.
        final Map<HdfsLocation, Set<HdfsLocation>> relativeRoots = hdfsLocationsItems
                .stream()
                .filter(location -> (location.getParentId() == null || !idList.contains(location.getParentId()))
                        && !hasAncestorIn(location.getParent(), idList))
                .collect(Collectors.toMap(Function.identity(), entry -> new HashSet<>()));

        // Each location climbs its parent chain to the nearest root key. Example: /a/b/c passes
        // /a/b, which is not a key, and stops at /a. A root has no root above it, so its climb
        // ends at null and the else branch adds the root to its own group.
        for (HdfsLocation hdfsLocation : hdfsLocationsItems) {
            HdfsLocation relativeRoot = hdfsLocation.getParent();
            while (relativeRoot != null && !relativeRoots.containsKey(relativeRoot)) {
                relativeRoot = relativeRoot.getParent();
            }

            if (relativeRoot != null) {
                relativeRoots.get(relativeRoot).add(hdfsLocation);
            } else if (relativeRoots.containsKey(hdfsLocation)) {
                relativeRoots.get(hdfsLocation).add(hdfsLocation);
            }
        }

        return relativeRoots;
    }

    /**
     * Matches ancestors by id, not by equality, starting at the given location itself; a null
     * start returns false.
     */
    private static boolean hasAncestorIn(HdfsLocation ancestor, Set<Long> idList) {
        while (ancestor != null) {
            if (idList.contains(ancestor.getId())) {
                return true;
            }
            ancestor = ancestor.getParent();
        }
        return false;
    }

    /**
     * HIVE is refreshed before HDFS, so any exception from the HIVE lookup or status call keeps
     * the HDFS refresh from running. HBase policies are not refreshed here.
     */
    @Transactional
    public void refreshStatuses() {
        final Transition transition = context.getTransitionContext().getTransition();
        final SourceCluster sourceCluster = sourceClusterProvider.getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
        // So far we support single HDFS and HIVE service per source cluster
        refreshReplicationStatuses(transition, SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE"));
        refreshReplicationStatuses(transition, SourceServiceUtils.findServiceNameByType(sourceCluster, "HDFS"));
    }

    @Transactional
    public void deleteRMPolicies(final Long transitionId) {
        hiveSQLFileProvider.getAllByTransitionId(transitionId)
                .forEach(hiveSQLFile -> hiveSQLFile.setRmPolicyId(null));
        oozieJobDefinitionProvider.getAllByTransitionId(transitionId)
                .forEach(oozieJobDefinition -> oozieJobDefinition.setRmPolicyId(null));
        rmPolicyRepository.deleteByTransitionId(transitionId);
    }

    /**
     * Statuses are matched to policies by name within the transition. A status whose name matches
     * no policy is ignored. There is no explicit save: the updated fields rely on the found entity
     * being managed within the caller's transaction.
     */
    private void refreshReplicationStatuses(final Transition transition, String serviceName) {
        final List<ReplicationStatus> statuses = pcCmClient.getReplicationStatus(BasicAuthRestServerFactory.create(transition.getSourceServer()), transition.getSourceClusterId(), serviceName);
        for (final ReplicationStatus status : statuses) {
            final RMPolicy rmPolicy = rmPolicyRepository.findByTransitionIdAndName(transition.getId(), status.getPolicyName());
            if (rmPolicy != null) {
                rmPolicy.setRmPolicyState(status.getState());
                rmPolicy.setStatusMsg(status.getStatusMessage());
            }
        }
    }

    /**
     * Saves twice. The first saveAndFlush per policy produces the generated id that linking and
     * naming need. The later saveAllAndFlush stores the shared fields and the name, which includes
     * that id.
     */
    private List<RMPolicy> saveRmPolicies(Set<HdfsLocation> hdfsLocationsItems,
                                          Set<HiveTable> hiveTablesItems,
                                          Set<HBaseTable> hBaseTableItems,
                                          Set<OozieJobDefinition> oozieJobDefinitions,
                                          Set<HiveSQLFile> hiveSQLFiles,
                                          Transition transition,
                                          Label label,
                                          CreatePolicyDefinition createPolicyDefinition) {

        final RMPolicySubmitType rmPolicySubmitType = getRmPolicySubmitType(transition.getSource());
        final SourceClusterPK sourceClusterPK = SourceClusterPK.builder()
                .sourceServerId(transition.getSourceServerId())
                .clusterId(transition.getSourceClusterId())
                .build();

        // Together with the source key, this selects the existing policies that decide which items
        // are already replicated.
        final TargetClusterPK targetClusterPK = TargetClusterPK.builder()
                .targetServerId(transition.getTargetServerId())
                .clusterId(transition.getTargetClusterId())
                .build();

        // Already covered locations are removed before grouping, so roots are computed only from
        // what is left.
        final Set<HdfsLocation> locations = filterReplicatedHdfsLocations(sourceClusterPK, targetClusterPK, hdfsLocationsItems);

        final Map<HdfsLocation, Set<HdfsLocation>> rootLocations = collectHdfsRelativeRootLocations(locations);

        // One HDFS policy per root, each flushed at once so its id exists before the linking
        // below. The policy's locations are the root's group, which always holds at least the root
        // itself.
        final List<HdfsRMPolicy> hdfsPolicies = rootLocations.keySet()
                .stream()
                .filter(Objects::nonNull)
                .map(rootLocation -> rmPolicyRepository.saveAndFlush(HdfsRMPolicy.builder()
                        .sourceHdfsPath(rootLocation.getPath())
                        .cloudStoragePath(getCloudStoragePath(transition, rootLocation))
                        .hdfsLocationId(rootLocation.getId())
                        .serviceName(getHdfsServiceName(transition.getSource()))
                        .mapreduceServiceName(getMapreduceServiceName(transition))
                        .locations(CollectionUtils.isEmpty(rootLocations.get(rootLocation)) ? null : rootLocations.get(rootLocation))
                        .build()))
                .collect(Collectors.toList());

        // Linking uses the first policy of this call whose path equals the path or is one of its
        // parent folders, and a path with no matching policy keeps its current rmPolicyId. Only
        // HDFS policies created for this label are candidates.
        oozieJobDefinitions.forEach(oozieJobDefinition -> hdfsPolicies.stream()
                .filter(hdfsRMPolicy -> isPathUnder(oozieJobDefinition.getPath(), hdfsRMPolicy.getSourceHdfsPath()))
                .findFirst()
                .ifPresent(hdfsRMPolicy -> oozieJobDefinition.setRmPolicyId(hdfsRMPolicy.getId())));

        // SQL files reach here only when the target has a Hive service, but they link to HDFS
        // policies, so with no HDFS policy saved for this label they keep their current id.
        hiveSQLFiles.forEach(hiveSQLFile -> hdfsPolicies.stream()
                .filter(hdfsRMPolicy -> isPathUnder(hiveSQLFile.getSourceHdfsPath(), hdfsRMPolicy.getSourceHdfsPath()))
                .findFirst()
                .ifPresent(hdfsRMPolicy -> hiveSQLFile.setRmPolicyId(hdfsRMPolicy.getId())));

        // All remaining Hive tables of the label go into a single policy; no Hive policy is made
        // when none remain.
        final Set<HiveTable> hiveTables = filterReplicatedHiveTables(sourceClusterPK, targetClusterPK, hiveTablesItems);
        final List<HiveRMPolicy> hiveRMPolicies = new ArrayList<>();
        if (!hiveTables.isEmpty()) {
            final HiveRMPolicy hiveRMPolicy = rmPolicyRepository.saveAndFlush(HiveRMPolicy.builder()
                    .targetClusterIdentifier(createPolicyDefinition.targetClusterIdentifier)
                    .cloudStoragePath(getTargetUserSettingValue(transition, "hive_target_cloud_storage_base_path"))
                    .hiveTables(hiveTables)
                    .build());
            hiveRMPolicies.add(hiveRMPolicy);
        }

        // HBase policies use the HDFS cloud storage base path setting, not a separate HBase
        // setting.
        final Set<HBaseTable> hBaseTables = filterReplicatedHBaseTables(sourceClusterPK, targetClusterPK, hBaseTableItems);
        final List<HBaseRMPolicy> hBaseRMPolicies = new ArrayList<>();
        if (!hBaseTables.isEmpty()) {
            final HBaseRMPolicy hbaseRMPolicy = rmPolicyRepository.saveAndFlush(HBaseRMPolicy.builder()
                    .targetClusterIdentifier(createPolicyDefinition.targetClusterIdentifier)
                    .cloudStoragePath(getTargetUserSettingValue(transition, "hdfs_target_cloud_storage_base_path"))
                    .hBaseTables(hBaseTables)
                    .build());
            hBaseRMPolicies.add(hbaseRMPolicy);
        }

        // Fields shared by every policy of this label are set here. peek runs because collect
        // drives the stream. State NEW is what the filter methods count as not failed, so these
        // items are skipped by later calls.
        return rmPolicyRepository.saveAllAndFlush(Stream.concat(Stream.concat(hdfsPolicies.stream(), hiveRMPolicies.stream()), hBaseRMPolicies.stream())
                        .peek(rmPolicy -> {
                            rmPolicy.setTransitionId(transition.getId());
                            rmPolicy.setRmPolicyState(RMPolicyState.NEW);
                            rmPolicy.setSourceClusterId(
                                    createPolicyDefinition.sourceClusterId);
                            rmPolicy.setTargetClusterId(TargetClusterPK.builder()
                                    .targetServerId(transition.getTargetServerId())
                                    .clusterId(transition.getTargetClusterId())
                                    .build());
                            rmPolicy.setTargetCrn(createPolicyDefinition.targetClusterCrn);
                            rmPolicy.setStartTime(createPolicyDefinition.startTime);
                            rmPolicy.setFrequencyInSec(createPolicyDefinition.frequencyInSec);
                            rmPolicy.setLabelId(label.getId());
                            rmPolicy.setRmPolicySubmitType(rmPolicySubmitType);
                            // The name is set last because it needs the id from the first save and
                            // the subtype.
                            rmPolicy.setName(createRMPolicyName(rmPolicy, label.getName(), transition.getId()));
                        }).collect(Collectors.toList()))
                .stream()
                .peek(rmPolicy -> {
                    // reload policies whose classic cluster relation is not populated after saving
                    if (rmPolicy.getPcClassicCluster() == null) {
                        rmPolicyRepository.refresh(rmPolicy);
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Example: basePath /data/a gives prefix /data/a/, so /data/a and /data/a/x.sql match but
     * /data/ab does not; a basePath of / is used as is and matches every absolute path.
     */
    private static boolean isPathUnder(String path, String basePath) {
        return path.equals(basePath) || path.startsWith(basePath.endsWith("/") ? basePath : basePath + "/");
    }

    /**
     * A missing YARN service gives an empty name and a warning, so policy creation goes on.
     */
    private String getMapreduceServiceName(Transition transition) {
        String yarnServiceType = "YARN";
        try {
            return SourceServiceUtils.findServiceNameByType(transition.getSource().getSourceCluster(), yarnServiceType);
        } catch (SourceServiceNotFoundException e) {
            LOGGER.warn("Could not find service {} for source cluster {}!", yarnServiceType, transition.getSource().getSourceCluster());
            return "";
        }
    }

    /**
     * CM is chosen when any source service has type POWERSCALE; otherwise CDP_CLI. Only the
     * service type is checked.
     */
    private RMPolicySubmitType getRmPolicySubmitType(final Source source) {
        return source
                .getSourceCluster()
                .getServices()
                .stream()
                .filter(sourceService -> Objects.equals(sourceService.getServiceType(), "POWERSCALE"))
                .findFirst()
                .map(sourceService -> RMPolicySubmitType.CM)
                .orElse(RMPolicySubmitType.CDP_CLI);
    }

    /**
     * A POWERSCALE service name wins over HDFS; if the HDFS lookup also fails, its exception
     * escapes to the caller.
     */
    private String getHdfsServiceName(final Source source) {
        try {
            return SourceServiceUtils.findServiceNameByType(source.getSourceCluster(), "POWERSCALE");
        } catch (SourceServiceNotFoundException e) {
            return SourceServiceUtils.findServiceNameByType(source.getSourceCluster(), "HDFS");
        }
    }

    /**
     * Example: transition 7, label sales, an HDFS policy with id 42 give 7-sales-hdfs-42-<random
     * UUID>. Null parts such as a missing id are skipped, and the random suffix keeps names
     * distinct.
     */
    private String createRMPolicyName(final RMPolicy rmPolicy, final String labelName, final Long transitionId) {
        return Stream.of(transitionId, labelName, getDataType(rmPolicy), rmPolicy.getId(), UUID.randomUUID())
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining("-"));
    }

    /**
     * Subclasses are checked in order; any other policy type is named unknown.
     */
    private String getDataType(final RMPolicy rmPolicy) {
        String dataType = "unknown";

        if (rmPolicy instanceof HdfsRMPolicy) {
            dataType = "hdfs";
        } else if (rmPolicy instanceof HiveRMPolicy) {
            dataType = "hive";
        } else if (rmPolicy instanceof HBaseRMPolicy) {
            dataType = "hbase";
        }

        return dataType;
    }

    /**
     * Plain concatenation with no separator added: base /base and path /data/a give /base/data/a,
     * and an unset base gives just /data/a.
     */
    private String getCloudStoragePath(final Transition transition, final HdfsLocation hdfsLocation) {
        return getTargetUserSettingValue(transition, "hdfs_target_cloud_storage_base_path")
                + hdfsLocation.getPath();
    }

    /**
     * The empty-string default means a missing setting yields an empty string instead of a null.
     */
    private String getTargetUserSettingValue(Transition transition, String settingKey) {
        return transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(), settingKey, "").toString();
    }

    /**
     * Example: environment env1 and cluster id 17 give env1$17.
     */
    private String getTargetClusterIdentifier(final Transition transition) {
        final TargetCluster targetCluster = targetClusterProvider.getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId());
        return "%s$%s".formatted(targetCluster.getEnvironmentName(), targetCluster.getClusterId());
    }

    /**
     * Asks the target server, with basic auth, for the CRN of a DATAHUB cluster, using the
     * transition's target cluster id.
     */
    private String getTargetClusterCrn(final Transition transition) {
        final TargetCluster targetCluster = targetClusterProvider.getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId());

        return pcCpClient.getClusterCrn(BasicAuthRestServerFactory.create(targetCluster.getTargetServer()), CpClient.ClusterType.DATAHUB, transition.getTargetClusterId());
    }

    @Transactional(readOnly = true)
    public List<RMPolicy> getRmPolicies(final Long transitionId) {
        return rmPolicyRepository.findAllByTransitionId(transitionId);
    }


    /**
     * Starts with isNonRmHbase false, so HBase tables are included unless withNonRmHbase(true) is
     * called.
     */
    public PolicyOptions createPolicyOptions() {
        return new PolicyOptions();
    }

    /**
     * Immutable carrier built once per label in createPolicies and copied onto every policy in
     * saveRmPolicies.
     */
    @Builder
    @Value
    private static class CreatePolicyDefinition {
        SourceClusterPK sourceClusterId;
        String targetClusterCrn;
        String targetClusterIdentifier;
        Long frequencyInSec;
        ZonedDateTime startTime;
    }

    /**
     * Mutable: withNonRmHbase changes this same instance and returns it for chaining.
     */
    public static class PolicyOptions {
        public boolean isNonRmHbase;

        public PolicyOptions withNonRmHbase(final boolean isNonRmHbase) {
            this.isNonRmHbase = isNonRmHbase;
            return this;
        }
    }

    /**
     * Works on a copy, so the caller's set is untouched. Only policies not in state FAILED count,
     * so a failed policy's locations become eligible again. The repository is queried only when
     * the input is not empty. Each counted policy removes both its root location and every
     * location grouped under it.
     */
    public Set<HdfsLocation> filterReplicatedHdfsLocations(final SourceClusterPK sourceClusterPK,
                                                           final TargetClusterPK targetClusterPK,
                                                           Set<HdfsLocation> locations) {
        final Set<HdfsLocation> hdfsLocations = new HashSet<>(locations);
        if (CollectionUtils.isNotEmpty(hdfsLocations)) {
            final List<HdfsRMPolicy> existingPolicies = hdfsRMPolicyRepository.findAllBySourceClusterIdAndTargetClusterId(sourceClusterPK, targetClusterPK);
            for (HdfsRMPolicy hdfsRMPolicy : existingPolicies) {
                if (hdfsRMPolicy.getRmPolicyState() != RMPolicyState.FAILED) {
                    hdfsLocations.remove(hdfsRMPolicy.getRootLocation());
                    hdfsLocations.removeAll(hdfsRMPolicy.getLocations());
                }
            }
        }
        return hdfsLocations;
    }

    /**
     * Same rule for Hive: tables held by any non-failed Hive policy of this source and target pair
     * are removed from a copy of the input.
     */
    public Set<HiveTable> filterReplicatedHiveTables(final SourceClusterPK sourceClusterPK, final TargetClusterPK targetClusterPK, Set<HiveTable> tables) {
        final Set<HiveTable> hiveTables = new HashSet<>(tables);
        if (CollectionUtils.isNotEmpty(hiveTables)) {
            final List<HiveRMPolicy> existingPolicies = hiveRMPolicyRepository.findAllBySourceClusterIdAndTargetClusterId(sourceClusterPK, targetClusterPK);
            for (HiveRMPolicy hiveRMPolicy : existingPolicies) {
                if (hiveRMPolicy.getRmPolicyState() != RMPolicyState.FAILED) {
                    hiveTables.removeAll(hiveRMPolicy.getHiveTables());
                }
            }
        }
        return hiveTables;
    }

    /**
     * Same rule for HBase: tables held by any non-failed HBase policy of this source and target
     * pair are removed from a copy of the input.
     */
    public Set<HBaseTable> filterReplicatedHBaseTables(final SourceClusterPK sourceClusterPK, final TargetClusterPK targetClusterPK, Set<HBaseTable> tables) {
        final Set<HBaseTable> hBaseTables = new HashSet<>(tables);
        if (CollectionUtils.isNotEmpty(hBaseTables)) {
            final List<HBaseRMPolicy> existingPolicies = hBaseRMPolicyRepository.findAllBySourceClusterIdAndTargetClusterId(sourceClusterPK, targetClusterPK);
            for (HBaseRMPolicy hBaseRMPolicy : existingPolicies) {
                if (hBaseRMPolicy.getRmPolicyState() != RMPolicyState.FAILED) {
                    hBaseTables.removeAll(hBaseRMPolicy.getHBaseTables());
                }
            }
        }
        return hBaseTables;
    }
}
