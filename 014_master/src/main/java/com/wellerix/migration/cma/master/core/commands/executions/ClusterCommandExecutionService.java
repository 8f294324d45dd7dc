/*
 * Starts, records, prepares, cancels, lists and deletes executions of commands run against managed
 * clusters. Starting one checks a feature flag and, outside the master instance, checks the user
 * settings and stores any Hive metastore password. It then saves a READY_TO_GO execution row and
 * publishes the user settings. A master instance then hands the command to an agent through an
 * event; any other instance starts a local job. A later call to generateCommandAnsible fills in
 * the inventory and extra-vars file paths for that row, unless it was canceled first. Most calls
 * first set the shared SourceContextManager to the cluster or execution being handled, and the
 * list and count queries run in read-only transactions.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.CancelCommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandAction;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.CommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.core.id_generator.IdGeneratorProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.quartz.CancelAllJobs;
import com.wellerix.migration.cma.master.commons.sources.SourceProvider;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.utils.AnsibleUtils;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.master.core.ansible.GenerateAnsibleDataQuery;
import com.wellerix.migration.cma.master.core.ansible.GenerateAnsibleDataResult;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandVarsEvaluator;
import com.wellerix.migration.cma.master.core.commands.settings.SaveClusterCommandUserSettings;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.validation.constraints.NotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that also acts as the ClusterCommandExecutionProvider. Shared execution logic and
 * the repository, event publisher and instance type come from the inherited
 * AbstractClusterCommandExecutionProvider.
 */
@Service
public class ClusterCommandExecutionService extends AbstractClusterCommandExecutionProvider implements ClusterCommandExecutionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandExecutionService.class);

    private final SourceProvider sourceProvider;

    private final ClusterCommandService clusterCommandService;

    /**
     * Used only on non-master instances, to compute the vars that are stored as JSON on the
     * execution row.
     */
    private final ClusterCommandVarsEvaluator clusterCommandVarsEvaluator;

    private final SourceContextManager sourceContextManager;

    private final AnsibleSandboxService ansibleSandboxService;

    /**
     * Serialises the evaluated vars map into the execution row's vars column.
     */
    private final ObjectMapper objectMapper;

    private final CredentialService credentialService;

    /**
     * Supplies a new primary key only when the start request does not carry its own execution id.
     */
    private final IdGeneratorProvider idGeneratorProvider;

    /**
     * Stays null when no FeatureFlagService bean exists, and in that case the CDE and Git scan
     * gate in startClusterCommandExecution is skipped.
     */
    private FeatureFlagService featureFlagService;

    // Set from properties
    @Value("${cma.home}")
    private String cmaRootDir;

    public ClusterCommandExecutionService(ClusterCommandExecutionRepository clusterCommandExecutionRepository,
                                          SourceProvider sourceProvider,
                                          ClusterCommandService clusterCommandService,
                                          ClusterCommandVarsEvaluator clusterCommandVarsEvaluator,
                                          ObjectMapper objectMapper,
                                          ApplicationEventPublisher applicationEventPublisher,
                                          SourceContextManager sourceContextManager,
                                          AnsibleSandboxService ansibleSandboxService,
                                          CredentialService credentialService,
                                          ApplicationProperties applicationProperties,
                                          IdGeneratorProvider idGeneratorProvider) {
        // The parent receives the repository, the publisher and the instance type read from the
        // application properties. These inherited values are what the methods below reach as
        // clusterCommandExecutionRepository and applicationEventPublisher.
        super(clusterCommandExecutionRepository, applicationEventPublisher, applicationProperties.getInstance().getType());

        this.sourceProvider = sourceProvider;
        this.clusterCommandService = clusterCommandService;
        this.clusterCommandVarsEvaluator = clusterCommandVarsEvaluator;
        this.objectMapper = objectMapper;
        this.sourceContextManager = sourceContextManager;
        this.ansibleSandboxService = ansibleSandboxService;
        this.credentialService = credentialService;
        this.idGeneratorProvider = idGeneratorProvider;
    }

    /**
     * Optional setter injection, so the service still starts in deployments that have no feature
     * flag service.
     */
    @Autowired(required = false)
    public void setFeatureFlagService(FeatureFlagService featureFlagService) {
        this.featureFlagService = featureFlagService;
    }

    /**
     * Runs both as a direct call and as a listener for ClusterCommandExecRequest events, inside
     * one transaction. It returns the saved execution, whose id the caller can use to follow or
     * cancel the command.
     */
    @Transactional
    @EventListener
    public ClusterCommandExecution startClusterCommandExecution(ClusterCommandExecRequest clusterCommandExecRequest) {
        final ManagedClusterPK managedClusterId = clusterCommandExecRequest.getManagedClusterId();
        final String clusterCommandType = clusterCommandExecRequest.getCommandTypeId();

        // SCAN_CDE and GIT_SCAN are refused when the flag service exists and the flag is false.
        // This check runs before the cluster is looked up, so a disabled feature never touches the
        // source context.
        if ((ClusterCommandTypeId.SCAN_CDE.name().equals(clusterCommandType) || ClusterCommandTypeId.GIT_SCAN.name().equals(clusterCommandType))
                && featureFlagService != null && !featureFlagService.getEffectiveBoolean("cma.cde-git-migration-enabled")) {
            throw new ValidationException("CDE Airflow to Git migration feature is disabled.");
        }

        final ManagedCluster managedCluster = sourceProvider.getManagedCluster(managedClusterId);
        // This call and the cluster lookup sit outside the try. Their exceptions therefore reach
        // the caller as they are and are not turned into ApiException.
        sourceContextManager.updateSourceContext(managedCluster);
        try {
            List<ClusterCommandUserSettingView> clusterCommandUserSettings = clusterCommandExecRequest.getClusterCommandUserSettings();
            Map<String, String> vars = null;

            // Only non-master instances load the command definition. They use it to enforce
            // required user settings and to evaluate local vars. On a master, vars stays null and
            // is stored as an empty string.
            if (!InstanceUtils.isMasterInstance()) {
                ClusterCommand clusterCommand;
                clusterCommand = clusterCommandService.getSourceClusterCommand(managedCluster.getClusterTypeId(), clusterCommandType);

                // A command type flagged as needing user settings fails with a ValidationException
                // when the list is null or empty.
                if (Boolean.TRUE.equals(clusterCommand.getClusterCommandType().getWithUserSettings()) &&
                        CollectionUtils.isEmpty(clusterCommandUserSettings)) {
                    throw new ValidationException("The command could not be started because the user settings are not specified!!");
                }

                if (CollectionUtils.isNotEmpty(clusterCommandUserSettings)) {
                    // Only the setting keyed hive_metastore_database_password is handled here. A
                    // null value aborts the start. Any other value is passed on for storage before
                    // the execution row exists.
                    clusterCommandUserSettings
                            .stream()
                            .filter(sourceCommandUserSettingView -> sourceCommandUserSettingView.getKey().equals("hive_metastore_database_password"))
                            .forEach(sourceCommandUserSettingView -> {
                                if (sourceCommandUserSettingView.getValue() == null) {
                                    throw new ValidationException("The command could not be started because the hive metastore database password is not specified!!");
                                }
                                saveHiveMetastoreDatabasePassword(sourceCommandUserSettingView, managedCluster);
                            });
                }

                if (!InstanceUtils.isMasterInstance()) {
                    vars = clusterCommandVarsEvaluator.evaluateLocalCommandVars(clusterCommand);
                }
            }

            // Saved before the settings event and the dispatch, because both of them need the
            // execution id.
            final ClusterCommandExecution clusterCommandExecution = saveClusterCommandExecution(clusterCommandExecRequest, managedCluster, vars);

            // The settings event carries the new execution id, so the stored settings can be tied
            // back to this run. Nothing is published when the list is empty or null.
            if (CollectionUtils.isNotEmpty(clusterCommandUserSettings)) {
                applicationEventPublisher.publishEvent(
                        SaveClusterCommandUserSettings
                                .builder()
                                .source(this)
                                .clusterClassId(ClusterClassId.SOURCE)
                                .clusterCommandTypeId(clusterCommandExecRequest.getCommandTypeId())
                                .clusterTypeId(managedCluster.getClusterTypeId().name())
                                .clusterViewId(managedCluster.getViewId())
                                .clusterCommandExecutionId(clusterCommandExecution.getId())
                                .clusterCommandUserSettings(clusterCommandExecRequest.getClusterCommandUserSettings())
                                .build()
                );
            }

            // A master forwards the command and its settings to an agent as an event. Any other
            // instance starts the inherited local execution job for the saved row.
            if (InstanceUtils.isMasterInstance()) {
                sendClusterCommandToAgent(clusterCommandExecution, clusterCommandUserSettings, clusterCommandExecRequest.getCommandAction());
            } else {
                startClusterCommandExecutionJob(clusterCommandExecution);
            }

            return clusterCommandExecution;
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("An error occurred while starting command {}", clusterCommandType, e);
            throw new ApiException("An error occurred while starting command %s".formatted(clusterCommandType));
        }
    }

    /**
     * Builds the execution row and writes it with saveAndFlush, so the insert reaches the database
     * within the current transaction. An id given in the request is kept; otherwise one is drawn
     * from the CLUSTER_COMMAND_EXECUTION_PK sequence. The state starts as READY_TO_GO with the
     * current UTC time. Vars are stored as JSON, for example {db=x} becomes {"db":"x"}, and null
     * vars become an empty string.
     */
    @NotNull
    public ClusterCommandExecution saveClusterCommandExecution(ClusterCommandExecRequest clusterCommandExecRequest,
                                                                ManagedCluster source,
                                                                Map<String, String> vars) throws JsonProcessingException {
        final ManagedClusterPK managedClusterId = clusterCommandExecRequest.getManagedClusterId();
        final String clusterCommandType = clusterCommandExecRequest.getCommandTypeId();

        return clusterCommandExecutionRepository.saveAndFlush(
                ClusterCommandExecution
                        .builder()
                        .id(Optional
                                .ofNullable(clusterCommandExecRequest.getExecutionId())
                                .orElseGet(() -> idGeneratorProvider.nextId("CLUSTER_COMMAND_EXECUTION_PK")))
                        .managedClusterId(managedClusterId)
                        .commandType(clusterCommandType)
                        .clusterTypeId(source.getClusterTypeId())
                        .state(ClusterCommandExecutionState.READY_TO_GO)
                        .startDateTime(DateUtils.getUtcNow())
                        .vars(vars == null ? "" : objectMapper.writeValueAsString(vars))
                        .transitionId(clusterCommandExecRequest.getTransitionId())
                        .transitionStepId(clusterCommandExecRequest.getTransitionStepId())
                        .build()
        );
    }

    /**
     * Turns the settings list into a key to value map for the agent request. A null list gives an
     * empty map. When a key appears twice, the later entry wins. The three-argument collect also
     * accepts null values, which Collectors.toMap would reject.
     */
    private void sendClusterCommandToAgent(final ClusterCommandExecution clusterCommandExecution,
                                           List<ClusterCommandUserSettingView> clusterCommandUserSettings,
                                           ClusterCommandAction commandAction) {
        final ManagedClusterPK managedClusterId = clusterCommandExecution.getManagedClusterId();
        final Map<String, String> commandUserSettings = Optional
                .ofNullable(clusterCommandUserSettings)
                .orElse(Collections.emptyList())
                .stream()
                .collect(
                        HashMap::new,
                        (map, setting) -> map.put(setting.getKey(), setting.getValue()),
                        HashMap::putAll
                );

        // Only the setting keys are logged, values may hold passwords
        LOGGER.debug(
                "Starting command {} for cluster {} with user settings: {}",
                clusterCommandExecution.getCommandType(),
                managedClusterId,
                commandUserSettings.keySet()
        );

        // The event carries the execution id, the transition ids and the requested action. This
        // lets the receiver link agent progress back to this row and its transition step.
        applicationEventPublisher.publishEvent(
                CommandExecRequestEvent
                        .builder()
                        .source(this)
                        .managedClusterId(managedClusterId)
                        .sourceCommandTypeId(clusterCommandExecution.getCommandType())
                        .executionId(clusterCommandExecution.getId())
                        .commandUserSettings(commandUserSettings)
                        .commandAction(commandAction)
                        .transitionId(clusterCommandExecution.getTransitionId())
                        .transitionStepId(clusterCommandExecution.getTransitionStepId())
                        .build()
        );
    }

    /**
     * A masked value is the placeholder shown in place of the real password, so it is skipped and
     * the stored credential stays as it is.
     */
    private void saveHiveMetastoreDatabasePassword(ClusterCommandUserSettingView sourceCommandUserSettingView,
                                                   ManagedCluster source) {
        if (DataMaskingUtils.isMaskedPassword(sourceCommandUserSettingView.getValue()))
            return;
        // When a credential comes back, the cluster's password field is set to a reference to it
        // rather than the password itself. A credential named hms gives cma::credentials::hms. The
        // setter is called only when that reference differs from the current value.
        final Credential credential = credentialService.saveHiveMetastoreDatabasePassword(source.getCluster(), sourceCommandUserSettingView.getValue());
        if (credential != null) {
            String hiveMetastoreDatabasePassword = "cma::credentials::" + credential.getName();
            if (!Objects.equals(source.getCluster().getHiveMetastoreDatabasePassword(), hiveMetastoreDatabasePassword)) {
                source.getCluster().setHiveMetastoreDatabasePassword(hiveMetastoreDatabasePassword);
            }
        }
    }

    /**
     * Prepares the Ansible inventory and extra-vars files for an existing execution and records
     * their paths on the row. The source context is set first, and a canceled execution is
     * returned untouched.
     */
    @Override
    @Transactional
    public ClusterCommandExecution generateCommandAnsible(Long commandExecutionId) {
        ClusterCommandExecution clusterCommandExecution = getCommandExecutionInternal(commandExecutionId);

        sourceContextManager.updateSourceContext(clusterCommandExecution.getManagedClusterId());
        sourceContextManager.updateSourceCommandExecutionId(clusterCommandExecution.getId());

        ClusterCommand clusterCommand = clusterCommandService.getSourceClusterCommand(
                clusterCommandExecution.getClusterTypeId(),
                clusterCommandExecution.getCommandType()
        );

        // These two values, together with the command directory and cmaRootDir, feed the
        // substitutor that resolves path placeholders in the vars and inventory definitions.
        Map<String, String> additionalVariables = Map.of(
                PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(commandExecutionId)
        );

        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
                cmaRootDir,
                null,
                null,
                clusterCommand.getCommandDir(),
                additionalVariables);

        // Reloads the row from the database so that a cancel made by another transaction since the
        // row was loaded is visible to the check below. A cancel that arrives after this check is
        // not seen by this method.
        clusterCommandExecutionRepository.refresh(clusterCommandExecution);

        // check state in case it was canceled meanwhile
        if (clusterCommandExecution.getState() == ClusterCommandExecutionState.CANCELED) {
            LOGGER.info("Ansible environment creation aborted for SourceCommand (id={})!", commandExecutionId);
            return clusterCommandExecution;
        }

        String varsDefinitionPath = clusterCommand
                .getClusterCommandType()
                .getVarsDefinitionPath();
        String inventoryDefinitionPath = clusterCommand
                .getClusterCommandType()
                .getInventoryDefinitionPath();

        // Setting context
        sourceContextManager.updateSourceCommandVarsDefinitionPath(varsDefinitionPath);

        ManagedCluster source = sourceProvider.getManagedCluster(clusterCommandExecution.getManagedClusterId());
        GenerateAnsibleDataResult generateAnsibleDataResult = generateAnsibleData(
                varsDefinitionPath,
                inventoryDefinitionPath,
                pathVariableSubstitutor,
                source,
                commandExecutionId);

        // Reloads the row a second time, after generation, so the two paths are set on the latest
        // stored state. The flush then writes them right away instead of waiting for commit.
        clusterCommandExecutionRepository.refresh(clusterCommandExecution);
        clusterCommandExecution.setInventoryFilePath(generateAnsibleDataResult.getInventoryFile());
        clusterCommandExecution.setExtraVarsFilePath(generateAnsibleDataResult.getExtraVarsFile());
        clusterCommandExecutionRepository.flush();
        return clusterCommandExecution;
    }

    /**
     * Packs the definitions, the substitutor and the source's server, cluster id and computed
     * Ansible connection type into one query for the sandbox service, and returns its result
     * unchanged.
     */
    private GenerateAnsibleDataResult generateAnsibleData(
            final String varsDefinitionPath,
            final String inventoryDefinitionPath,
            final StringSubstitutor pathVariableSubstitutor,
            final ManagedCluster source,
            Long commandExecutionId) {
        return ansibleSandboxService.generateAnsibleData(
                GenerateAnsibleDataQuery
                        .builder()
                        .pathVariableSubstitutor(pathVariableSubstitutor)
                        .varsDefinitionPath(varsDefinitionPath)
                        .inventoryDefinitionPath(inventoryDefinitionPath)
                        .source(source)
                        .sourceServer(source.getServer())
                        .clusterId(source.getClusterId())
                        .commandExecutionId(commandExecutionId)
                        .connectionType(AnsibleUtils.calculateConnectionType(source))
                        .build()
        );
    }

    /**
     * Hands the configured cma.home directory to the parent class.
     */
    @Override
    protected String getCmaRootDir() {
        return cmaRootDir;
    }

    /**
     * Event form of cancel. It and the two overloads below all end in
     * cancelClusterCommandInternal.
     */
    @EventListener
    @Transactional
    public void cancelClusterCommandExecution(CancelCommandExecRequestEvent cancelClusterCommandExecRequest) {
        cancelClusterCommandInternal(cancelClusterCommandExecRequest.getManagedClusterId(), cancelClusterCommandExecRequest.getExecutionId());

    }

    @Transactional
    public void cancelClusterCommandExecution(ManagedClusterPK managedClusterId, Long clusterCommandExecutionId) {
        cancelClusterCommandInternal(managedClusterId, clusterCommandExecutionId);
    }

    /**
     * Looks up the execution first only to learn its cluster id, so an unknown id fails in
     * getCommandExecution before anything is canceled.
     */
    @Transactional
    public void cancelClusterCommandExecution(Long clusterCommandExecutionId) {
        final ClusterCommandExecution execution = getCommandExecution(clusterCommandExecutionId);
        cancelClusterCommandInternal(execution.getManagedClusterId(), clusterCommandExecutionId);
    }

    /**
     * Rejects a null cluster id with IllegalArgumentException, then delegates to the inherited
     * cancelClusterCommand.
     */
    private void cancelClusterCommandInternal(ManagedClusterPK managedClusterId, Long clusterCommandExecutionId) {
        if (managedClusterId == null)
            throw new IllegalArgumentException("ManagedCluster id cannot be null");
        cancelClusterCommand(managedClusterId, clusterCommandExecutionId);
    }

    /**
     * Loads the execution, maps it to a view and publishes it as a
     * SOURCE_COMMAND_EXECUTION_STATE_EVENT. The cluster's view id is resolved through
     * sourceProvider by the lambda handed to the mapper.
     */
    @Override
    @Transactional
    public void publishCommandExecutionState(Long clusterCommandExecutionId) {
        ClusterCommandExecution execution = getCommandExecutionInternal(clusterCommandExecutionId);
        ClusterCommandExecView clusterCommandExecView = ClusterCommandExecutionMapper.toClusterCommandExecView(
                execution,
                pk -> sourceProvider.getManagedCluster(pk).getViewId()
        );
        publishCommandExecutionState(EventType.SOURCE_COMMAND_EXECUTION_STATE_EVENT, clusterCommandExecView);
    }

    /**
     * Ongoing means READY_TO_GO or IN_PROGRESS, and only the DATA_SCAN and WORKFLOW_SCAN command
     * classes are matched.
     */
    @Transactional(readOnly = true)
    public List<ClusterCommandExecution> getOngoingScanningCommands(List<String> clusterViewIds) {
        List<ClusterCommandExecutionState> ongoingStates = List.of(
                ClusterCommandExecutionState.READY_TO_GO,
                ClusterCommandExecutionState.IN_PROGRESS
        );
        List<String> scanningClassIds = List.of("DATA_SCAN", "WORKFLOW_SCAN");
        // An empty view id list is passed to the repository as null, the same as a null list.
        List<String> viewIds = CollectionUtils.isEmpty(clusterViewIds) ? null : clusterViewIds;
        return clusterCommandExecutionRepository.findByStatesAndCommandClassIds(ongoingStates, scanningClassIds, viewIds);
    }

    /**
     * Pages are ordered by id in the given direction, and PageRequest counts pages from zero. With
     * no filter at all, findAll is used; otherwise each empty filter is passed as null to
     * searchByFilters.
     */
    @Transactional(readOnly = true)
    public Page<ClusterCommandExecution> getAllClusterCommandExecutions(List<String> stateFilter,
                                                                         List<String> commandTypesFilter,
                                                                         List<String> clusterViewIds,
                                                                         Integer requestedPage,
                                                                         Integer pageSize,
                                                                         Sort.Direction direction) {
        final PageRequest pageRequest = PageRequest.of(requestedPage, pageSize, Sort.by(direction, "id"));
        if (CollectionUtils.isEmpty(stateFilter) && CollectionUtils.isEmpty(commandTypesFilter) && CollectionUtils.isEmpty(clusterViewIds)) {
            return clusterCommandExecutionRepository.findAll(pageRequest);
        } else {
            // State names must match the enum exactly. IN_PROGRESS maps, while in_progress makes
            // valueOf throw IllegalArgumentException.
            List<ClusterCommandExecutionState> states = CollectionUtils.isEmpty(stateFilter) ? null :
                    stateFilter.stream().map(ClusterCommandExecutionState::valueOf).toList();
            List<String> commandTypes = CollectionUtils.isEmpty(commandTypesFilter) ? null : commandTypesFilter;
            List<String> viewIds = CollectionUtils.isEmpty(clusterViewIds) ? null : clusterViewIds;
            return clusterCommandExecutionRepository.searchByFilters(states, commandTypes, viewIds, pageRequest);
        }
    }

    /**
     * Counts READY_TO_GO and IN_PROGRESS executions of every command type. An empty view id list
     * is passed as null.
     */
    @Transactional(readOnly = true)
    public long countOngoingCommandExecutions(List<String> clusterViewIds) {
        List<ClusterCommandExecutionState> ongoingStates = List.of(
                ClusterCommandExecutionState.READY_TO_GO,
                ClusterCommandExecutionState.IN_PROGRESS
        );
        List<String> viewIds = CollectionUtils.isEmpty(clusterViewIds) ? null : clusterViewIds;
        return clusterCommandExecutionRepository.countByStatesAndClusterViewIds(ongoingStates, viewIds);
    }

    /**
     * Pages one cluster's executions, sorted by id. The command type filter is applied only when
     * it is non-empty.
     */
    @Transactional(readOnly = true)
    public Page<ClusterCommandExecution> getClusterCommandExecutions(final ManagedClusterPK managedClusterId,
                                                                      final List<String> commandTypesFilter,
                                                                      final Integer requestedPage,
                                                                      final Integer pageSize,
                                                                      final Sort.Direction direction) {
        if (CollectionUtils.isEmpty(commandTypesFilter))
            return clusterCommandExecutionRepository.findAllByManagedClusterId(
                    managedClusterId,
                    PageRequest.of(requestedPage, pageSize, Sort.by(direction, "id"))
            );
        else
            return clusterCommandExecutionRepository.searchByCommandTypes(
                    managedClusterId,
                    commandTypesFilter,
                    PageRequest.of(requestedPage, pageSize, Sort.by(direction, "id"))
            );
    }

    /**
     * Removes every execution row of one cluster after rejecting a null id.
     */
    @Transactional
    public void deleteClusterCommandExecution(ManagedClusterPK managedClusterId) {
        if (managedClusterId == null)
            throw new IllegalArgumentException("ManagedCluster id cannot be null");
        // The CancelAllJobs event is published before the rows are deleted. It carries no cluster
        // id.
        applicationEventPublisher.publishEvent(new CancelAllJobs(this, true));
        clusterCommandExecutionRepository.deleteByManagedClusterId(managedClusterId);
        LOGGER.info("Deleted ClusterCommandExecutions for ManagedCluster {}", managedClusterId);
    }
}
