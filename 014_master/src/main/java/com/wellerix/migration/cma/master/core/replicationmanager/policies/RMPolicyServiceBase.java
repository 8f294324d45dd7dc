/*
 * Creates, stores and removes replication-manager policies for a transition, and keeps their
 * snapshot ids and job results. createPolicies gathers the items in the latest version of each
 * selected label, keeping only kinds the target cluster has a service for. saveRmPolicies then
 * builds and saves HDFS policies (one per structure mapping of a root location) and links Oozie
 * definitions and Hive SQL files to them. It builds one Hive and one HBase policy when such tables
 * exist, and stamps the shared fields and a generated name on every policy. Deletion asks the
 * remote replication manager to drop the policies first, then removes the classic-cluster links
 * and the policy rows. Subclasses supply the user-setting keys that hold target base paths.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResult;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicySubmitType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshottableId;
import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosUtils;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingProvider;
import com.wellerix.migration.cma.master.commons.plans.PlanLabelProvider;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.CreateRMPolicyRequest;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyMapper;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyOptions;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSnapshotService;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.transaction.annotation.Transactional;

/**
 * Abstract base: a concrete subclass only has to return the two user-setting keys used for target
 * base paths; every other step is shared here.
 */
@Slf4j
public abstract class RMPolicyServiceBase extends BasePluginService implements RMPolicyProvider {

    /**
     * Typed with the RMPolicy supertype, so the same repository saves HdfsRMPolicy, HiveRMPolicy
     * and HBaseRMPolicy instances.
     */
    private final RMPolicyRepository<RMPolicy>           rmPolicyRepository;
    private final PlanLabelProvider                      planLabelProvider;
    protected final TransitionUserSettingProvider        transitionUserSettingProvider;
    private final HiveSQLFileProvider                    hiveSQLFileProvider;
    private final OozieJobDefinitionProvider             oozieJobDefinitionProvider;
    private final RMPolicyClassicClusterRepository       rmPolicyClassicClusterRepository;
    private final StructureMappingProvider               structureMappingProvider;
    private final ApplicationProperties                  applicationProperties;
    private final OzoneLocationProvider                  ozoneLocationProvider;
    private final HdfsLocationProvider                   hdfsLocationProvider;
    private final JobCommandResultService                jobCommandResultService;
    private final TransitionService                      transitionService;
    private final CredentialService                      credentialService;
    private final HdfsSnapshotService                    hdfsSnapshotService;
    private final OzoneSnapshotService                   ozoneSnapshotService;

    /**
     * When false (the default), buildHdfsPolicy never resolves a target snapshottable id, so the
     * target snapshot pair is null and both target snapshot ids stay null even for Ozone targets.
     */
    @Value("${cma.migration-command-execution.useTargetSnapshotForReplication:false}")
    boolean useTargetSnapshotForReplication;

    protected RMPolicyServiceBase(PluginDetailsProvider pluginDetailsProvider,
            RMPolicyRepository<RMPolicy> rmPolicyRepository, PlanLabelProvider planLabelProvider,
            TransitionUserSettingProvider transitionUserSettingProvider, HiveSQLFileProvider hiveSQLFileProvider,
            OozieJobDefinitionProvider oozieJobDefinitionProvider,
            RMPolicyClassicClusterRepository rmPolicyClassicClusterRepository,
            StructureMappingProvider structureMappingProvider, ApplicationProperties applicationProperties,
            OzoneLocationProvider ozoneLocationProvider, HdfsLocationProvider hdfsLocationProvider,
            JobCommandResultService jobCommandResultService, TransitionService transitionService,
            CredentialService credentialService, HdfsSnapshotService hdfsSnapshotService,
            OzoneSnapshotService ozoneSnapshotService) {
        super(pluginDetailsProvider);
        this.rmPolicyRepository = rmPolicyRepository;
        this.planLabelProvider = planLabelProvider;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.hiveSQLFileProvider = hiveSQLFileProvider;
        this.oozieJobDefinitionProvider = oozieJobDefinitionProvider;
        this.rmPolicyClassicClusterRepository = rmPolicyClassicClusterRepository;
        this.structureMappingProvider = structureMappingProvider;
        this.applicationProperties = applicationProperties;
        this.ozoneLocationProvider = ozoneLocationProvider;
        this.hdfsLocationProvider = hdfsLocationProvider;
        this.jobCommandResultService = jobCommandResultService;
        this.transitionService = transitionService;
        this.credentialService = credentialService;
        this.hdfsSnapshotService = hdfsSnapshotService;
        this.ozoneSnapshotService = ozoneSnapshotService;
    }

    /**
     * Returns a user-setting key, not a path: getTargetUserSettingValue looks it up for the
     * transition, and the HBase policy uses it for its target path.
     */
    protected abstract String getHdfsTargetStorageBasePath();
    /**
     * Also a user-setting key; its value, or "" when unset, becomes the Hive policy's target path.
     */
    protected abstract String getHiveTargetStorageBasePath();

    /**
     * Parameter holder passed from createPolicies to saveRmPolicies. createPolicies sets only the
     * two cluster ids and the frequency, so startTime reaches every policy as null. The
     * classic-cluster lists are initialised final fields, which Lombok's builder does not set.
     */
    @Data
    @Builder
    private static class CreatePolicyDefinition {
        private final ClusterPK sourceClusterId;
        private final ClusterPK targetClusterId;
        private final List<ClassicCluster> sourceClassicClusters = new ArrayList<>();
        private final List<ClassicCluster> targetClassicClusters = new ArrayList<>();
        private final Long frequencyInSec;
        private final ZonedDateTime startTime;
    }

    /**
     * Returns empty for a null or blank URL, or when splitting on "/" gives fewer than four parts.
     * Example: "/svc/vol/bkt/dir" splits into "", "svc", "vol", "bkt", "dir", so index 1 is the
     * service id. A location found by service id, volume and bucket is then rebuilt by the
     * overload below from the stored entity, not from the input string.
     */
    protected Optional<String> addOzonePrefix(ManagedClusterPK managedClusterPK, String url) {
        return Optional.ofNullable(url)
                .filter(Predicate.not(String::isBlank))
                .filter(s -> s.split("/").length >= 4)
                .map(s -> Path.of(s).toString().split("/"))
                .flatMap(path -> ozoneLocationProvider.getOzoneLocationIdByPath(
                        managedClusterPK,
                        path[1], // service-id
                        path[2], // volume
                        path[3] // bucket
                ).map(this::addOzonePrefix));
    }

    /**
     * Fails with ApiException if the id is unknown or the volume has no service id. Otherwise it
     * joins service id, volume, bucket and location path with Path.of and adds the Ozone protocol
     * prefix through FileSystemProtocol.OZONE.
     */
    protected String addOzonePrefix(Long ozoneLocationId) {
        OzoneLocation ozoneLocation = ozoneLocationProvider.getOzoneLocation(ozoneLocationId)
                .orElseThrow(() -> new ApiException("Ozone location not found for id: %s".formatted(ozoneLocationId)));

        if (StringUtils.isBlank(ozoneLocation.getBucketNamespace().getVolumeNamespace().getServiceId())) {
            throw new ApiException("Ozone volume '%s' has no serviceId defined. You may need to create at first.".formatted(
                    ozoneLocation.getBucketNamespace().getVolumeNamespace().getName()));
        }

        String basePath = Path.of(
                ozoneLocation.getBucketNamespace().getVolumeNamespace().getServiceId(), // service-id
                ozoneLocation.getBucketNamespace().getVolumeNamespace().getName(), // volume
                ozoneLocation.getBucketNamespace().getName(), // bucket
                ozoneLocation.getPath()
        ).toString();

        return FileSystemProtocol.OZONE.addPrefix(basePath);
    }

    /**
     * Resolves the stored path of an HDFS location, throwing ApiException when the id is unknown
     * rather than returning null.
     */
    protected String getHdfsPath(final Long hdfsLocationId) {
        return hdfsLocationProvider.getHdfsLocationById(hdfsLocationId)
                .map(BaseLocation::getPath)
                .orElseThrow(() -> new ApiException("Hdfs location not found for id: %s".formatted(hdfsLocationId)));
    }

    @Override
    public Page<RMPolicy> getPolicies(Long transitionId, Integer pageNumber, Integer pageSize) {
        // PageRequest.of takes a zero-based page number and rejects a negative page or a size
        // below one with IllegalArgumentException.
        return rmPolicyRepository.findAllByTransitionId(transitionId, PageRequest.of(pageNumber, pageSize));
    }

    @Transactional
    @Override
    public List<RMPolicy> createPolicies(final Transition transition, final CreateRMPolicyRequest createRMPolicyRequest,
            final RMPolicyOptions policyOptions) {
        // Sets, because several labels may hold the same item; each item then ends up in one
        // policy candidate only once.
        final Set<HdfsLocation> labeledHdfsLocations = new HashSet<>();
        final Set<HiveTable> labeledHiveTables = new HashSet<>();
        final Set<HBaseTable> labeledHBaseTables = new HashSet<>();
        final Set<HiveSQLFile> labeledHiveSQLFiles = new HashSet<>();
        final Set<OozieJobDefinition> labeledOozieJobDefinitions = new HashSet<>();

        // Labels chosen by name and by id are merged into one set, so a label selected both ways
        // is processed once, according to PlanLabel equality.
        final Set<PlanLabel> planLabels = Stream.concat(
                planLabelProvider.getLabelByNameList(transition.getPlanId(), createRMPolicyRequest.getSelectedLabelNames()).stream(),
                planLabelProvider.getLabelByIdList(transition.getPlanId(), createRMPolicyRequest.getSelectedLabelIds()).stream()
        ).collect(Collectors.toSet());

        // Stops before anything is saved when neither list matched an existing label of the plan.
        if (CollectionUtils.isEmpty(planLabels)) {
            throw new ValidationException("Replication policy definitions could not be created because the specified label(s) do not exist!");
        }

        // Groups the target cluster's services by their type string; the checks below use exact,
        // case-sensitive keys such as "HDFS" and "HIVE".
        final var targetServices = transition.getTarget()
                .getCluster()
                .getServices().stream()
                .collect(Collectors.groupingBy(ClusterService::getServiceType, Collectors.toSet()));
        final boolean hasTargetHdfsService = CollectionUtils.isNotEmpty(targetServices.get("HDFS"));
        final boolean hasTargetHiveService = CollectionUtils.isNotEmpty(targetServices.get("HIVE"));
        final boolean hasTargetHBaseService = CollectionUtils.isNotEmpty(targetServices.get("HBASE"));
        final boolean hasTargetOozieService = CollectionUtils.isNotEmpty(targetServices.get("OOZIE"));

        // Only each label's latest version counts. Each item kind is added only when the target
        // has the matching service: a target without HIVE gets neither Hive tables nor Hive SQL
        // files, and one without OOZIE gets no Oozie definitions linked.
        for (PlanLabel planLabel : planLabels) {
            LabelVersion latestVersion = planLabel.getLatestVersion();
            if (hasTargetHdfsService) {
                labeledHdfsLocations.addAll(latestVersion.getHdfsLocations());
            }
            if (hasTargetHiveService) {
                labeledHiveTables.addAll(latestVersion.getHiveTables());
                labeledHiveSQLFiles.addAll(latestVersion.getHiveSQLFiles());
            }
            //we dont migrate hbase with RM when non_rm_hbase option is set
            if (hasTargetHBaseService && !policyOptions.isNonRmHbase()) {
                labeledHBaseTables.addAll(latestVersion.getHBaseTables());
            }
            if (hasTargetOozieService) {
                labeledOozieJobDefinitions.addAll(latestVersion.getOozieJobDefinitions());
            }
        }

        // A missing frequency becomes 0 seconds rather than null, so every policy saved later
        // carries a non-null frequency.
        CreatePolicyDefinition policyDefinition = CreatePolicyDefinition
                .builder()
                .sourceClusterId(transition.getSource().getCluster().getClusterPK())
                .targetClusterId(transition.getTarget().getCluster().getClusterPK())
                .frequencyInSec(createRMPolicyRequest.getFrequencyInSec() != null ?
                        createRMPolicyRequest.getFrequencyInSec().longValue() : 0L)
                .build();

        // Returns every saved HDFS, Hive and HBase policy; Oozie definitions and Hive SQL files
        // are not returned, only linked to HDFS policies by id.
        return saveRmPolicies(labeledHdfsLocations, labeledHiveTables, labeledHBaseTables, labeledOozieJobDefinitions,
                labeledHiveSQLFiles, transition, policyDefinition);
    }

    @Transactional
    @Override
    public List<ClassicCluster> saveSourceClassicClusters(Long transitionId, String policyName, ClassicCluster sourceClassicCluster) {
        // Finds the policy by transition id plus name, so policy names are expected to be unique
        // within a transition.
        RMPolicy policy = rmPolicyRepository.findByTransitionIdAndName(transitionId, policyName);
        RMPolicyClassicCluster entity = RMPolicyClassicCluster
                .builder()
                .rmPolicyId(policy.getId())
                .classicClusterServerId(sourceClassicCluster.getServerId())
                .classicClusterClusterId(sourceClassicCluster.getClusterId())
                .classicClusterClusterLocationType(sourceClassicCluster.getClusterLocationType())
                .clusterRoleType(ClusterRoleType.SOURCE)
                .classicCluster(sourceClassicCluster)
                .build();

        // Saves the link only if no row with the same key exists, so repeated calls with the same
        // classic cluster add nothing and still return the current list.
        if (rmPolicyClassicClusterRepository.findById(entity.getPK()).isEmpty()) {
            rmPolicyClassicClusterRepository.saveAndFlush(entity);
            policy.getSourceRmPolicyClassicCluster().add(entity);
        }

        // Returns a new list, so callers changing it do not touch the policy's own collection.
        return new ArrayList<>(policy.getSourceClassicClusters());
    }

    @Transactional
    @Override
    public List<ClassicCluster> saveTargetClassicClusters(Long transitionId, String policyName, ClassicCluster targetClassicCluster) {
        // Same flow as saveSourceClassicClusters, but the link is stored with the TARGET role and
        // added to the target collection.
        RMPolicy policy = rmPolicyRepository.findByTransitionIdAndName(transitionId, policyName);
        RMPolicyClassicCluster entity = RMPolicyClassicCluster
                .builder()
                .rmPolicyId(policy.getId())
                .classicClusterServerId(targetClassicCluster.getServerId())
                .classicClusterClusterId(targetClassicCluster.getClusterId())
                .classicClusterClusterLocationType(targetClassicCluster.getClusterLocationType())
                .clusterRoleType(ClusterRoleType.TARGET)
                .classicCluster(targetClassicCluster)
                .build();

        // Checked by the entity's key, so calling twice with the same target classic cluster
        // leaves a single link row.
        if (rmPolicyClassicClusterRepository.findById(entity.getPK()).isEmpty()) {
            rmPolicyClassicClusterRepository.saveAndFlush(entity);
            policy.getTargetRmPolicyClassicCluster().add(entity);
        }

        return new ArrayList<>(policy.getTargetClassicClusters());
    }

    /**
     * Collect relative root locations from a list of locations based on a specific folder path.
     * This method organizes locations into a hierarchical structure represented as a map,
     * where each root location (key) is associated with a set of sibling locations.
     *
     * @param hdfsLocationsItems The original set of locations.
     * @param structureHdfsMappings A reference to collect folder contents based on structure mappings.
     * @param <L> The location type, which must extend {@link BaseLocation}.
     * @return A map containing relative root locations as keys and their sibling locations as values.
     */
    @Override
    public <L extends BaseLocation> Map<L, Set<L>> collectRelativeRootLocations(
            Set<L> hdfsLocationsItems, Map<Long, List<StructureMapping>> structureHdfsMappings) {

        // Keys are the roots that will get their own policies; values are the locations placed
        // under each root.
        Map<L, Set<L>> rootLocations = new HashMap<>();
        // Sorting by path length puts parents before their children, so a mapped folder is already
        // a key when deeper unmapped items look for a root. Items of equal length keep no defined
        // order.
        for (L location : hdfsLocationsItems.stream()
                .sorted(Comparator.comparingInt(item -> item.getPath().length())).toList()) {
            // Computed for every item but only used in the unmapped branch, where it is the folder
            // compared against existing roots.
            String folderPath = getFolderPath(location);
            // A location with its own structure mapping always starts or joins a root; a null
            // mapping map sends every item to the unmapped branch.
            if (Objects.nonNull(structureHdfsMappings) && structureHdfsMappings.containsKey(location.getId())) {
                if (location.isDirectory()) {
                    // A mapped directory becomes a root with an empty member set; its later
                    // descendants are attached by the unmapped branch.
                    rootLocations.computeIfAbsent(location, k -> new HashSet<>());
                } else {
                    // A mapped file is stored under its parent as the key, and the file becomes a
                    // member, so that parent can also collect other files in the same folder.
                    rootLocations.computeIfAbsent((L) location.getParent(), k -> new HashSet<>()).add(location);
                }
            } else {
                // An unmapped item joins the first existing root that contains its folder. Because
                // the keys sit in a HashMap and findAny is used, the root picked among several
                // nested matches is not fixed. An item under no root is dropped. Example: root
                // "/data" and file "/data/x/f.csv" give folder "/data/x/", which starts with
                // "/data/", so the file is added to that root.
                rootLocations.keySet().stream().filter(l -> isChildFolder(l, folderPath)).findAny()
                        .ifPresent(parentLocation -> rootLocations.get(parentLocation).add(location));
            }
        }

        return rootLocations;
    }

    /**
     * Returns the folder path of the given location with a trailing slash: the location's own path for
     * directories, its parent directory otherwise, or "/" if no path exists.
     * @param location the location for which the folder path is to be determined
     * @return the folder path ending with "/"
     */
    public String getFolderPath(BaseLocation location) {
        // Examples: directory "/a/b" gives "/a/b/"; file "/a/b/c.txt" gives "/a/b/"; file "c.txt"
        // has no slash, so lastIndexOf returns -1, which is clamped to 0, giving "" and then "/".
        // A null location or path also gives "/".
        return Optional.ofNullable(location)
                .map(BaseLocation::getPath)
                .map(path -> location.isDirectory() ? path : path.substring(0, Math.max(path.lastIndexOf('/'), 0)))
                .map(path -> path + "/")
                .orElse("/");
    }

    /**
     * Checks whether the given folder path lies below the parent location.
     *
     * @param parentLocation  The parent location.
     * @param siblingPath     The folder path used for comparison.
     * @return true if the folder path is inside the parent location.
     */
    private boolean isChildFolder(BaseLocation parentLocation, String siblingPath) {
        // The appended "/" stops sibling names that share a prefix from matching: parent "/data"
        // matches "/data/x/" but not "/database/".
        return siblingPath.startsWith(parentLocation.getPath() + "/");
    }

    @Transactional
    @Override
    public void deleteRMPolicies(final Long transitionId) {
        // Hive SQL files and Oozie definitions of the transition drop their policy reference
        // first, so nothing points at the rows deleted below.
        hiveSQLFileProvider.getAllByTransitionId(transitionId).forEach(hiveSQLFile -> hiveSQLFile.setRmPolicyId(null));
        oozieJobDefinitionProvider.getAllByTransitionId(transitionId).forEach(oozieJobDefinition -> oozieJobDefinition.setRmPolicyId(null));

        List<RMPolicy> rmPolicies = rmPolicyRepository.findAllByTransitionId(transitionId);
        // The remote delete runs before local rows are removed; it logs failures instead of
        // throwing, so the local delete still goes ahead when the replication manager cannot be
        // reached.
        deletePoliciesFromRm(transitionId, RMPolicyMapper.toRMPolicyViews(rmPolicies, null, null));

        // Classic-cluster link rows have to go and the policy collections are cleared before the
        // policies themselves are deleted.
        rmPolicies.forEach(policy -> {
            rmPolicyClassicClusterRepository.findByRmPolicyId(policy.getId())
                    .ifPresent(rmPolicyClassicClusterRepository::deleteAll);
            policy.setSourceRmPolicyClassicCluster(null);
            policy.setTargetRmPolicyClassicCluster(null);
        });

        // Deletes every policy row of the transition in one call, including any added since the
        // list above was read.
        rmPolicyRepository.deleteByTransitionId(transitionId);
    }

    private void deletePoliciesFromRm(Long transitionId, Collection<RMPolicyView> rmPolicies) throws ApiException {
        // With no policies the transition is not loaded and no remote call is made.
        if (CollectionUtils.isNotEmpty(rmPolicies)) {
            try {
                Transition transition = transitionService.getTransition(transitionId);
                // The location type picked from source and target decides both the REST server
                // built and the client instance used.
                ClusterLocationType replicationLocationType = ReplicationManagerClient.getReplicationManagerLocation(
                        transition.getSource(), transition.getTarget()
                );

                Credential rmAppCredential = credentialService.getReplicationmanagerCredential(true);
                final BasicAuthRestServer authRestServer = new ReplicationManagerUtils().createRmApiRestServer(
                        replicationLocationType, transition, rmAppCredential
                );
                ReplicationManagerClient replicationManagerClient = ReplicationManagerClient.getClientInstance(
                        replicationLocationType
                );

                // Runs inside the caller's transaction; only ApiException is caught here, so any
                // other exception still propagates out of deleteRMPolicies.
                replicationManagerClient.deletePolicies(authRestServer, rmPolicies);
            } catch (ApiException e) {
                LOGGER.error("Failed to delete RM policies: {}, {}",
                        rmPolicies.stream().map(RMPolicyView::getName).collect(Collectors.joining(", ")),
                        e.getMessage(), e);
                // It is ok to proceed with transition delete
            }
        }
    }

    private List<RMPolicy> saveRmPolicies(
            final Set<HdfsLocation> hdfsLocations,
            final Set<HiveTable> hiveTables,
            final Set<HBaseTable> hBaseTables,
            final Set<OozieJobDefinition> oozieJobDefinitions,
            final Set<HiveSQLFile> hiveSQLFiles,
            final Transition transition,
            final CreatePolicyDefinition createPolicyDefinition
    ) {
        // CM when the source has a POWERSCALE service, CDP_CLI otherwise; one value is applied to
        // every policy of this call.
        RMPolicySubmitType rmPolicySubmitType = getRmPolicySubmitType(transition.getSource());
        // Mappings keyed by source location id for HDFS data; a location with no entry gets no
        // HDFS policy.
        Map<Long, List<StructureMapping>> structureHdfsMappings = structureMappingProvider.getStructureMappingsBySourceRoleType(
                transition.getPlanId(), StructureMappingRoleType.HDFS_DATA);

        // HDFS policies are saved inside getHdfsRMPolicies, so they already have ids when the
        // Oozie and Hive SQL links below read them.
        List<HdfsRMPolicy> hdfsPolicies = getHdfsRMPolicies(hdfsLocations, transition, structureHdfsMappings);
        // Each Oozie definition is linked to the first HDFS policy, in list order, whose source
        // path equals the definition's path or is one of its parent folders. Definitions with no
        // match keep their current policy id.
        oozieJobDefinitions.forEach(oozieJobDefinition ->
                hdfsPolicies.stream()
                        .filter(hdfsRMPolicy -> FileUtils.isSameOrUnderPath(oozieJobDefinition.getPath(), hdfsRMPolicy.getSourceHdfsPath()))
                        .findFirst()
                        .ifPresent(hdfsRMPolicy -> oozieJobDefinition.setRmPolicyId(hdfsRMPolicy.getId()))
        );

        // Hive SQL files follow the same first-match rule, using each file's source HDFS path;
        // files with no matching policy keep their current id.
        hiveSQLFiles.forEach(hiveSQLFile -> {
            hdfsPolicies.stream()
                    .filter(hdfsRMPolicy -> FileUtils.isSameOrUnderPath(hiveSQLFile.getSourceHdfsPath(), hdfsRMPolicy.getSourceHdfsPath()))
                    .findFirst()
                    .ifPresent(hdfsRMPolicy -> hiveSQLFile.setRmPolicyId(hdfsRMPolicy.getId()));
        });

        // All labeled Hive tables go into a single Hive policy; none is created when there are no
        // tables.
        List<HiveRMPolicy> hiveRMPolicies = new ArrayList<>();
        if (!hiveTables.isEmpty()) {
            // Boolean.parseBoolean is case-insensitive and treats any value other than "true",
            // including the "false" default, as false.
            var hiveReplicateSentryPolicies = Boolean.parseBoolean(
                    getTargetUserSettingValue(transition, "hive_replicate_sentry_policies", "false")
            );
            // Saved at once so it has an id when its name is generated below.
            HiveRMPolicy hiveRMPolicy = rmPolicyRepository.saveAndFlush(HiveRMPolicy.builder()
                    .hiveReplicateSentryPolicies(hiveReplicateSentryPolicies)
                    .targetPath(getTargetUserSettingValue(transition, getHiveTargetStorageBasePath(), ""))
                    .hiveTables(hiveTables)
                    .userName(getMigrateWithUserName(transition))
                    .build());
            hiveRMPolicies.add(hiveRMPolicy);
        }

        List<HBaseRMPolicy> hBaseRMPolicies = new ArrayList<>();
        // At most one HBase policy; the set is empty when the target has no HBASE service or the
        // non-RM HBase option is set.
        if (!hBaseTables.isEmpty()) {
            // The HBase target path reads the same user-setting key as HDFS, with "" when unset.
            HBaseRMPolicy hbaseRMPolicy = rmPolicyRepository.saveAndFlush(HBaseRMPolicy.builder()
                    .targetPath(getTargetUserSettingValue(transition, getHdfsTargetStorageBasePath(), ""))
                    .hBaseTables(hBaseTables)
                    .userName(getMigrateWithUserName(transition))
                    .build());
            hBaseRMPolicies.add(hbaseRMPolicy);
        }

        try {
            // Concatenates HDFS, then Hive, then HBase policies and saves them all again after
            // peek stamps the shared fields. peek runs as toList consumes the stream, so every
            // policy is stamped before the save.
            return rmPolicyRepository.saveAllAndFlush(
                    Stream.concat(Stream.concat(hdfsPolicies.stream(), hiveRMPolicies.stream()), hBaseRMPolicies.stream())
                            .peek(rmPolicy -> {
                                rmPolicy.setFrequencyInSec(createPolicyDefinition.frequencyInSec);
                                // The name includes the policy id, which exists only because every
                                // policy was saved once before this point.
                                rmPolicy.setName(createRMPolicyName(rmPolicy, transition.getId()));
                                rmPolicy.setRmPolicyState(RMPolicyState.NEW);
                                rmPolicy.setRmPolicySubmitType(rmPolicySubmitType);
                                rmPolicy.setSourceClusterId(createPolicyDefinition.sourceClusterId);
                                rmPolicy.setStartTime(createPolicyDefinition.startTime);
                                rmPolicy.setTargetClusterId(createPolicyDefinition.targetClusterId);
                                rmPolicy.setTransitionId(transition.getId());
                            }).toList()
            );
        } catch (Exception e) {
            // Logs the failure and rethrows it unchanged, so the caller's transaction sees the
            // original exception.
            LOGGER.error("Failed to save RMPolicy {}", e.getMessage(), e);
            throw e;
        }
    }

    @NotNull
    private String getMigrateWithUserName(Transition transition) {
        // Resolves, on the source cluster, the process user of the service named in storage
        // command settings. It is called once for each policy built, and a missing user stops
        // policy creation with ValidationException.
        return KerberosUtils.getProcessUserForService(
                        applicationProperties.getStorageCommandExecution().getMigrateWithUserOfService(),
                        transition.getSource().getCluster()).orElseThrow(
                () -> new ValidationException("Migrate with process user is not defined for source service: %s"
                        .formatted(applicationProperties.getStorageCommandExecution().getMigrateWithUserOfService()))
        );
    }

    private List<HdfsRMPolicy> getHdfsRMPolicies(final Set<HdfsLocation> hdfsLocations, final Transition transition,
            Map<Long, List<StructureMapping>> structureHdfsMappings) {
        // Groups the labeled HDFS locations into roots and their members.
        Map<HdfsLocation, Set<HdfsLocation>> rootLocations = collectRelativeRootLocations(hdfsLocations,
                structureHdfsMappings);

        // Each root yields one policy per structure mapping. Roots that are only parents of mapped
        // files have no mapping and yield none here. These policies get a null child set, which
        // buildHdfsPolicy turns into an empty one.
        var folderPolicies = rootLocations.keySet().stream()
                .flatMap(location -> createHdfsRMPoliciesIfMapped(location, null, transition, structureHdfsMappings));

        // Only roots without their own mapping (parents added for mapped files) are expanded. Each
        // member gets policies from its own mappings, so unmapped members yield nothing. Members
        // of a mapped directory root get no policy of their own. Example: mapped file "/raw/f.csv"
        // with one mapping gives root "/raw", no folder policy, and one file policy with source
        // path "/raw/f.csv".
        var filePolicies = rootLocations.entrySet().stream()
                .filter(entry -> !structureHdfsMappings.containsKey(entry.getKey().getId()))
                .flatMap(entry -> entry.getValue().stream()
                        .flatMap(location -> createHdfsRMPoliciesIfMapped(location, Set.of(), transition, structureHdfsMappings)));

        var hdfsPolicies = Stream.concat(folderPolicies, filePolicies).toList();
        // Saves all HDFS policies together so their generated ids are available to the caller.
        return rmPolicyRepository.saveAllAndFlush(hdfsPolicies);
    }

    private Stream<HdfsRMPolicy> createHdfsRMPoliciesIfMapped(HdfsLocation location, Set<HdfsLocation> childLocations,
            Transition transition, Map<Long, List<StructureMapping>> structureHdfsMappings) {
        // A location can have several mappings, for example to more than one target, and gets one
        // policy for each.
        List<StructureMapping> mappings = structureHdfsMappings.get(location.getId());
        if (mappings == null) {
            return Stream.empty();
        }
        return mappings.stream()
                .map(mapping -> buildHdfsPolicy(transition, location, childLocations, mapping));
    }

    private Pair<? extends BaseSnapshot, ? extends BaseSnapshot> getOrCreateSnapshotForReplication(
            SnapshottableId baseSnapshottableId, Long sourceLocationId, Long targetLocationId) {
        // A null snapshottable id means no snapshots, so null is returned and every snapshot id
        // that depends on it stays null. The storage type picks the HDFS or Ozone snapshot
        // service; the pair's left and right are read as base and current snapshot.
        return (baseSnapshottableId != null ?
            switch (baseSnapshottableId.getRefSnapshotStorageType()) {
                case HDFS -> hdfsSnapshotService.getOrCreateSnapshotForReplication(
                        baseSnapshottableId.getRefSnapshotStorageId(),
                        sourceLocationId, targetLocationId);

                case O3FS -> ozoneSnapshotService.getOrCreateSnapshotForReplication(
                        baseSnapshottableId.getRefSnapshotStorageId(),
                        sourceLocationId, targetLocationId);

                // Any storage type other than HDFS or O3FS is rejected with
                // IllegalArgumentException.
                default -> throw new IllegalArgumentException("Unsupported target storage type for FS migration: "
                        + baseSnapshottableId.getRefSnapshotStorageType());
            } : null);
    }

    private SnapshottableId getSnapshottableId(StructureMappingRoleType roleType, Long locationId) {
        // HDFS uses the location's snapshottable parent id, and Ozone uses the bucket namespace id
        // only when that bucket is snapshottable. Either gives null when the location is unknown
        // or not snapshottable. Other role types throw.
        Long sourceLocationId = switch (roleType) {
            case HDFS_DATA:
                yield hdfsLocationProvider.getHdfsLocationById(locationId)
                        .map(HdfsLocation::getSnapshottableParentId).orElse(null);
            case OZONE_DATA:
                yield ozoneLocationProvider.getOzoneLocation(locationId)
                        .filter(ozoneLocation -> ozoneLocation.getBucketNamespace().getSnapshottable())
                        .map(OzoneLocation::getBucketNamespaceId).orElse(null);
            default:
                throw new IllegalArgumentException("Unsupported target role type for FS migration: " + roleType);
        };

        // Returns null instead of an id with a null storage id, so callers only null-check the
        // whole object.
        return sourceLocationId != null ? SnapshottableId.builder()
                .refSnapshotStorageId(sourceLocationId)
                .refSnapshotStorageType(toStorageProtocolType(roleType))
                .build()
                : null;
    }

    private StorageProtocolType toStorageProtocolType(StructureMappingRoleType roleType) {
        // Maps HDFS_DATA to HDFS and OZONE_DATA to O3FS; the snapshot dispatch above switches on
        // this value.
        return switch (roleType) {
            case HDFS_DATA:
                yield StorageProtocolType.HDFS;
            case OZONE_DATA:
                yield StorageProtocolType.O3FS;
            default:
                throw new IllegalArgumentException("Unsupported role type for FS migration: " + roleType);
        };
    }

    private HdfsRMPolicy buildHdfsPolicy(Transition transition, HdfsLocation rootLocation, Set<HdfsLocation> childLocations,
            StructureMapping structureMapping) {
        // Always computed, so a source role type other than HDFS_DATA or OZONE_DATA throws here,
        // even for targets that take no snapshots.
        SnapshottableId sourceSnapshottableId = getSnapshottableId(
                structureMapping.getSourceRoleType(), structureMapping.getSourceLocationId());

        SnapshottableId targetSnapshottableId = useTargetSnapshotForReplication ?
                getSnapshottableId(structureMapping.getTargetRoleType(), structureMapping.getTargetLocationId())
                : null;

        // if target storage is ozone, we need to get or create a base and current snapshot for replication
        Pair<? extends BaseSnapshot, ? extends BaseSnapshot> sourceHdfsSnapshots = structureMapping.getTargetRoleType() == StructureMappingRoleType.OZONE_DATA ? getOrCreateSnapshotForReplication(
                sourceSnapshottableId, structureMapping.getSourceLocationId(), structureMapping.getTargetLocationId()) : null;
        // The target side passes the two location ids in swapped order, with the target location
        // first. Both pairs stay null for non-Ozone targets, so HDFS-to-HDFS policies carry no
        // snapshot ids.
        Pair<? extends BaseSnapshot, ? extends BaseSnapshot> targetBaseSnapshots = structureMapping.getTargetRoleType() == StructureMappingRoleType.OZONE_DATA ? getOrCreateSnapshotForReplication(
                targetSnapshottableId, structureMapping.getTargetLocationId(), structureMapping.getSourceLocationId()) : null;

        // The source path is the root's path: the folder for a directory policy, the file itself
        // for a file policy.
        return HdfsRMPolicy.builder().sourceHdfsPath(rootLocation.getPath())
                .targetPath(getTargetPath(structureMapping))
                .targetServiceName(SourceServiceUtils.findServiceNameByType(
                        transition.getTarget().getCluster(),
                        structureMapping.getTargetRoleType()))
                .targetRoleType(structureMapping.getTargetRoleType())
                .fsLocationId(rootLocation.getId())
                .sourceServiceName(getBaseServiceName(transition.getSource()))
                .mapreduceServiceName(getMapreduceServiceName(transition))
                .locations(CollectionUtils.isEmpty(childLocations) ? Set.of() : childLocations)

                .sourceBaseSnapshotId(sourceHdfsSnapshots != null && sourceHdfsSnapshots.getLeft() != null ?
                        sourceHdfsSnapshots.getLeft().getId() : null)
                .sourceCurrentSnapshotId(sourceHdfsSnapshots != null && sourceHdfsSnapshots.getRight() != null ?
                        sourceHdfsSnapshots.getRight().getId() : null)
                .targetBaseSnapshotId(targetBaseSnapshots != null && targetBaseSnapshots.getLeft() != null ?
                        targetBaseSnapshots.getLeft().getId() : null)
                .targetCurrentSnapshotId(targetBaseSnapshots != null && targetBaseSnapshots.getRight() != null ?
                        targetBaseSnapshots.getRight().getId() : null)

                .userName(getMigrateWithUserName(transition))
                .build();
    }

    /**
     * A missing YARN service is logged and gives "" instead of failing, so the policy is still
     * created without a MapReduce service name.
     */
    private String getMapreduceServiceName(Transition transition) {
        String yarnServiceType = "YARN";
        try {
            return SourceServiceUtils.findServiceNameByType(
                    transition.getSource().getCluster(),
                    yarnServiceType);
        } catch (SourceServiceNotFoundException e) {
            LOGGER.warn("Could not find service {} for source cluster {}!",
                    yarnServiceType, transition.getSource().getCluster());
            return "";
        }
    }

    private RMPolicySubmitType getRmPolicySubmitType(ManagedCluster source) {
        // Objects.equals keeps a service with a null type from failing the check.
        return source.getCluster().getServices().stream()
                .filter(sourceService -> Objects.equals(sourceService.getServiceType(), "POWERSCALE"))
                .findFirst()
                .map(sourceService -> RMPolicySubmitType.CM)
                .orElse(RMPolicySubmitType.CDP_CLI);
    }

    private String getBaseServiceName(ManagedCluster source) {
        try {
            // POWERSCALE wins when present. Otherwise the HDFS lookup is used, and its not-found
            // exception propagates if the source has neither service.
            return SourceServiceUtils.findServiceNameByType(source.getCluster(), "POWERSCALE");
        } catch (SourceServiceNotFoundException e) {
            return SourceServiceUtils.findServiceNameByType(source.getCluster(), "HDFS");
        }
    }

    private String createRMPolicyName(RMPolicy rmPolicy, Long transitionId) {
        // Parts are transition id, policy id, data type, a random UUID and the source data. Null
        // parts are skipped, but an empty source data string stays and leaves a trailing hyphen.
        // Characters outside letters, digits, "_", ":" and "-" become "_", runs of "_" collapse to
        // one, and parts are joined with "-". Example: 7, 42, "hdfs", a UUID and "my data.csv"
        // give "7-42-hdfs-<uuid>-my_data_csv", which is 58 characters.
        String name = Stream.of(transitionId, rmPolicy.getId(), getDataType(rmPolicy), UUID.randomUUID(), getSourceData(rmPolicy))
                .filter(Objects::nonNull)
                .map(Object::toString)
                .map(part -> part.replaceAll("[^a-zA-Z0-9_:-]", "_"))
                .map(part -> part.replaceAll("_+", "_"))
                .collect(Collectors.joining("-"));

        // Truncated to 64 characters, so long source data is cut first; the random UUID keeps
        // names distinct when the ids and data match.
        return name.length() > 64 ? name.substring(0, 64) : name;
    }

    private String getDataType(RMPolicy rmPolicy) {
        // "unknown" covers any subtype not listed below.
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

    private String getSourceData(RMPolicy rmPolicy) {
        String sourceData = "";

        if (rmPolicy instanceof HdfsRMPolicy hdfsRMPolicy) {
            // HDFS policies use FileUtils.lastName of their source path.
            sourceData = FileUtils.lastName(hdfsRMPolicy.getSourceHdfsPath());
        } else if (rmPolicy instanceof HiveRMPolicy hiveRMPolicy) {
            // At most four table names, in the set's iteration order. The comma joins are turned
            // into "_" by createRMPolicyName.
            sourceData = hiveRMPolicy.getHiveTables().stream().map(HiveTable::getTblName).limit(4).collect(Collectors.joining(","));
        } else if (rmPolicy instanceof HBaseRMPolicy hbaseRMPolicy) {
            sourceData =hbaseRMPolicy.getHBaseTables().stream().map(HBaseTable::getTableName).limit(4).collect(Collectors.joining(","));
        }

        return sourceData;
    }

    private String getTargetPath(StructureMapping structureMapping) {
        // Routes HDFS targets through getHdfsPath and Ozone targets through the prefixed Ozone
        // path, passing either through FileUtils.parentPath. Other role types throw, and an
        // unknown location id throws ApiException.
        return switch (structureMapping.getTargetRoleType()) {
            case HDFS_DATA:
                yield FileUtils.parentPath(getHdfsPath(structureMapping.getTargetLocationId()));
            case OZONE_DATA:
                yield FileUtils.parentPath(addOzonePrefix(structureMapping.getTargetLocationId()));
            default:
                throw new IllegalArgumentException("Unsupported target role type for FS migration: " + structureMapping.getTargetRoleType());
        };
    }

    private String getTargetUserSettingValue(Transition transition, String settingKey, String defaultValue) {
        // The provider's value is turned into a String with toString, so the default given by
        // callers ("false" or "") comes back as text.
        return transitionUserSettingProvider.getUserSettingValue(
                transition.getId(), settingKey, defaultValue).toString();
    }

    @Transactional(readOnly = true)
    @Override
    public List<RMPolicy> getRmPolicies(Long transitionId) {
        return rmPolicyRepository.findAllByTransitionId(transitionId);
    }

    @Override
    public RMPolicyOptions createPolicyOptions() {
        // A new default options object on each call, so callers can change it freely.
        return new RMPolicyOptions();
    }

    @Transactional
    @Override
    public Optional<RMPolicy> updateRmPolicyState(Long transitionId, String policyName, RMPolicyState rmPolicyState) {
        // A null state or an unknown name returns empty and saves nothing.
        if (rmPolicyState != null) {
            RMPolicy rmPolicy = rmPolicyRepository.findByTransitionIdAndName(transitionId, policyName);
            if (rmPolicy != null) {
                rmPolicy.setRmPolicyState(rmPolicyState);
                return Optional.of(rmPolicyRepository.<RMPolicy>save(rmPolicy));
            }
        }
        return Optional.empty();
    }

    @Transactional
    @Override
    public void saveJobCommandResult(Long rmPolicyId, JobCommandResult jobCommandResult) {
        // An unknown policy id is ignored silently and nothing is saved.
        rmPolicyRepository.findById(rmPolicyId).ifPresent(rmPolicy -> {
            if (rmPolicy.getJobCommandResults() == null) {
                rmPolicy.setJobCommandResults(new ArrayList<>());
            }
            // The result and each of its steps are stamped with the policy id, and the result with
            // the policy's target cluster id, before the result service stores them.
            jobCommandResult.setClusterId(rmPolicy.getTargetClusterId());
            jobCommandResult.setRmPolicyId(rmPolicyId);
            if (jobCommandResult.getJobCommandResultSteps() != null) {
                jobCommandResult.getJobCommandResultSteps().forEach(jobCommandResultStep ->
                    jobCommandResultStep.setRmPolicyId(rmPolicyId));
            }
            jobCommandResultService.saveJobCommandResult(jobCommandResult);
        });
    }

    @Transactional(readOnly = true)
    @Override
    public List<RMPolicy> getRmPoliciesByState(Long transitionId, List<RMPolicyState> states) {
        return rmPolicyRepository.findAllByTransitionIdAndRmPolicyStateIn(transitionId, states);
    }

    /**
     * Updates the snapshot ids of the given RM policies in bulk. If no policies are provided,
     * nothing is updated.
     *
     * @param rmPolicies A list of RM policy views holding the values to be stored
     */
    @Override
    public void updateRmPolicy(List<RMPolicyView> rmPolicies) {
        if (rmPolicies == null || rmPolicies.isEmpty()) {
            LOGGER.trace("No RM policy provided for update");
            return;
        }

        List<Long> policyIds = rmPolicies.stream()
                .map(RMPolicyView::getId)
                .toList();

        // Loads all listed policies in one query and indexes them by id for the loop below.
        Map<Long, RMPolicy> entityMap = rmPolicyRepository.findAllById(policyIds)
                .stream()
                .collect(Collectors.toMap(RMPolicy::getId, Function.identity()));

        for (RMPolicyView rmPolicy : rmPolicies) {
            RMPolicy entity = entityMap.get(rmPolicy.getId());
            // Views whose id matches no stored policy are logged and skipped; the rest are still
            // updated.
            if (entity == null) {
                LOGGER.warn("RM policy not found for ID: {}", rmPolicy.getId());
                continue;
            }
            // All four snapshot ids are overwritten, null values included, so a view without
            // snapshot ids clears them on the entity.
            entity.setSourceCurrentSnapshotId(rmPolicy.getSourceCurrentSnapshotId());
            entity.setTargetCurrentSnapshotId(rmPolicy.getTargetCurrentSnapshotId());
            entity.setSourceBaseSnapshotId(rmPolicy.getSourceBaseSnapshotId());
            entity.setTargetBaseSnapshotId(rmPolicy.getTargetBaseSnapshotId());

        }
        // Saves every loaded entity in one call after all views have been applied.
        rmPolicyRepository.saveAll(entityMap.values());
    }

}
