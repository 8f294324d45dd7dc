/*
 * Spring service that starts, prepares, cancels, reports and lists command executions run against
 * a source cluster, on top of a shared command-execution base class. startSourceCommand checks the
 * request and may store the Hive metastore password as a credential. It then persists a
 * READY_TO_GO execution holding the evaluated local variables, optionally publishes the user
 * settings, and hands the execution to the base class job launcher. generateCommandAnsible later
 * builds the Ansible inventory and extra-vars files for that execution, re-reading its state so
 * that a cancellation recorded meanwhile stops the work. The source context manager is given the
 * source, and later the execution id, before command work begins.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.context.SourceContextManager;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.executions.SourceCommandExecutionProvider;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.commons.utils.DateUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.GenerateAnsibleDataQuery;
import com.wellerix.migration.cma.core.ansible.GenerateAnsibleDataResult;
import com.wellerix.migration.cma.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.core.commands.ClusterCommandVarsEvaluator;
import com.wellerix.migration.cma.core.commands.executions.AbstractCommandExecutionProvider;
import com.wellerix.migration.cma.core.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.core.commands.settings.SaveClusterCommandUserSettings;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.sources.definitions.SourceDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
/**
 * Service used for managing source commands
 */
public class SourceCommandExecutionService extends AbstractCommandExecutionProvider<SourceCommandExecution>
    implements SourceCommandExecutionProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(SourceCommandExecutionService.class);

  /**
   * Kept as its concrete type next to the base-class copy, so this class can call saveAndFlush,
   * refresh, flush and findAllBySourceId directly.
   */
  private final SourceCommandExecutionRepository sourceCommandExecutionRepository;

  private final SourceService sourceService;
  private final ClusterCommandService clusterCommandService;
  private final ClusterCommandVarsEvaluator clusterCommandVarsEvaluator;
  private final SourceContextManager sourceContextManager;
  private final AnsibleSandboxService ansibleSandboxService;
  private final ObjectMapper objectMapper;
  private final CredentialService credentialService;

  /**
   * Root directory from the AM2CM_ROOT property; it is the base for path variable substitution in
   * generateCommandAnsible and is returned by getCmaRootDir.
   */
  @Value("${AM2CM_ROOT}")
  private String cmaRootDir;

  public SourceCommandExecutionService(SourceCommandExecutionRepository sourceCommandExecutionRepository,
      SourceService sourceService, ClusterCommandService clusterCommandService,
      ClusterCommandVarsEvaluator clusterCommandVarsEvaluator, ObjectMapper objectMapper,
      ApplicationEventPublisher applicationEventPublisher, SourceContextManager sourceContextManager,
      AnsibleSandboxService ansibleSandboxService,
      CredentialService credentialService) {
    super(sourceCommandExecutionRepository, applicationEventPublisher);
    this.sourceCommandExecutionRepository = sourceCommandExecutionRepository;
    this.sourceService = sourceService;
    this.clusterCommandService = clusterCommandService;
    this.clusterCommandVarsEvaluator = clusterCommandVarsEvaluator;
    this.objectMapper = objectMapper;
    this.sourceContextManager = sourceContextManager;
    this.ansibleSandboxService = ansibleSandboxService;
    this.credentialService = credentialService;
  }

  @Transactional
  @EventListener
  public SourceCommandExecution startSourceCommand(SourceCommandExecRequest sourceCommandExecRequest) {
    SourcePK sourceId = sourceCommandExecRequest.getSourceId();
    String sourceCommandType = sourceCommandExecRequest.getSourceCommandTypeId();
    Source source = sourceService.getSource(sourceId);
    sourceContextManager.updateSourceContext(source);
    ClusterCommand clusterCommand = clusterCommandService.getClusterCommand(source.getSourceTypeId(),
        sourceCommandType);
    List<ClusterCommandUserSettingView> sourceCommandUserSettings = sourceCommandExecRequest.getSourceCommandUserSettings();
    // Commands whose type requires user settings are rejected when the list is null or empty,
    // before anything is persisted.
    if (clusterCommand.getClusterCommandType().getWithUserSettings() && CollectionUtils.isEmpty(
        sourceCommandUserSettings)) {
      throw new ValidationException("The command could not be started because the user settings are not specified!!");
    }
    if (CollectionUtils.isNotEmpty(sourceCommandUserSettings)) {
      // Only the setting keyed hive_metastore_database_password is handled here; a null value
      // aborts the start, and any other value goes to saveHiveMetastoreDatabasePassword.
      sourceCommandUserSettings.stream().filter(
              sourceCommandUserSettingView -> sourceCommandUserSettingView.getKey().equals("hive_metastore_database_password")
          )
          .forEach(
              sourceCommandUserSettingView -> {
                if (sourceCommandUserSettingView.getValue() == null) {
                  throw new ValidationException(
                      "The command could not be started because the hive metastore database password is not specified!!");
                }
                saveHiveMetastoreDatabasePassword(sourceCommandUserSettingView, source);
              }
          );
    }
    // ValidationException passes through unchanged; any other failure, such as JSON serialisation
    // of the vars, is logged and replaced by an ApiException that names the command type.
    try {
      Map<String, String> vars = clusterCommandVarsEvaluator.evaluateLocalCommandVars(clusterCommand);
      // saveAndFlush writes the row at once, so its generated id is available to the settings
      // event and the job started below.
      SourceCommandExecution sourceCommandExecution =
          sourceCommandExecutionRepository.saveAndFlush(
              SourceCommandExecution.builder()
                  .sourceId(sourceId)
                  .commandType(sourceCommandType)
                  .sourceTypeId(source.getSourceTypeId())
                  .state(ClusterCommandExecutionState.READY_TO_GO)
                  .startDateTime(DateUtils.getUtcNow())
                  .vars(objectMapper.writeValueAsString(vars))
                  .build());
      sourceCommandExecutionRepository.flush();
      // The settings event carries the new execution id, the SOURCE class and the source type
      // name, so the stored settings are tied to this specific execution.
      if (clusterCommand.getClusterCommandType().getWithUserSettings()) {
        applicationEventPublisher.publishEvent(
            SaveClusterCommandUserSettings.builder().source(this)
                .clusterClassId(ClusterClassId.SOURCE)
                .clusterCommandTypeId(sourceCommandExecRequest.getSourceCommandTypeId())
                .clusterTypeId(source.getSourceTypeId().name())
                .clusterViewId(source.getViewId())
                .clusterCommandExecutionId(sourceCommandExecution.getId())
                .clusterCommandUserSettings(sourceCommandExecRequest.getSourceCommandUserSettings())
                .build()
        );
      }
      // The job is launched last, after the execution row exists and the settings event has been
      // published.
      startClusterCommandExecutionJob(sourceCommandExecution);
      return sourceCommandExecution;
    } catch (ValidationException e) {
      throw e;
    } catch (Exception e) {
      LOGGER.error("An error occurred while starting command {}", sourceCommandType, e);
      throw new ApiException("An error occurred while starting command %s".formatted(sourceCommandType));
    }
  }


  /**
   * Saves a new Hive metastore password through CredentialService and points the source cluster at
   * it with a reference string; for a credential named hive-pw the stored value becomes
   * "cma::credentials::hive-pw". A value DataMaskingUtils recognises as masked is skipped
   * entirely, and a null credential leaves the cluster untouched.
   */
  private void saveHiveMetastoreDatabasePassword(ClusterCommandUserSettingView sourceCommandUserSettingView,
      Source source) {
    if (DataMaskingUtils.isMaskedPassword(sourceCommandUserSettingView.getValue())) {
      return;
    }
    Credential credential = credentialService.saveHiveMetastoreDatabasePassword(
        source.getSourceCluster(),
        sourceCommandUserSettingView.getValue());
    if (credential != null) {
      String hiveMetastoreDatabasePassword =
          "cma::credentials::" + credential.getName();
      // The setter is only called when the reference actually differs from the one already stored.
      if (!Objects.equals(source.getSourceCluster().getHiveMetastoreDatabasePassword(),
          hiveMetastoreDatabasePassword)) {
        source.getSourceCluster()
            .setHiveMetastoreDatabasePassword(hiveMetastoreDatabasePassword);
      }
    }
  }

  /**
   * Loads the execution, puts its source and id into the source context, builds a path substitutor
   * from the root dir, the command directory and the SOURCE_ID and SOURCE_COMMAND_EXECUTION_ID
   * variables, then generates the Ansible files and records their paths on the execution.
   */
  @Override
  @Transactional
  public SourceCommandExecution generateCommandAnsible(Long commandExecutionId) {
    SourceCommandExecution sourceCommandExecution = getCommandExecution(commandExecutionId);
    sourceContextManager.updateSourceContext(sourceCommandExecution.getSourceId());
    sourceContextManager.updateSourceCommandExecutionId(sourceCommandExecution.getId());
    ClusterCommand clusterCommand = clusterCommandService.getClusterCommand(sourceCommandExecution.getSourceTypeId(),
        sourceCommandExecution.getCommandType());
    SourceDefinition sourceDefinition = sourceService.getSourceDefinition(sourceCommandExecution.getSourceTypeId());
    Map<String, String> additionalVariables = Map.of(
        PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
        PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(commandExecutionId));
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir, null, null,
        clusterCommand.getCommandDir(), additionalVariables);
    // Reloads the entity from the database so a cancellation committed elsewhere is seen; a
    // CANCELED execution is returned as is, with no files generated.
    sourceCommandExecutionRepository.refresh(sourceCommandExecution);
    if (sourceCommandExecution.getState() == ClusterCommandExecutionState.CANCELED) {
      LOGGER.info("Ansible environment creation aborted for SourceCommand (id={})!", commandExecutionId);
      return sourceCommandExecution;
    }
    Source source = sourceService.getSource(sourceCommandExecution.getSourceId());
    GenerateAnsibleDataResult generateAnsibleDataResult = generateAnsibleData(
        sourceDefinition.getVarsDefinitionPath(), sourceDefinition.getInventoryDefinitionPath(),
        pathVariableSubstitutor, source, commandExecutionId);
    // Reloaded again after generation so the two file paths are set on the current database copy
    // rather than on the stale one, then flushed.
    sourceCommandExecutionRepository.refresh(sourceCommandExecution);
    sourceCommandExecution.setInventoryFilePath(generateAnsibleDataResult.getInventoryFile());
    sourceCommandExecution.setExtraVarsFilePath(generateAnsibleDataResult.getExtraVarsFile());
    sourceCommandExecutionRepository.flush();
    return sourceCommandExecution;
  }

  /**
   * Wraps the arguments in a GenerateAnsibleDataQuery, passing the source server and cluster id
   * alongside the source itself.
   */
  private GenerateAnsibleDataResult generateAnsibleData(String varsDefinitionPath,
      String inventoryDefinitionPath,
      StringSubstitutor pathVariableSubstitutor,
      Source source,
      Long commandExecutionId) {
    return ansibleSandboxService.generateAnsibleData(
        GenerateAnsibleDataQuery.builder()
            .pathVariableSubstitutor(pathVariableSubstitutor)
            .varsDefinitionPath(varsDefinitionPath)
            .inventoryDefinitionPath(inventoryDefinitionPath)
            .source(source)
            .sourceServer(source.getSourceServer())
            .sourceClusterId(source.getSourceClusterId())
            .commandExecutionId(commandExecutionId)
            .build()
    );
  }

  /**
   * Lets the base class resolve paths against the same root directory used here.
   */
  @Override
  protected String getCmaRootDir() {
    return cmaRootDir;
  }

  /**
   * Fixes the cluster class to SOURCE for the base class job launcher.
   */
  protected void startClusterCommandExecutionJob(SourceCommandExecution sourceCommandExecution) {
    super.startClusterCommandExecutionJob(sourceCommandExecution, ClusterClassId.SOURCE);
  }

  @Transactional
  /**
   * Method used for cancelling a specific source command
   * @param sourceId
   * @param sourceCommandExecutionId
   */
  public void cancelSourceCommand(SourcePK sourceId, Long sourceCommandExecutionId) {
    // The id is converted to a string for the generic cancel, so a null id is rejected up front.
    if (sourceId == null) {
      throw new IllegalArgumentException("Source id cannot be null");
    }
    cancelClusterCommand(sourceId.toString(), sourceCommandExecutionId, ClusterClassId.SOURCE);
  }

  /**
   * Maps the execution to its view and publishes it through the base class as a
   * SOURCE_COMMAND_EXECUTION_STATE_EVENT.
   */
  @Override
  @Transactional
  public void publishCommandExecutionState(Long sourceCommandExecutionId) {
    SourceCommandExecView sourceCommandExecView =
        SourceCommandExecutionMapper.toSourceCommandExecView(getCommandExecution(sourceCommandExecutionId));
    publishCommandExecutionState(EventType.SOURCE_COMMAND_EXECUTION_STATE_EVENT, sourceCommandExecView);
  }

  @Transactional(readOnly = true)
  /**
   * Method used for retrieving source commands, based on the specified query
   * @param sourceId
   * @param requestedPage
   * @param pageSize
   * @param direction
   */
  public Page<SourceCommandExecution> getSourceCommandExecutions(SourcePK sourceId, Integer requestedPage,
      Integer pageSize, Sort.Direction direction) {
    // The Integer arguments are unboxed, so each must be non-null; pages are zero-based and
    // ordered by id, so page 0, size 20, DESC returns the 20 highest execution ids of the source.
    return sourceCommandExecutionRepository.findAllBySourceId(
        sourceId,
        PageRequest.of(
            requestedPage,
            pageSize,
            Sort.by(direction, "id")));
  }

  /**
   * An execution of another source is reported as not found.
   */
  public SourceCommandExecution getSourceCommandExecution(SourcePK sourceId, Long sourceCommandExecutionId) {
    // The lookup is by id alone, so this comparison is what ties the execution to the requested
    // source.
    SourceCommandExecution sourceCommandExecution = getCommandExecution(sourceCommandExecutionId);
    if (!Objects.equals(sourceCommandExecution.getSourceId(), sourceId)) {
      throw new SourceCommandExecutionNotFoundException(sourceCommandExecutionId);
    }
    return sourceCommandExecution;
  }
}
