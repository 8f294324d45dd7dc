/*
 * Shared base for transition extension plugins that prepares a transition's side data. It creates
 * Replication Manager policies from the createRMPolicies entry of the request properties, fills
 * transition label data once, reads non-RM HBase user settings, writes the selected Hive SQL
 * scripts to disk at paths derived from their mapped target locations, processes Oozie job
 * properties and definitions with progress events, and deletes a transition's RM policies. Label
 * selection for label data and HQL files comes from
 * BaseTransitionAdditionalParamPluginService.getSelectedLabels, so it is empty until the
 * transition has an additional param and a plan id. Directory paths come from
 * ApplicationProperties with variables substituted per transition id.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFilePK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFile;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.CreateRMPolicyRequest;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.OozieJobPropertyProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.transitions.label_data.TransitionLabelDataProvider;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyGenerator;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieJobDefinitionProcessor;
import com.wellerix.migration.cma.master.core.workloads.sql.PlanHiveSqlService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.util.CollectionUtils;

public abstract class BaseTransitionExtensionService extends BasePluginService {

    /**
     * Key in the additional request properties whose value is a list of policy requests.
     */
    private static final String CREATE_RM_POLICIES = "createRMPolicies";
    /**
     * User setting keys, matched ignoring case in isNonRmHbaseMigration.
     */
    private static final String NON_RM_HBASE = "non_rm_hbase";
    private static final String ONLY_NON_RM_HBASE = "only_non_rm_hbase";

    /**
     * Built with Path.of, so the separator is the platform's and, with no leading separator, the
     * path is relative.
     */
    public static final String DEFAULT_LOCAL_HIVE_SCRIPTS_STORAGE_BASE_PATH = java.nio.file.Path.of("user", "cma", "local").toString();
    public static final String DEFAULT_REMOTE_HIVE_SCRIPTS_STORAGE_BASE_PATH = java.nio.file.Path.of("user", "cma", "remote").toString();

    private final RMPolicyProvider rmPolicyService;
    private final RMPolicyGenerator rmPolicyGenerator;
    private final TransitionLabelDataProvider transitionLabelDataProvider;
    protected final BaseTransitionAdditionalParamPluginService baseTransitionAdditionalParamPluginService;
    private final StructureMappingService structureMappingService;
    protected final ApplicationProperties applicationProperties;
    protected final TransitionUserSettingProvider transitionUserSettingProvider;
    protected final TransitionCreationEventProvider transitionCreationEventProvider;
    protected final OozieJobPropertyProvider oozieJobPropertyProvider;
    protected final OozieJobDefinitionProcessor oozieJobDefinitionProcessor;
    private final PlanHiveSqlService planHiveSqlService;
    private final BucketNamespaceService bucketNamespaceService;

    protected void setTransitionLabelData(final Transition transition, final boolean isNonRmHbase) {
        // Label data is created only when absent, so later calls keep the first result even if the
        // non-RM HBase flag differs.
        if (transition.getTransitionLabelData() == null) {
            transition.setTransitionLabelData(
                    transitionLabelDataProvider.createTransitionLabelData(transition.getId(),
                            transition.getTarget().getCluster().getServices(),
                            baseTransitionAdditionalParamPluginService.getSelectedLabels(transition),
                            isNonRmHbase));
        }
    }

    protected void generateRmPolicies(final Transition transition, final Map<String, Object> additionalRequestProperties,
                                      final boolean isNonRmHbase) {
        // Nothing is created when the map is null, empty or lacks the createRMPolicies key.
        if (!CollectionUtils.isEmpty(additionalRequestProperties) &&
                additionalRequestProperties.containsKey(CREATE_RM_POLICIES)) {
            final List<RMPolicy> policies = new ArrayList<>();
            try {
                // A fresh mapper with the Java time module converts the raw map and list structure
                // into typed requests, including any java.time fields.
                final ObjectMapper o = new ObjectMapper()
                        .registerModule(new JavaTimeModule());
                final List<CreateRMPolicyRequest> policyRequestList = o.convertValue(additionalRequestProperties.get(CREATE_RM_POLICIES),
                        new TypeReference<List<CreateRMPolicyRequest>>() {});

                if (!CollectionUtils.isEmpty(policyRequestList)) {
                    for (final CreateRMPolicyRequest request : policyRequestList) {
                        // Every request creates its own policies with options carrying the non-RM
                        // HBase flag, and all of them accumulate in one list.
                        policies.addAll(rmPolicyService.createPolicies(transition, request, rmPolicyService.createPolicyOptions()
                                .withNonRmHbase(isNonRmHbase)));
                    }
                }
            } catch (Exception e) {
                // A conversion or creation failure stops at the failing request; policies created
                // for earlier requests are not removed here.
                throw new ApiException("Wrong policy creation properties!%n%s".formatted(e.getMessage()), e);
            }
            // The generator takes no arguments, so the list only decides whether definition files
            // are generated at all.
            if (!policies.isEmpty()) {
                try {
                    rmPolicyGenerator.generatePolicyDefinitions();
                } catch (Exception e) {
                    throw new ApiException("Failed to create policy definition files!%n%s".formatted(e.getMessage()), e);
                }
            }
        }
    }

    protected BaseTransitionExtensionService(final PluginDetailsProvider pluginDetailsProvider,
                                             final RMPolicyProvider rmPolicyService,
                                             final RMPolicyGenerator rmPolicyGenerator,
                                             final TransitionLabelDataProvider transitionLabelDataProvider,
                                             final BaseTransitionAdditionalParamPluginService baseTransitionAdditionalParamPluginService,
                                             final StructureMappingService structureMappingService,
                                             final ApplicationProperties applicationProperties,
                                             final TransitionUserSettingProvider transitionUserSettingProvider,
                                             final TransitionCreationEventProvider transitionCreationEventProvider,
                                             final OozieJobPropertyProvider oozieJobPropertyProvider,
                                             final OozieJobDefinitionProcessor oozieJobDefinitionProcessor,
                                             final PlanHiveSqlService planHiveSqlService,
                                             final BucketNamespaceService bucketNamespaceService) {
        super(pluginDetailsProvider);
        this.rmPolicyService = rmPolicyService;
        this.rmPolicyGenerator = rmPolicyGenerator;
        this.transitionLabelDataProvider = transitionLabelDataProvider;
        this.baseTransitionAdditionalParamPluginService = baseTransitionAdditionalParamPluginService;
        this.structureMappingService = structureMappingService;
        this.applicationProperties = applicationProperties;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.transitionCreationEventProvider = transitionCreationEventProvider;
        this.oozieJobPropertyProvider = oozieJobPropertyProvider;
        this.oozieJobDefinitionProcessor = oozieJobDefinitionProcessor;
        this.planHiveSqlService = planHiveSqlService;
        this.bucketNamespaceService = bucketNamespaceService;
    }

    /**
     * Checks the transition user settings for a non-RM HBASE migration
     *
     * @param transition whose user settings are checked
     * @return true if the migration is a non-RM HBASE migration
     */
    protected boolean isNonRmHbaseMigration(final Transition transition) {
        // Keys are lowercased before collecting, so toMap throws on duplicates such as both
        // NON_RM_HBASE and non_rm_hbase, and also on a null setting value.
        final Map<String, Object> nonRmUserSettings =
                transition.getTransitionUserSettings().stream()
                        .filter(us -> StringUtils.equalsIgnoreCase(us.getSettingKey(), BaseTransitionExtensionService.NON_RM_HBASE) ||
                                StringUtils.equalsIgnoreCase(us.getSettingKey(), BaseTransitionExtensionService.ONLY_NON_RM_HBASE))
                        .map(entry -> Pair.of(StringUtils.lowerCase(entry.getSettingKey()), entry.getSettingValue()))
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue));

        // The only_non_rm_hbase key counts with any value, while non_rm_hbase counts only if its
        // value parses as true ignoring case; for example, non_rm_hbase set to TRUE gives true,
        // set to yes gives false, and only_non_rm_hbase set to false still gives true.
        return !nonRmUserSettings.isEmpty() &&
                (
                        nonRmUserSettings.containsKey(BaseTransitionExtensionService.ONLY_NON_RM_HBASE) ||
                                nonRmUserSettings.containsKey(BaseTransitionExtensionService.NON_RM_HBASE) &&
                                        Boolean.parseBoolean(nonRmUserSettings.get(BaseTransitionExtensionService.NON_RM_HBASE).toString())
                );
    }


    /**
     * Returns the path to the HQL directory inside the transition-data directory of a specific transition
     *
     * @param transition id of the transition used for the path
     * @return HQL folder of the transition
     */
    public String getHqlsDir(final Long transition) {
        // The substitutor replaces path variables using the home directory and transition id; the
        // HQL path is joined under the transition-data path before substitution.
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), transition);
        return pathVariableSubstitutor.replace(Paths.get(applicationProperties.getAnsible().getTransitionData().getPath(),
                applicationProperties.getTransition().getHqlTransitionProperties().getPath()));
    }

    /**
     * Same substitution as getHqlsDir, but for the transition-data root alone.
     */
    public String getTransitionDir(final Long transitionId) {
        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), transitionId);
        return pathVariableSubstitutor.replace(Paths.get(applicationProperties.getAnsible().getTransitionData().getPath()));
    }

    /**
     * Saves hql scripts to the disk
     *
     * @param transition is used to provide transition info for the hql file path
     */
    protected void saveHqlFiles(final Transition transition, final String localHiveScriptsCloudStorageBasePath,
                                final String remoteHiveScriptsCloudStorageBasePath) {
        try {
            // Hive SQL files from the selected labels' latest versions are resolved to plan-level
            // files for the transition's plan and version, keeping only those ready for
            // transition.
            List<PlanHiveSqlFile> planHiveSQLFiles = baseTransitionAdditionalParamPluginService.getSelectedLabels(transition)
                    .stream()
                    .map(Label::getLatestVersion)
                    .map(LabelVersion::getHiveSQLFiles)
                    .flatMap(hiveSQLFiles -> planHiveSqlService
                            .getPlanHiveSQLFiles(transition.getPlanId(), transition.getPlanVersionNo(), hiveSQLFiles)
                            .stream())
                    .filter(PlanHiveSqlFile::isReadyForTransition)
                    .toList();

            Map<HiveSQLFilePK, FSLocationPath> mappedTargetLocations = structureMappingService.getMappedTargetLocations(transition.getPlanId(),
                    transition.getPlanVersionNo(), planHiveSQLFiles.stream()
                            .map(PlanHiveSqlFile::getHiveSQLFile)
                            .collect(Collectors.toSet()));

            ApplicationProperties.FSLocationProperties fsLocationProperties = applicationProperties.getTransition()
                    .getFsLocationProperties();

            String transitionHqlDir = getHqlsDir(transition.getId());

            for (PlanHiveSqlFile planHiveSqlFile : planHiveSQLFiles) {
                // The key is rebuilt from server id, cluster id and hashed path so it matches the
                // keys of the mapped target locations.
                HiveSQLFilePK hiveSQLFileId = HiveSQLFilePK.builder()
                        .serverId(planHiveSqlFile.getServerId())
                        .clusterId(planHiveSqlFile.getClusterId())
                        .hashedPath(planHiveSqlFile.getHashedPath())
                        .build();

                FSLocationPath fsLocationPath = mappedTargetLocations.get(hiveSQLFileId);

                if (fsLocationPath == null) {
                    // A ValidationException passes through unchanged, while the ApiException below
                    // and any other failure are rewrapped in the generic catch; files written for
                    // earlier entries stay on disk.
                    throw new ValidationException("No target location found for Hive SQL file: " + planHiveSqlFile.getPath());
                }

                if (StringUtils.isBlank(fsLocationPath.path())) {
                    throw new ApiException("Invalid path in target location for file: " + planHiveSqlFile.getPath());
                }

                String fsRootPath;
                // The root segment is the HDFS prefix, the Ozone prefix joined with the bucket's
                // volume path, or nothing for other location types.
                if (fsLocationPath instanceof HdfsLocationPath) {
                    fsRootPath = fsLocationProperties.getHdfsPathPrefix();
                } else if (fsLocationPath instanceof OzoneLocationPath ozoneLocationPath) {
                    String bucketWithVolumePath = bucketNamespaceService.getBucketPathById(ozoneLocationPath.bucketId());
                    fsRootPath = java.nio.file.Path.of(fsLocationProperties.getOzonePathPrefix(), bucketWithVolumePath).toString();
                } else {
                    fsRootPath = StringUtils.EMPTY;
                }

                // Path.of joins its parts with the separator rather than resolving them, so an
                // absolute location path is appended and an empty root is skipped; for example,
                // /t/hql, ozone/vol1/b1 and /sql/a.hql give /t/hql/ozone/vol1/b1/sql/a.hql.
                String executionHqlFilePath = java.nio.file.Path.of(transitionHqlDir, fsRootPath, fsLocationPath.path())
                        .toString();

                planHiveSqlFile.setExecutionFilePath(executionHqlFilePath);

                File hqlFile = java.nio.file.Path.of(executionHqlFilePath)
                        .toFile();

                // Missing parent directories are created, an existing file is overwritten, and
                // content is written in the platform default charset.
                FileUtils.forceMkdirParent(hqlFile);
                FileUtils.writeStringToFile(hqlFile, planHiveSqlFile.getContent(), Charset.defaultCharset());
            }
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as cause.
            throw new ApiException("An error occurred while saving the HSQL files!%n%s".formatted(e.getMessage()));
        }
    }

    /**
     * Removes the transition's RM policies, reporting any failure as an ApiException without the
     * cause.
     */
    public void deleteAdditionalData(final long transitionId) {
        try {
            rmPolicyService.deleteRMPolicies(transitionId);
        } catch (Exception e) {
            throw new ApiException("An error occurred while deleting the additional data!%n%s".formatted(e.getMessage()));
        }
    }

    public void processAdditionalData(final Transition transition) {
        // The transition must have an additional param. Job properties are processed before
        // definitions, and if either step throws, no COMPLETED event follows the IN_PROGRESS one.
        if (transition.getAdditionalParam().isOozieWorkloadToMigrate()) {
            final String ooziePropertyMsg = "Processing Oozie job definitions";
            transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
                    transition.getSourceServerId(), transition.getSourceClusterId(), ooziePropertyMsg,
                    State.IN_PROGRESS);
            oozieJobPropertyProvider.processOozieJobProperties(transition);
            oozieJobDefinitionProcessor.processOozieJobDefinitions(transition);
            transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
                    transition.getSourceServerId(), transition.getSourceClusterId(), ooziePropertyMsg,
                    State.COMPLETED);
        }
    }
}
