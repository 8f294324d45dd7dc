/*
 * Starts, prepares, cancels and looks up command executions run against a single target.
 * startCommand stores a READY_TO_GO execution row holding the command's evaluated local variables
 * as JSON, may publish a user-settings event, then hands the row to the inherited job starter.
 * generateCommandAnsible takes such a row's id, writes the Ansible inventory and extra-vars files
 * through the sandbox service and stores their paths on the row. Both methods set the target
 * context first, and the row is re-read from the database before its state is checked or its paths
 * are written, so a cancellation committed in between is seen.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.context.TargetContextManager;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.targets.executions.TargetCommandExecutionProvider;
import com.wellerix.migration.cma.commons.utils.DateUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.GenerateAnsibleDataQuery;
import com.wellerix.migration.cma.core.ansible.GenerateAnsibleDataResult;
import com.wellerix.migration.cma.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.core.commands.ClusterCommandVarsEvaluator;
import com.wellerix.migration.cma.core.commands.executions.AbstractCommandExecutionProvider;
import com.wellerix.migration.cma.core.commands.settings.SaveClusterCommandUserSettings;
import com.wellerix.migration.cma.core.targets.TargetService;
import com.wellerix.migration.cma.core.targets.definitions.TargetDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;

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
public class TargetCommandExecutionService extends AbstractCommandExecutionProvider<TargetCommandExecution> implements TargetCommandExecutionProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(TargetCommandExecutionService.class);

  /**
   * Also handed to the parent constructor; this class keeps its own reference for saveAndFlush,
   * refresh, flush and paging by target.
   */
  private final TargetCommandExecutionRepository targetCommandExecutionRepository;

  private final TargetService targetService;
  private final TargetContextManager targetContextManager;
  private final ClusterCommandService clusterCommandService;
  private final ClusterCommandVarsEvaluator clusterCommandVarsEvaluator;
  private final AnsibleSandboxService ansibleSandboxService;

  private final ObjectMapper objectMapper;

  /**
   * Root directory taken from the AM2CM_ROOT property; it is the base for path substitution below
   * and is what getCmaRootDir returns to the parent class.
   */
  @Value("${AM2CM_ROOT}")
  private String cmaRootDir;

  public TargetCommandExecutionService(TargetCommandExecutionRepository targetCommandExecutionRepository,
                                       TargetService targetService,
                                       TargetContextManager targetContextManager,
                                       ClusterCommandService clusterCommandService,
                                       ApplicationEventPublisher applicationEventPublisher,
                                       ClusterCommandVarsEvaluator clusterCommandVarsEvaluator,
                                       AnsibleSandboxService ansibleSandboxService,
                                       ObjectMapper objectMapper) {
    super(targetCommandExecutionRepository, applicationEventPublisher);
    this.targetCommandExecutionRepository = targetCommandExecutionRepository;
    this.targetService = targetService;
    this.targetContextManager = targetContextManager;
    this.clusterCommandService = clusterCommandService;
    this.clusterCommandVarsEvaluator = clusterCommandVarsEvaluator;
    this.ansibleSandboxService = ansibleSandboxService;
    this.objectMapper = objectMapper;
  }

  @Transactional
  @EventListener
  public TargetCommandExecution startCommand(TargetCommandExecRequest targetCommandExecRequest) {
    TargetPK targetId = targetCommandExecRequest.getTargetId();
    Target target = this.targetService.getTarget(targetId);
    // The target context is set before the command and its variables are resolved, so the work
    // below runs with this target as the current context.
    this.targetContextManager.updateTargetContext(target);
    String commandType = targetCommandExecRequest.getCommandTypeId();
    // The command is resolved from the target's type together with the requested command type id.
    ClusterCommand clusterCommand = this.clusterCommandService.getClusterCommand(target.getTargetTypeId(), commandType);
    try {
      Map<String, String> vars = this.clusterCommandVarsEvaluator.evaluateLocalCommandVars(clusterCommand);

      // saveAndFlush makes the generated id available at once, which the settings event and the
      // job start both need; a failure to serialize the variables to JSON lands in the generic
      // catch below.
      TargetCommandExecution targetCommandExecution =
          this.targetCommandExecutionRepository.saveAndFlush(TargetCommandExecution.builder()
                  .targetId(targetId)
                  .commandType(commandType)
                  .targetTypeId(target.getTargetTypeId())
                  .state(ClusterCommandExecutionState.READY_TO_GO)
                  .startDateTime(DateUtils.getUtcNow())
                  .vars(this.objectMapper.writeValueAsString(vars))
                  .build());

      // User settings are only saved for command types flagged this way; the event carries the new
      // execution id so the settings are tied to this run.
      if (clusterCommand.getClusterCommandType().getWithUserSettings()) {
        this.applicationEventPublisher.publishEvent(
            SaveClusterCommandUserSettings.builder()
                .source(this)
                .clusterClassId(ClusterClassId.TARGET)
                .clusterCommandTypeId(targetCommandExecRequest.getCommandTypeId())
                .clusterTypeId(target.getTargetTypeId().name())
                .clusterViewId(target.getViewId())
                .clusterCommandExecutionId(targetCommandExecution.getId())
                .clusterCommandUserSettings(targetCommandExecRequest.getCommandUserSettings())
                .build());
      }

      // The job starts only after the row exists and any settings event has been published.
      this.startClusterCommandExecutionJob(targetCommandExecution);

      return targetCommandExecution;
    } catch (ValidationException e) {
      // TODO: what if exception is thrown after the TargetCommand table insertion
      throw e;
    } catch (Exception e) {
      // Any failure other than ValidationException is logged with its cause, and the caller
      // receives an ApiException whose message names only the command type.
      LOGGER.error("An error occurred while starting command {}", commandType, e);
      throw new ApiException("An error occurred while starting command %s".formatted(commandType));
    }
  }

  /**
   * Fixes the cluster class to TARGET for the inherited job starter.
   */
  protected void startClusterCommandExecutionJob(TargetCommandExecution targetCommandExecution) {
    super.startClusterCommandExecutionJob(targetCommandExecution, ClusterClassId.TARGET);
  }

  @Override
  @Transactional
  public TargetCommandExecution generateCommandAnsible(Long commandExecutionId) {
    // Loads the execution and puts both its target and its id into the context before any lookup
    // or file generation.
    TargetCommandExecution targetCommandExecution = getCommandExecution(commandExecutionId);
    this.targetContextManager.updateTargetContext(targetCommandExecution.getTargetId());
    this.targetContextManager.updateTargetCommandExecutionId(commandExecutionId);

    // Unlike startCommand, this uses the three-argument lookup with the stored cluster type, the
    // command type and the class name TARGET.
    ClusterCommand clusterCommand =
        this.clusterCommandService.getClusterCommand(targetCommandExecution.getClusterTypeId(), targetCommandExecution.getCommandType(),
            ClusterClassId.TARGET.name());

    TargetDefinition targetDefinition = this.targetService.getTargetDefinition(targetCommandExecution.getTargetTypeId());

    // The target id and execution id become extra substitution variables, so generated paths can
    // contain them; TargetCommandExecutor supplies the same two keys when it runs the command.
    Map<String, String> additionalVariables = Map.of(
        PathUtils.PathVariables.TARGET_ID.name, targetCommandExecution.getTargetId().toString(),
        PathUtils.PathVariables.TARGET_COMMAND_EXECUTION_ID.name, String.valueOf(commandExecutionId));

    StringSubstitutor pathVariableSubstitutor =
        PathUtils.getPathVariableSubstitutor(this.cmaRootDir, null, null, clusterCommand.getCommandDir(), additionalVariables);
    // Re-reads the row so a cancellation committed after it was loaded is seen; a CANCELED
    // execution is returned unchanged and no files are generated.
    this.targetCommandExecutionRepository.refresh(targetCommandExecution);

    if (targetCommandExecution.getState() == ClusterCommandExecutionState.CANCELED) {
      LOGGER.info("Ansible environment creation aborted for TargetCommand (id={})!", commandExecutionId);

      return targetCommandExecution;
    }

    Target target = this.targetService.getTarget(targetCommandExecution.getTargetId());
    GenerateAnsibleDataResult generateAnsibleDataResult = generateAnsibleData(targetDefinition.getVarsDefinitionPath(),
        targetDefinition.getInventoryDefinitionPath(), pathVariableSubstitutor, target, commandExecutionId);

    // Reload targetCommandExecution from DB before updating it
    this.targetCommandExecutionRepository.refresh(targetCommandExecution);

    // Only the two file paths are written onto the freshly reloaded row, and flush pushes them to
    // the database inside the current transaction.
    targetCommandExecution.setInventoryFilePath(generateAnsibleDataResult.getInventoryFile());
    targetCommandExecution.setExtraVarsFilePath(generateAnsibleDataResult.getExtraVarsFile());

    this.targetCommandExecutionRepository.flush();

    return targetCommandExecution;
  }

  /**
   * Packs the paths, substitutor, target and execution id into one query; the target server and
   * target cluster id are both read from the same target.
   */
  private GenerateAnsibleDataResult generateAnsibleData(String varsDefinitionPath, String inventoryDefinitionPath,
                                                        StringSubstitutor pathVariableSubstitutor, Target target, Long commandExecutionId) {

    return this.ansibleSandboxService.generateAnsibleData(
        GenerateAnsibleDataQuery.builder()
            .pathVariableSubstitutor(pathVariableSubstitutor)
            .varsDefinitionPath(varsDefinitionPath)
            .inventoryDefinitionPath(inventoryDefinitionPath)
            .target(target)
            .targetServer(target.getTargetServer())
            .targetClusterId(target.getTargetClusterId())
            .commandExecutionId(commandExecutionId)
            .build());
  }

  @Override
  protected String getCmaRootDir() {
    // Lets the parent class resolve paths against the same AM2CM_ROOT directory.
    return this.cmaRootDir;
  }

  @Override
  @Transactional
  public void publishCommandExecutionState(Long commandExecutionId) {
    // The stored execution is mapped to its view form and published with the target-specific state
    // event type.
    TargetCommandExecView targetCommandExecView =
        TargetCommandExecutionMapper.toTargetCommandExecView(getCommandExecution(commandExecutionId));
    super.publishCommandExecutionState(EventType.TARGET_COMMAND_EXECUTION_STATE_EVENT, targetCommandExecView);
  }


  @Transactional
  public void cancelTargetCommand(TargetPK targetId, Long targetCommandExecutionId) {
    // Null is rejected here because the id is passed on as its string form to the shared cancel
    // logic.
    if (targetId == null) {
      throw new IllegalArgumentException("Target id cannot be null");
    }
    super.cancelClusterCommand(targetId.toString(), targetCommandExecutionId, ClusterClassId.TARGET);
  }

  @Transactional(readOnly = true)
  public Page<TargetCommandExecution> getTargetCommandExecutions(TargetPK targetId, Integer requestedPage, Integer pageSize, Sort.Direction direction) {

    // Pages are sorted by id in the requested direction, so DESC lists the highest ids first;
    // Spring's PageRequest.of rejects a negative page index or a page size below one.
    return this.targetCommandExecutionRepository.findAllByTargetId(targetId,
        PageRequest.of(requestedPage, pageSize, Sort.by(direction, "id")));
  }

  /**
   * An execution of another target is reported as not found.
   */
  public TargetCommandExecution getTargetCommandExecution(TargetPK targetId, Long targetCommandExecutionId) {
    TargetCommandExecution targetCommandExecution = getCommandExecution(targetCommandExecutionId);
    // Objects.equals tolerates a null on either side, so a null targetId matches only an execution
    // whose target id is also null.
    if (!Objects.equals(targetCommandExecution.getTargetId(), targetId)) {
      throw new TargetCommandExecutionNotFoundException(targetCommandExecutionId);
    }
    return targetCommandExecution;
  }

}
