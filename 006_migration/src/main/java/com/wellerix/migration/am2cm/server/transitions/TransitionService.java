/*
 * Builds new migration transitions from a source cluster and a target server, and clones existing
 * ones, persisting each through the repository and the section, step, var and action services.
 * createTransition resolves a definition, checks type and version compatibility, and saves the
 * transition. It then creates sections and vars, runs the initial state, generates Ansible files,
 * rewrites step commands with the generated paths, and asks the extension service for plugin data.
 * cloneTransition copies those parts from an existing transition instead of generating them. Both
 * publish progress events keyed by source server and cluster, and both point the injected Context
 * at the transition's plugin before the Ansible work. The updateTransitionContext overloads narrow
 * a transition, type, target server or id down to the PluginId stored in that Context.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.SourceService;
import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.ansible.AnsibleService;
import com.wellerix.migration.am2cm.server.ansible.CloneAnsibleDataQuery;
import com.wellerix.migration.am2cm.server.ansible.GenerateAnsibleDataQuery;
import com.wellerix.migration.am2cm.server.ansible.GenerateAnsibleDataResult;
import com.wellerix.migration.am2cm.server.cm.TargetService;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterService;
import com.wellerix.migration.am2cm.server.cm.servers.TargetServerService;
import com.wellerix.migration.am2cm.server.cm.settings.TargetUserSettingService;
import com.wellerix.migration.am2cm.server.plugins.TransitionPluginNotFoundException;
import com.wellerix.migration.am2cm.server.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionService;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.transitions.event_logs.TransitionCreationEventService;
import com.wellerix.migration.am2cm.server.transitions.sections.TransitionSectionService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeNotFoundException;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeService;
import com.wellerix.migration.am2cm.server.transitions.vars.TransitionVarService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements TransitionContextManager by writing into the injected Context, so a plugin id set by
 * any overload stays visible to later callers of getPluginId on the same Context.
 */
@Service
public class TransitionService implements TransitionContextManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionService.class);

  /**
   * Holder whose transition context receives the current Transition and PluginId; getPluginId
   * reads the value the last updateTransitionContext call stored.
   */
  private final Context context;
  private final TransitionRepository transitionRepository;
  private final TransitionDefinitionService transitionDefinitionService;
  private final TransitionSectionService transitionSectionService;
  private final TransitionStepService transitionStepService;
  private final SourceClusterService sourceClusterService;
  private final TransitionActionService transitionActionService;
  private final AnsibleService ansibleService;
  private final TransitionExtensionService transitionExtensionService;
  private final TargetUserSettingService targetUserSettingService;
  /**
   * Only the transition section of the application properties is kept; createTransition uses its
   * Ambari client cache path template.
   */
  private final ApplicationProperties.TransitionProperties transitionProperties;
  private final ApplicationEventPublisher applicationEventPublisher;
  private final TransitionVarService transitionVarService;
  private final TransitionTypeService transitionTypeService;
  private final TransitionPluginSourceClusterService transitionPluginSourceClusterService;
  private final TransitionCreationEventService transitionCreationEventService;

  /**
   * Filled by field injection after the constructor runs, so it cannot be read inside the
   * constructor; it is the root passed to every path variable substitutor built here.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;
  private final TargetServerService targetServerService;
  private final TargetClusterService targetClusterService;
  private final SourceService sourceService;
  private final TargetService targetService;

  public TransitionService(Context context, TransitionRepository transitionRepository,
                           TransitionDefinitionService transitionDefinitionService,
                           TransitionSectionService transitionSectionService,
                           TransitionStepService transitionStepService,
                           SourceClusterService sourceClusterService,
                           TransitionActionService transitionActionService,
                           ApplicationEventPublisher applicationEventPublisher,
                           AnsibleService ansibleService, TransitionExtensionService transitionExtensionService,
                           TargetUserSettingService targetUserSettingService, ApplicationProperties applicationProperties,
                           TransitionVarService transitionVarService, TransitionTypeService transitionTypeService,
                           TransitionPluginSourceClusterService transitionPluginSourceClusterService,
                           TransitionCreationEventService transitionCreationEventService,
                           TargetServerService targetServerService, TargetClusterService targetClusterService,
                           SourceService sourceService, TargetService targetService) {
    this.context = context;
    this.transitionRepository = transitionRepository;
    this.transitionDefinitionService = transitionDefinitionService;
    this.transitionSectionService = transitionSectionService;
    this.transitionStepService = transitionStepService;
    this.sourceClusterService = sourceClusterService;
    this.transitionPluginSourceClusterService = transitionPluginSourceClusterService;
    this.transitionActionService = transitionActionService;
    this.ansibleService = ansibleService;
    this.transitionExtensionService = transitionExtensionService;
    this.targetUserSettingService = targetUserSettingService;
    // Unwraps the transition sub-properties once, so later code never touches the rest of
    // ApplicationProperties.
    this.transitionProperties = applicationProperties.getTransition();
    this.transitionVarService = transitionVarService;
    this.applicationEventPublisher = applicationEventPublisher;
    this.transitionTypeService = transitionTypeService;
    this.transitionCreationEventService = transitionCreationEventService;
    this.targetServerService = targetServerService;
    this.targetClusterService = targetClusterService;
    this.sourceService = sourceService;
    this.targetService = targetService;
  }

  /**
   * The lookups before the outer try run unguarded, so a missing source cluster, target server or
   * definition propagates as thrown, without ApiException wrapping and without a final "Creating
   * transition" event; everything inside the try is wrapped and always ends with an ERROR or
   * COMPLETED event.
   */
  @Transactional
  public Transition createTransition(Long sourceServerId, String sourceClusterId, Long targetServerId, String targetClusterId) {
    final SourceCluster sourceCluster = sourceClusterService.getSourceCluster(sourceServerId, sourceClusterId);

    final TargetServer targetServer = targetServerService.getTargetServer(targetServerId);
    String currentVersion = sourceCluster.getCurrentVersion();
    // The runtime version is derived from the cluster's current version by the plugin source
    // service and stored on the new transition by the mapper.
    String sourceRuntimeVersion = transitionPluginSourceClusterService.getSourceClusterRuntimeVersion(currentVersion);

    // The definition is chosen by the triple of current version, source version and the target
    // server's transition type; its paths drive sections, vars, inventory and extra vars below.
    final TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
        currentVersion, sourceCluster.getSourceVersion(), targetServer.getTransitionTypeId());
    // Read by the outer finally to pick ERROR instead of COMPLETED for the closing event; it is
    // set only in the catch block.
    boolean transitionCreationException = false;

    // Clears earlier creation events for this source server and cluster, so the event log reflects
    // only this attempt; it runs before the try, so a failure here publishes nothing.
    transitionCreationEventService.deleteTransitionCreationEvents(sourceServerId, sourceClusterId);


    try {
      //////////////////////////////////////////////////////////////////////////////////////////////////////
      // Start transition
      //////////////////////////////////////////////////////////////////////////////////////////////////////
      transitionCreationEventService.publishTransitionCreationEvent(sourceServerId, sourceClusterId,
          "Creating transition", TransitionCreationEvent.State.IN_PROGRESS);


      // perform some checks
      String checkMsg = "Check the transition type and the current version compatibility";
      // Each phase publishes IN_PROGRESS and then COMPLETED under the same message; if the check
      // below throws, that message never reaches COMPLETED and the outer finally reports ERROR for
      // the whole creation.
      transitionCreationEventService.publishTransitionCreationEvent(sourceServerId, sourceClusterId,
          checkMsg, TransitionCreationEvent.State.IN_PROGRESS);

      // Runs before anything is saved, so an incompatible type and version pair aborts creation
      // without writing a transition row.
      transitionTypeService.checkTransitionTypeAndCurrentVersion(targetServer.getTransitionTypeId(), sourceCluster.getCurrentVersion());

      transitionCreationEventService.publishTransitionCreationEvent(sourceServerId, sourceClusterId,
          checkMsg, TransitionCreationEvent.State.COMPLETED);

      TargetVersion targetVersion = targetUserSettingService.getTargetVersion(targetServerId, targetClusterId);
      // A missing target version is passed on as null rather than failing, so the transition is
      // saved without a target version string.
      String targetVersionString = targetVersion != null ? targetVersion.getVersion() : null;

      // Source and target descriptors are built from the cluster records and handed to the mapper
      // together with the definition.
      final Source source = sourceService.createSource(sourceCluster);
      final TargetCluster targetCluster = targetClusterService.getTargetCluster(targetServerId, targetClusterId);
      final Target target = targetService.createTarget(targetCluster);

      // saveAndFlush writes the row at once, giving the transition an id; the id is needed by the
      // path substitutor and by every service called below.
      Transition transition = transitionRepository.saveAndFlush(
          TransitionMapper.toTransition(transitionDefinition, source, target,
              targetVersionString, sourceRuntimeVersion));
      // Refresh reloads the stored row so fields and associations filled on the database side,
      // such as the transition type read a few lines down, are current on the managed entity.
      transitionRepository.refresh(transition);

      //
      // update context for current transition to be able to obtain pluginId
      //
      updateTransitionContext(transition);

      // plugin can have its own transition data dir and scripts, so use it in templates
      TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
      // The substitutor resolves path templates from the root directory, the new transition id and
      // the plugin's own data and script directories; the cache path and all Ansible file paths
      // below go through it.
      StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
          am2cmRootDir, transition.getId(),
          transitionPlugin.getDataDir(), transitionPlugin.getScriptDir());

      // prepare ambari caches
      Path cacheDir = Paths.get(
          pathVariableSubstitutor.replace(transitionProperties.getAmbariClientCache().getPath()),
          String.valueOf(sourceServerId));

      // obtain user settings
      List<TargetUserSetting> userSettings = targetUserSettingService.getUserSettingByServerIdAnClusterId(
          targetServerId, targetClusterId);

      // The inner finally removes the cache directory whether the phases below succeed or throw;
      // deleteQuietly swallows deletion errors, so cleanup never masks the original exception.
      try {
        // Creates missing parent directories and does nothing if the directory already exists; an
        // IOException here is caught by the outer catch and wrapped.
        Files.createDirectories(cacheDir);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Create sections and steps
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String creatingTransitionStepsMsg = "Creating transition steps";
        // Uses the private helper, which reads the source server and cluster ids back from the
        // saved transition; these match the method arguments.
        publishTransitionCreationEvent(transition, creatingTransitionStepsMsg, TransitionCreationEvent.State.IN_PROGRESS);

        // obtain services of a source cluster
        Set<String> clusterServices = SourceServiceUtils.getClusterServiceTypes(sourceCluster);

        // Sections are built from the definition's section definitions together with the target
        // user settings loaded above.
        transitionSectionService.createTransitionSections(
            transitionDefinition.getSectionDefinitions(), transition, userSettings);

        publishTransitionCreationEvent(transition, creatingTransitionStepsMsg, TransitionCreationEvent.State.COMPLETED);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Create vars
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String creatingTransitionVarsMsg = "Creating transition vars";
        publishTransitionCreationEvent(transition, creatingTransitionVarsMsg, TransitionCreationEvent.State.IN_PROGRESS);

        // Vars come from the definition's vars file, and the source cluster's service types are
        // passed so the var service can take them into account.
        transitionVarService.createTransitionVars(transitionDefinition.getVarsDefinitionPath(), transition, clusterServices);
        publishTransitionCreationEvent(transition, creatingTransitionVarsMsg, TransitionCreationEvent.State.COMPLETED);

        // The second refresh reloads the transition after other services wrote its sections, steps
        // and vars, so getSteps in updateTransitionCommands sees the rows just created.
        transitionRepository.refresh(transition);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Perform initial state
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        transitionActionService.performInitialState(transition.getId());

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // generate ansible data
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String creatingAnsibleMsg = "Generating Ansible data";
        // The Ansible phase runs after the initial state has been applied and after the context
        // was pointed at the plugin, so generation sees both.
        publishTransitionCreationEvent(transition, creatingAnsibleMsg, TransitionCreationEvent.State.IN_PROGRESS);

        // The generated inventory and extra vars paths are set on the managed entity with no
        // explicit save; they are written when the surrounding transaction flushes.
        GenerateAnsibleDataResult generateAnsibleDataResult = generateAnsibleData(
            transitionDefinition.getVarsDefinitionPath(),
            transitionDefinition.getInventoryDefinitionPath(),
            pathVariableSubstitutor, transition);
        transition.setInventoryFilePath(generateAnsibleDataResult.getInventoryFile());
        transition.setExtraVarsFilePath(generateAnsibleDataResult.getExtraVarsFile());

        publishTransitionCreationEvent(transition, creatingAnsibleMsg, TransitionCreationEvent.State.COMPLETED);

        // Var values are overwritten with the content of the generated extra vars, keeping stored
        // vars in line with the file on disk.
        transitionVarService.updateTransitionVarValues(
            transition, generateAnsibleDataResult.getExtraVarsGeneratorResult().getExtraVarsContent());

        // Commands can only be rewritten now, because they embed the inventory, Ansible and extra
        // vars paths produced by the generation step.
        updateTransitionCommands(transition, generateAnsibleDataResult);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Generate additional data
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String generateAdditionalMsg = "Generating additional data for plugin";
        publishTransitionCreationEvent(transition, generateAdditionalMsg, TransitionCreationEvent.State.IN_PROGRESS);
        // Runs last, after commands are final and the context carries the plugin id, so the
        // extension receives a fully built transition.
        transitionExtensionService.generateAdditionalData(transition);
        publishTransitionCreationEvent(transition, generateAdditionalMsg, TransitionCreationEvent.State.COMPLETED);

      } finally {
        // delete cache
        FileUtils.deleteQuietly(cacheDir.toFile());
      }

      // Returning here still runs both finally blocks: the cache is deleted first, then the
      // closing COMPLETED event is published.
      return transition;
    } catch (Exception e) {
      // The exception is concatenated into the message, so only its toString is logged and no
      // stack trace is written.
      LOGGER.error("Error occurred while creating the transition: " + e);
      transitionCreationException = true;
      // Every checked or unchecked failure inside the try leaves as ApiException with the original
      // as cause; callers never see the raw type.
      throw new ApiException(e);
    } finally {
      // Always publishes the closing "Creating transition" event, so listeners see an end state
      // for every attempt that reached the try.
      transitionCreationEventService.publishTransitionCreationEvent(sourceServerId, sourceClusterId,
          "Creating transition",
          transitionCreationException ? TransitionCreationEvent.State.ERROR : TransitionCreationEvent.State.COMPLETED);
    }
  }

  /**
   * Wraps the four inputs into a query for the Ansible service; the result carries the inventory
   * file, extra vars file, Ansible path and extra vars content.
   */
  private GenerateAnsibleDataResult generateAnsibleData(
      String varsDefinitionPath, String inventoryDefinitionPath,
      StringSubstitutor pathVariableSubstitutor, Transition transition) {
    return ansibleService.generateAnsibleData(
        GenerateAnsibleDataQuery.builder()
            .transition(transition)
            .pathVariableSubstitutor(pathVariableSubstitutor)
            .varsDefinitionPath(varsDefinitionPath)
            .inventoryDefinitionPath(inventoryDefinitionPath)
            .build());
  }

  /**
   * Same as generateAnsibleData but also passes the existing transition's extra vars and inventory
   * paths, so the Ansible service can copy them rather than generate from scratch.
   */
  private GenerateAnsibleDataResult cloneAnsibleData(
      String varsDefinitionPath, String inventoryDefinitionPath,
      String extraVarsFilePath, String inventoryFilePath,
      StringSubstitutor pathVariableSubstitutor, Transition transition) {
    return ansibleService.cloneAnsibleData(
        CloneAnsibleDataQuery.builder()
            .transition(transition)
            .pathVariableSubstitutor(pathVariableSubstitutor)
            .varsDefinitionPath(varsDefinitionPath)
            .inventoryDefinitionPath(inventoryDefinitionPath)
            .extraVarsFilePath(extraVarsFilePath)
            .inventoryFilePath(inventoryFilePath)
            .build());
  }

  /**
   * Builds a substitutor from the root and the transition alone, unlike the explicit overload used
   * above that also takes plugin data and script directories.
   */
  private StringSubstitutor getPathVariableSubstitutor(Transition transition) {
    return PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition);
  }

  /**
   * Rewrites every command of every step by substituting ${...} placeholders with the three file
   * paths from the Ansible result plus the step's default Ansible tags; steps with null commands
   * are skipped.
   */
  private void updateTransitionCommands(
      Transition transition, GenerateAnsibleDataResult generateAnsibleDataResult) {
    // Common values are built once per call; each command gets its own copy so the per-step
    // ansibleTags entry never changes this map.
    Map<String, String> commonValues = new HashMap<>();
    commonValues.put(
        PathUtils.PathVariables.PATH_TO_AM2CM_INVENTORY_INI.name,
        generateAnsibleDataResult.getInventoryFile());
    commonValues.put(
        PathUtils.PathVariables.PATH_TO_AM2CM_ANSIBLE.name,
        generateAnsibleDataResult.getAm2cmAnsiblePath());
    commonValues.put(
        PathUtils.PathVariables.PATH_TO_AM2CM_EXTRA_VARS_JSON.name,
        generateAnsibleDataResult.getExtraVarsFile());

    // update commands
    transition.getSteps().forEach(transitionStep ->
        Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptyList())
            .forEach((Consumer<TransitionCommand>) transitionCommand -> {
              final Map<String, String> values = new HashMap<>(commonValues);
              // Example: a command "play --tags ${ansibleTags}" on a step whose default tags are
              // "install" becomes "play --tags install"; when the tags are null the lookup returns
              // null and StringSubstitutor leaves the placeholder in place.
              values.put("ansibleTags", transitionStep.getDefaultAnsibleTags());
              final StringSubstitutor stringSubstitutor = new StringSubstitutor(values);

              // Placeholders with no key in the map are left untouched by StringSubstitutor, so
              // unrelated ${...} text in a command survives.
              final String command = stringSubstitutor.replace(transitionCommand.getCommand());
              // Mutates the command entity in place; the change is persisted through the
              // surrounding transaction, not by an explicit save.
              transitionCommand.setCommand(command);
            }));
  }

  public List<Transition> getTransitions() {
    // Returns every transition ordered by id ascending, the default direction of Sort.by.
    return transitionRepository.findAll(Sort.by("id"));
  }

  @Transactional
  public Transition getTransition(Long id) {
    // Never returns null: a missing id raises TransitionNotFoundException, which callers such as
    // updatePercent and cloneTransition let propagate.
    return transitionRepository.findById(id).orElseThrow(() -> new TransitionNotFoundException(id));
  }

  @Transactional
  public void deleteTransition(Long id) {
    // Deletes by id through the repository; whatever happens to sections, steps and vars depends
    // on the entity mapping.
    transitionRepository.deleteById(id);
  }


  /**
   * Recomputes the percent from the current steps and sets it on the managed entity; the new value
   * is written when the transaction commits.
   */
  @Transactional
  public void updatePercent(Long transitionId) {
    Transition transition = getTransition(transitionId);
    List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
    transition.setPercent(TransitionUtils.calcPercent(transitionSteps));
  }


  /**
   * The name changes only for a non-null, non-empty value; an empty name leaves it as is, yet the
   * name-changed event is still published with the current view.
   */
  @Transactional
  public Transition updateTransitionName(Long transitionId, String transitionName) {
    Transition transition = getTransition(transitionId);
    if (transition != null && transitionName != null && !transitionName.isEmpty()) {
      transition.setName(transitionName);
      // saveAndFlush writes the new name before the event is built, so listeners get the stored
      // state.
      transition = transitionRepository.saveAndFlush(transition);
    }

    // notify listeners about the changed transition name
    applicationEventPublisher.publishEvent(
        SseEvent.builder()
            .source(this)
            .eventType(EventType.TRANSITION_NAME_CHANGED_EVENT)
            .payload(TransitionMapper.toTransitionView(transition))
            .build());

    return transition;
  }


  @Override
  @Transactional
  public void updateTransitionContext(Long transitionId) {
    // Loads the transition first, so an unknown id fails with TransitionNotFoundException before
    // any context change.
    updateTransitionContext(getTransition(transitionId));
  }


  @Override
  @Transactional
  public void updateTransitionContext(Transition transition) {
    // Every transition must have a type; without one the context is left unchanged and
    // TransitionTypeNotFoundException names the transition id.
    final TransitionType transitionType = transition.getTransitionType();
    if (transitionType == null) {
      throw new TransitionTypeNotFoundException(transition.getId());
    }


    // The plugin id is set before the transition is stored, so if the type has no plugin the
    // exception leaves the previous transition in the context.
    updateTransitionContext(transitionType);

    // Stores the transition itself in the shared context next to the plugin id set just before.
    context.getTransitionContext().setTransition(transition);
  }

  @Override
  @Transactional
  public void updateTransitionContext(TransitionType transitionType) {
    // Reached directly or through the transition, type id and target server overloads; null input
    // is rejected with IllegalArgumentException.
    if (transitionType == null) {
      throw new IllegalArgumentException("transitionType must be specified!");
    }

    final TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();
    if (transitionPlugin == null) {
      // A type without a plugin fails with TransitionPluginNotFoundException carrying the type id,
      // and the context keeps its earlier plugin id.
      throw new TransitionPluginNotFoundException(transitionType.getId());
    }

    updateTransitionContext(transitionPlugin);
  }

  @Override
  @Transactional
  public void updateTransitionContext(TransitionTypes transitionTypeId) {
    if (transitionTypeId == null) {
      throw new IllegalArgumentException("transitionTypeId must be specified!");
    }

    // Resolves the enum id to its stored type and continues through the TransitionType overload.
    final TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);
    updateTransitionContext(transitionType);
  }

  @Override
  @Transactional
  public void updateTransitionContext(TransitionPlugin transitionPlugin) {
    if (transitionPlugin == null) {
      throw new IllegalArgumentException("transitionPlugin must be specified!");
    }

    // Only the plugin id is kept, wrapped in a new PluginId; the plugin entity itself is not
    // stored in the context.
    context.getTransitionContext().setPluginId(new PluginId(transitionPlugin.getId()));
  }

  @Override
  @Transactional
  public void updateTransitionContext(String transitionPluginId) {
    // isBlank rejects null, empty and whitespace-only ids before the value is wrapped.
    if (StringUtils.isBlank(transitionPluginId)) {
      throw new IllegalArgumentException("transitionPlugin must be specified!");
    }

    context.getTransitionContext().setPluginId(new PluginId(transitionPluginId));
  }

  @Override
  @Transactional
  public void updateTransitionContextByTargetServerId(Long targetServerId) {
    if (targetServerId == null) {
      throw new IllegalArgumentException("targetServerId must be specified!");
    }

    final TargetServer targetServer = targetServerService.getTargetServer(targetServerId);
    // If the server has no transition type, the TransitionType overload rejects the null with
    // IllegalArgumentException.
    updateTransitionContext(targetServer.getTransitionType());
  }

  @Override
  @Transactional
  public PluginId getPluginId() {
    // Returns whatever the last successful updateTransitionContext call stored in the shared
    // context.
    return context.getTransitionContext().getPluginId();
  }

  private void publishTransitionCreationEvent(
      Transition transition, String message, TransitionCreationEvent.State state) {
    // Creation events are keyed by the transition's source server and cluster, the same keys
    // createTransition deletes at its start.
    transitionCreationEventService.publishTransitionCreationEvent(transition.getSourceServerId(),
        transition.getSourceClusterId(), message, state);
  }

  private void publishTransitionCloneEvent(
      Transition transition, String message, TransitionCreationEvent.State state) {
    // Clone events use the same keys as creation events, so both appear in one log for a source
    // cluster.
    transitionCreationEventService.publishTransitionCloneEvent(transition.getSourceServerId(),
        transition.getSourceClusterId(), message, state);
  }

  @Transactional
  public Transition cloneTransition(Long transitionId) {
    // Loaded before the try, so an unknown id propagates as TransitionNotFoundException without
    // wrapping and without clone events.
    final Transition existingTransition = getTransition(transitionId);

    final Long sourceServerId = existingTransition.getSourceServerId();
    final String sourceClusterId = existingTransition.getSourceClusterId();
    final Long targetServerId = existingTransition.getTargetServerId();
    final String targetClusterId = existingTransition.getTargetClusterId();

    // Set only in the catch block; the outer finally uses it to pick ERROR or COMPLETED for the
    // closing "Cloning transition" event.
    boolean transitionCloningException = false;
    try {
      // Unlike createTransition, the event cleanup runs inside the try, so a failure here is
      // wrapped and still ends with an ERROR event.
      transitionCreationEventService.deleteTransitionCreationEvents(sourceServerId, sourceClusterId);
      transitionCreationEventService.publishTransitionCloneEvent(sourceServerId,
          sourceClusterId, "Cloning transition", TransitionCreationEvent.State.IN_PROGRESS);

      // This message is opened here and completed only just before the return, so it spans the
      // whole clone.
      String cloneTransitionMsg = "Cloning transition item";
      transitionCreationEventService.publishTransitionCloneEvent(sourceServerId, sourceClusterId,
          cloneTransitionMsg, TransitionCreationEvent.State.IN_PROGRESS);

      // Only ids, type, name, versions and target type id are copied; file paths are set later
      // from the clone result, and progress is left for the builder's defaults.
      final Transition clonedTransition = transitionRepository.saveAndFlush(
          Transition.builder()
              .sourceServerId(sourceServerId)
              .sourceClusterId(sourceClusterId)
              .targetServerId(targetServerId)
              .targetClusterId(targetClusterId)
              .type(existingTransition.getType())
              .name(existingTransition.getName())
              .version(existingTransition.getVersion())
              .sourceVersion(existingTransition.getSourceVersion())
              .sourceRuntimeVersion(existingTransition.getSourceRuntimeVersion())
              .targetVersion(existingTransition.getTargetVersion())
              .targetTypeId(existingTransition.getTargetTypeId())
              .build());
      // Refresh loads database-filled fields and associations, including the transition type
      // needed for the context update below.
      transitionRepository.refresh(clonedTransition);
      final Long clonedTransitionId = clonedTransition.getId();

      //////////////////////////////////////////
      // clone steps
      //////////////////////////////////////////
      String creatingTransitionStepsMsg = "Cloning transition sections and steps";
      publishTransitionCloneEvent(clonedTransition,
          creatingTransitionStepsMsg, TransitionCreationEvent.State.IN_PROGRESS);

      // Sections are cloned before steps, both from the old transition id into the new one.
      transitionSectionService.cloneTransitionSections(transitionId, clonedTransitionId);
      transitionStepService.cloneTransitionSteps(transitionId, clonedTransitionId);
      publishTransitionCloneEvent(clonedTransition,
          creatingTransitionStepsMsg, TransitionCreationEvent.State.COMPLETED);

      //////////////////////////////////////////
      // clone vars
      //////////////////////////////////////////
      String cloningTransitionVarsMsg = "Cloning transition vars";
      publishTransitionCloneEvent(clonedTransition,
          cloningTransitionVarsMsg, TransitionCreationEvent.State.IN_PROGRESS);

      // Vars are copied from the old transition and later overwritten with the cloned extra vars
      // content.
      transitionVarService.cloneTransitionVars(transitionId, clonedTransitionId);
      publishTransitionCloneEvent(clonedTransition,
          cloningTransitionVarsMsg, TransitionCreationEvent.State.COMPLETED);

      // Reloads the cloned transition so the steps and vars written by other services are visible
      // before the initial state and the command rewrite.
      transitionRepository.refresh(clonedTransition);
      //////////////////////////////////////////
      // perform initial state
      //////////////////////////////////////////
      transitionActionService.performInitialState(clonedTransitionId);

      //////////////////////////////////////////
      // clone ansible data
      //////////////////////////////////////////
      //
      // update context for current transition to be able to obtain pluginId
      //
      updateTransitionContext(clonedTransition);

      // plugin can have own data dir and scripts, so use it
      TransitionPlugin transitionPlugin = clonedTransition.getTransitionType().getTransitionPlugin();
      // Here the context is set after the initial state has run, while createTransition sets it
      // before creating sections.
      StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
          am2cmRootDir, clonedTransitionId,
          transitionPlugin.getDataDir(), transitionPlugin.getScriptDir());

      String cloningAnsibleMsg = "Cloning Ansible data";
      publishTransitionCloneEvent(clonedTransition, cloningAnsibleMsg, TransitionCreationEvent.State.IN_PROGRESS);

      // The definition is looked up again from the source cluster's present state with the
      // existing transition's type, so the cluster must still exist; if its versions changed
      // since, a different definition can be chosen.
      final SourceCluster sourceCluster = sourceClusterService.getSourceCluster(sourceServerId, sourceClusterId);
      final String currentVersion = sourceCluster.getCurrentVersion();

      final TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
          currentVersion, sourceCluster.getSourceVersion(), existingTransition.getType());

      // The existing transition's Ansible files are passed in, so the clone's files are derived
      // from them rather than regenerated from the cluster.
      GenerateAnsibleDataResult cloneAnsibleDataResult = cloneAnsibleData(
          transitionDefinition.getVarsDefinitionPath(),
          transitionDefinition.getInventoryDefinitionPath(),
          existingTransition.getExtraVarsFilePath(),
          existingTransition.getInventoryFilePath(),
          pathVariableSubstitutor, clonedTransition);
      // New paths go onto the managed entity without an explicit save and are written when the
      // transaction flushes.
      clonedTransition.setInventoryFilePath(cloneAnsibleDataResult.getInventoryFile());
      clonedTransition.setExtraVarsFilePath(cloneAnsibleDataResult.getExtraVarsFile());
      publishTransitionCloneEvent(clonedTransition, cloningAnsibleMsg, TransitionCreationEvent.State.COMPLETED);

      String updatingTransitionVarsMsg = "Updating cloned transition vars";
      publishTransitionCloneEvent(clonedTransition,
          updatingTransitionVarsMsg, TransitionCreationEvent.State.IN_PROGRESS);
      // Var values are taken from the cloned extra vars content, replacing the values copied from
      // the old transition.
      transitionVarService.updateTransitionVarValues(
          clonedTransition, cloneAnsibleDataResult.getExtraVarsGeneratorResult().getExtraVarsContent());
      publishTransitionCloneEvent(clonedTransition,
          updatingTransitionVarsMsg, TransitionCreationEvent.State.COMPLETED);

      String cloningTransitionCommandsMsg = "Cloning transition commands";
      publishTransitionCloneEvent(clonedTransition,
          cloningTransitionCommandsMsg, TransitionCreationEvent.State.IN_PROGRESS);
      // Step commands are rewritten only now, once the clone's own inventory and extra vars paths
      // exist.
      updateTransitionCommands(clonedTransition, cloneAnsibleDataResult);
      publishTransitionCloneEvent(clonedTransition,
          cloningTransitionCommandsMsg, TransitionCreationEvent.State.COMPLETED);

      transitionCreationEventService.publishTransitionCloneEvent(sourceServerId, sourceClusterId,
          cloneTransitionMsg, TransitionCreationEvent.State.COMPLETED);

      return clonedTransition;
    } catch (Exception e) {
      // The log text matches the creation path and logs only the exception's toString.
      LOGGER.error("Error occurred while creating the transition: " + e);
      transitionCloningException = true;
      throw new ApiException(e);
    } finally {
      // Always closes the clone with ERROR or COMPLETED, including when the method returns
      // normally.
      transitionCreationEventService.publishTransitionCloneEvent(sourceServerId,
          sourceClusterId, "Cloning transition",
          transitionCloningException ? TransitionCreationEvent.State.ERROR : TransitionCreationEvent.State.COMPLETED);
    }
  }
}
