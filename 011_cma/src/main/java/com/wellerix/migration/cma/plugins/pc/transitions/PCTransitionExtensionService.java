/*
 * Prepares, processes and deletes the plugin-specific data of a migration transition, as hooks of
 * the generic transition lifecycle. generateAdditionalData records the classic cluster pairing,
 * creates resource-manager policies from the request, fills label data, pulls endpoints and
 * service configs for the selected Oozie or Spark workloads, and writes the ready Hive SQL files
 * of the selected labels into a per-transition directory. processAdditionalData runs the Oozie and
 * Spark workload processing, each wrapped in progress events, and deleteAdditionalData removes the
 * transition's RM policies. The Transition passed in is the shared state: label data and each Hive
 * file's local path are set on it.
 */
package com.wellerix.migration.cma.plugins.pc.transitions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.sources.endpoints.SourceClusterEndpointService;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.scan.workload.oozie.properties.OozieJobPropertyProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.transitions.label_data.TransitionLabelDataProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;
import com.wellerix.migration.cma.plugins.pc.ccm.PCClassicClusterService;
import com.wellerix.migration.cma.plugins.pc.export.spark.SparkAppExecutionExporter;
import com.wellerix.migration.cma.plugins.pc.rm.CreateRMPolicyRequest;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyGenerator;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyService;
import com.wellerix.migration.cma.plugins.pc.targets.endpoints.PcTargetClusterEndpointService;
import com.wellerix.migration.cma.plugins.pc.targets.service.config.PcTargetClusterServiceConfigService;
import com.wellerix.migration.cma.plugins.pc.transitions.correction.OozieJobDefinitionProcessor;
import com.wellerix.migration.cma.plugins.pc.transitions.correction.SparkAppExecutionCommandProcessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class PCTransitionExtensionService extends BasePluginService implements TransitionExtensionService, PluginService {

    /**
     * Key in the request properties whose value must convert to a list of CreateRMPolicyRequest;
     * when the key is absent, no policies are created.
     */
    private static final String CREATE_RM_POLICIES = "createRMPolicies";

    /**
     * Fallback passed to HiveSQLFile.getTargetHdfsPath when the transition has no
     * local_hive_scripts_cloud_storage_base_path user setting.
     */
    private static final String DEFAULT_LOCAL_HIVE_CLOUD_STORAGE_BASE_PATH = "/user/cma/local";

    /**
     * Fallback for the remote_hive_scripts_cloud_storage_base_path user setting, used the same way
     * as the local one.
     */
    private static final String DEFAULT_REMOTE_HIVE_CLOUD_STORAGE_BASE_PATH = "/user/cma/remote";

    /**
     * User-setting key matched case-insensitively in isNonRmHbaseMigration; it counts only when
     * its value parses as true.
     */
    private static final String NON_RM_HBASE = "non_rm_hbase";

    /**
     * User-setting key matched case-insensitively in isNonRmHbaseMigration; its mere presence
     * turns the non-RM HBase mode on, whatever its value.
     */
    private static final String ONLY_NON_RM_HBASE = "only_non_rm_hbase";

    /**
     * Built once and shared; stands in when a transition has no additional param, so the workload
     * flags read the builder's default values.
     */
    public static final TransitionAdditionalParam DEFAULT_TRANSITION_ADDITIONAL_PARAM =
            TransitionAdditionalParam.builder().build();

    private final PCClassicClusterService pcClassicClusterService;
    private final RMPolicyService rmPolicyService;
    private final RMPolicyGenerator rmPolicyGenerator;
    private final TransitionCreationEventProvider transitionCreationEventProvider;
    private final OozieJobPropertyProvider oozieJobPropertyProvider;
    private final OozieJobDefinitionProcessor oozieJobDefinitionProcessor;
    private final SparkAppExecutionCommandProcessor sparkAppExecutionCommandProcessor;
    private final SparkAppExecutionExporter sparkAppExecutionExporter;
    private final PcTargetClusterEndpointService pcTargetClusterEndpointService;
    private final PcTargetClusterServiceConfigService pcTargetClusterServiceConfigService;
    private final PCTransitionAdditionalParamService pcTransitionAdditionalParamService;
    private final PCProperties pcProperties;
    private final ApplicationProperties applicationProperties;
    private final TransitionLabelDataProvider transitionLabelDataProvider;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final SourceClusterEndpointService sourceClusterEndpointService;

    /**
     * Root directory substituted into the HQL directory template by getHqlsDir.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public PCTransitionExtensionService(
            PluginDetailsProvider pluginDetailsProvider,
            PCClassicClusterService pcClassicClusterService,
            RMPolicyService rmPolicyService,
            RMPolicyGenerator rmPolicyGenerator,
            PcTargetClusterEndpointService pcTargetClusterEndpointService,
            TransitionCreationEventProvider transitionCreationEventProvider,
            OozieJobPropertyProvider oozieJobPropertyProvider,
            OozieJobDefinitionProcessor oozieJobDefinitionProcessor,
            SparkAppExecutionCommandProcessor sparkAppExecutionCommandProcessor,
            SparkAppExecutionExporter sparkAppExecutionExporter,
            PcTargetClusterServiceConfigService pcTargetClusterServiceConfigService,
            PCTransitionAdditionalParamService pcTransitionAdditionalParamService,
            PCProperties pcProperties,
            ApplicationProperties applicationProperties,
            TransitionLabelDataProvider transitionLabelDataProvider,
            TransitionUserSettingProvider transitionUserSettingProvider,
            SourceClusterEndpointService sourceClusterEndpointService) {
        super(pluginDetailsProvider);
        this.pcClassicClusterService = pcClassicClusterService;
        this.rmPolicyService = rmPolicyService;
        this.sparkAppExecutionCommandProcessor = sparkAppExecutionCommandProcessor;
        this.sparkAppExecutionExporter = sparkAppExecutionExporter;
        this.pcTargetClusterServiceConfigService = pcTargetClusterServiceConfigService;
        this.pcTransitionAdditionalParamService = pcTransitionAdditionalParamService;
        this.rmPolicyGenerator = rmPolicyGenerator;
        this.pcTargetClusterEndpointService = pcTargetClusterEndpointService;
        this.transitionCreationEventProvider = transitionCreationEventProvider;
        this.oozieJobPropertyProvider = oozieJobPropertyProvider;
        this.oozieJobDefinitionProcessor = oozieJobDefinitionProcessor;
        this.pcProperties = pcProperties;
        this.applicationProperties = applicationProperties;
        this.transitionLabelDataProvider = transitionLabelDataProvider;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.sourceClusterEndpointService = sourceClusterEndpointService;
    }

    /**
     * Steps run in a fixed order, and any failure surfaces as ApiException, which is unchecked
     * here and so ends the transaction. Hive files already written to disk stay there, because the
     * transaction does not undo file writes.
     */
    @Override
    @Transactional
    public void generateAdditionalData(
            Transition transition, Map<String, Object> additionalRequestProperties) {
        pcClassicClusterService.createClassicCluster(
                transition.getSourceServer(),
                transition.getSourceClusterId(),
                transition.getTargetServer(),
                transition.getTargetClusterId(),
                transition.getId());

        // Computed once so policy creation and label data creation see the same non-RM HBase
        // decision.
        boolean isNonRmHbase = isNonRmHbaseMigration(transition);

        // A null or empty map, or a map without the key, skips the whole RM policy step.
        if (!CollectionUtils.isEmpty(additionalRequestProperties)
                && additionalRequestProperties.containsKey(CREATE_RM_POLICIES)) {
            List<RMPolicy> policies = new ArrayList<>();
            try {
                // JavaTimeModule lets java.time fields in the raw request maps convert into
                // CreateRMPolicyRequest.
                ObjectMapper o = new ObjectMapper().registerModule(new JavaTimeModule());
                List<CreateRMPolicyRequest> policyRequestList =
                        o.convertValue(
                                additionalRequestProperties.get(CREATE_RM_POLICIES),
                                new TypeReference<List<CreateRMPolicyRequest>>() {});

                // convertValue returns null for a null value, so both null and an empty list
                // produce no policies.
                if (!CollectionUtils.isEmpty(policyRequestList)) {
                    // Policies from every request are gathered in one list, each created with
                    // options carrying the non-RM HBase flag.
                    for (CreateRMPolicyRequest request : policyRequestList) {
                        policies.addAll(
                                rmPolicyService.createPolicies(
                                        transition,
                                        request,
                                        rmPolicyService.createPolicyOptions().withNonRmHbase(isNonRmHbase)));
                    }
                }
            } catch (Exception e) {
                // Conversion errors and policy-service errors both land here and are rethrown with
                // the cause's message appended.
                LOGGER.error("An error occurred while creating the RM policy definitions", e);
                throw new ApiException(
                        "Wrong policy creation properties!\n%s".formatted(e.getMessage()));
            }

            // The definition files are generated only when at least one policy was created.
            // generatePolicyDefinitions takes no arguments and is called once after all requests.
            if (!policies.isEmpty()) {
                try {
                    rmPolicyGenerator.generatePolicyDefinitions();
                } catch (Exception e) {
                    LOGGER.error("An error occurred while creating the RM policy definition files", e);
                    throw new ApiException(
                            "Failed to create policy definition files!\n%s".formatted(e.getMessage()));
                }
            }
        }

        // Existing label data is kept, so calling this again on the same transition does not
        // rebuild it.
        if(transition.getTransitionLabelData() == null) {
            transition.setTransitionLabelData(
                    transitionLabelDataProvider.createTransitionLabelData(transition.getId(), transition.getTarget().getTargetCluster().getServices(),
                            pcTransitionAdditionalParamService.getSelectedLabels(transition),
                            isNonRmHbase));
        }

        // A transition without an additional param falls back to the shared default.
        TransitionAdditionalParam additionalParam =
                Optional.ofNullable(transition.getAdditionalParam())
                        .orElse(DEFAULT_TRANSITION_ADDITIONAL_PARAM);
        // Target endpoints and service configs are needed when either workload type is selected;
        // both flags are passed on to the config service.
        if (additionalParam.isOozieWorkloadToMigrate() || additionalParam.isSparkWorkloadToMigrate()) {
            pcTargetClusterEndpointService.populateAdditionalEndpoints(transition);
            pcTargetClusterServiceConfigService.populateTargetClusterServiceConfigs(
                    transition,
                    additionalParam.isOozieWorkloadToMigrate(),
                    additionalParam.isSparkWorkloadToMigrate());
        }

        // Source cluster endpoints are collected only for Spark workload migration.
        if(additionalParam.isSparkWorkloadToMigrate()){
            sourceClusterEndpointService.collectSourceClusterEndpoints(
                    transition.getSourceServer(),
                    transition.getSourceClusterId()
            );
        }

        // Every exception in this block, including the ApiExceptions thrown inside it, is
        // rewrapped under the HSQL-saving message.
        try{
            // Flattens the Hive SQL files of all selected labels and keeps only those marked ready
            // for transition.
            List<HiveSQLFile> hiveSQLFiles = pcTransitionAdditionalParamService
                    .getSelectedLabels(transition)
                    .stream()
                    .map(Label::getHiveSQLFiles)
                    .flatMap(Collection::stream)
                    .filter(HiveSQLFile::isReadyForTransition)
                    .collect(Collectors.toList());

            // The setting value is stringified with toString, so any stored value type works; the
            // default applies when the setting is missing.
            String localHiveScriptsCloudStorageBasePath = transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(), "local_hive_scripts_cloud_storage_base_path", DEFAULT_LOCAL_HIVE_CLOUD_STORAGE_BASE_PATH).toString();
            String remoteHiveScriptsCloudStorageBasePath = transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(), "remote_hive_scripts_cloud_storage_base_path", DEFAULT_REMOTE_HIVE_CLOUD_STORAGE_BASE_PATH).toString();

            String transitionHqlDir = getHqlsDir(transition.getId());
            // The absolute, normalized form of the base directory is the reference for the
            // containment check below.
            Path transitionHqlBaseDir = Path.of(transitionHqlDir).toAbsolutePath().normalize();

            for(HiveSQLFile hiveSQLFile: hiveSQLFiles){
                String hdfsTargetPath = hiveSQLFile.getTargetHdfsPath(localHiveScriptsCloudStorageBasePath, remoteHiveScriptsCloudStorageBasePath);
                // A blank target path is rejected before joining, because it would otherwise map
                // the file onto the directory itself.
                if(StringUtils.isBlank(hdfsTargetPath)){
                    throw new ApiException("Invalid path in target hdfs for file: " + hiveSQLFile.getPath());
                }

                // Path.of joins the parts with the separator, so an absolute target nests under
                // the HQL dir: /data/7/hql with /user/cma/local/db/a.hql gives
                // /data/7/hql/user/cma/local/db/a.hql.
                Path transitionHqlPath = Path.of(transitionHqlDir, hdfsTargetPath);
                // Rejects targets that escape the directory after normalization, e.g. /data/7/hql
                // plus ../../x normalizes to /data/x, which does not start with /data/7/hql.
                if (!transitionHqlPath.toAbsolutePath().normalize().startsWith(transitionHqlBaseDir)) {
                    throw new ApiException("Invalid path in target hdfs for file: " + hiveSQLFile.getPath());
                }

                String transitionHqlFilePath = transitionHqlPath.toString();
                // The local copy's path is stored on the HiveSQLFile itself, inside the selected
                // label.
                hiveSQLFile.setTransitionFilePath(transitionHqlFilePath);
                // commons-io creates missing parent directories and overwrites an existing file.
                // Content is written in the JVM's default charset.
                FileUtils.writeStringToFile(Path.of(transitionHqlFilePath).toFile(), hiveSQLFile.getContent(), Charset.defaultCharset());
            }
        }catch (Exception e){
            LOGGER.error("An error occurred while saving the HSQL files", e);
            throw new ApiException(
                    "An error occurred while saving the HSQL files!\n%s".formatted(e.getMessage()));
        }
    }

    /**
     * Joins the transition-data path from the application properties with the plugin's HQL
     * sub-path, then replaces path variables using the root dir and the transition id passed in.
     */
    public String getHqlsDir(Long transition){
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition);
        return pathVariableSubstitutor.replace(Paths.get(applicationProperties.getAnsible().getTransitionData().getPath(), pcProperties.getHqlTransitionProperties().getPath()));
    }

    /**
     * Each selected workload is bracketed by IN_PROGRESS and COMPLETED events with the same
     * message. If processing throws, the COMPLETED event for that workload is not published.
     */
    @Override
    public void processAdditionalData(Transition transition) {
        if (transition.getAdditionalParam().isOozieWorkloadToMigrate()) {
            String ooziePropertyMsg = "Processing Oozie job definitions";
            transitionCreationEventProvider.publishTransitionCreationEvent(
                    transition.getId(),
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    ooziePropertyMsg,
                    State.IN_PROGRESS);

            // Oozie job properties are processed before the job definitions, in this order.
            oozieJobPropertyProvider.processOozieJobProperties(transition);
            oozieJobDefinitionProcessor.processOozieJobDefinitions(transition);

            transitionCreationEventProvider.publishTransitionCreationEvent(
                    transition.getId(),
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    ooziePropertyMsg,
                    State.COMPLETED);
        }

        // Spark runs after Oozie when both workloads are selected.
        if (transition.getAdditionalParam().isSparkWorkloadToMigrate()) {
            String sparkPropertyMsg = "Processing Spark app executions";
            transitionCreationEventProvider.publishTransitionCreationEvent(
                    transition.getId(),
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    sparkPropertyMsg,
                    State.IN_PROGRESS);

            // The Spark transition app execution is created first, then its properties are
            // processed.
            sparkAppExecutionCommandProcessor.createSparkTransitionAppExecution(transition);
            sparkAppExecutionCommandProcessor.processSparkAppExecutionProperties(transition);

            transitionCreationEventProvider.publishTransitionCreationEvent(
                    transition.getId(),
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    sparkPropertyMsg,
                    State.COMPLETED);
        }
    }

    /**
     * Only RM policies are removed here; any failure is rethrown as ApiException with the cause's
     * message.
     */
    @Override
    public void deleteAdditionalData(long transitionId) {
        try {
            rmPolicyService.deleteRMPolicies(transitionId);
        } catch (Exception e) {
            LOGGER.error("An error occurred while deleting the additional data!", e);
            throw new ApiException(
                    "An error occurred while deleting the additional data!\n%s"
                            .formatted(e.getMessage()));
        }
    }

    /**
     * Decides whether the migration is non-RM HBase from the transition's user settings. Keys are
     * lowercased before collecting, so "NON_RM_HBASE" and "non_rm_hbase" on the same transition
     * collide, and Collectors.toMap throws IllegalStateException. A null setting value makes toMap
     * throw NullPointerException.
     */
    private boolean isNonRmHbaseMigration(Transition transition) {
        Map<String, Object> nonRmUserSettings =
                transition.getTransitionUserSettings().stream()
                        .filter(
                                us ->
                                        StringUtils.equalsIgnoreCase(us.getSettingKey(), NON_RM_HBASE) ||
                                                StringUtils.equalsIgnoreCase(us.getSettingKey(), ONLY_NON_RM_HBASE))
                        .map(
                                entry ->
                                        Pair.of(
                                                StringUtils.lowerCase(entry.getSettingKey()),
                                                entry.getSettingValue()))
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue));

        // Because && binds tighter than ||, the result is true when only_non_rm_hbase exists with
        // any value, or when non_rm_hbase exists and parses as true. For example,
        // {only_non_rm_hbase:"false"} gives true, {non_rm_hbase:"TRUE"} gives true, and
        // {non_rm_hbase:"yes"} gives false.
        return !nonRmUserSettings.isEmpty()
                && (nonRmUserSettings.containsKey(ONLY_NON_RM_HBASE)
                || nonRmUserSettings.containsKey(NON_RM_HBASE)
                && Boolean.parseBoolean(nonRmUserSettings.get(NON_RM_HBASE).toString()));
    }
}
