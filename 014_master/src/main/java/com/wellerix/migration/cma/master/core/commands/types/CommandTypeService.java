package com.wellerix.migration.cma.master.core.commands.types;

import com.wellerix.migration.cma.master.commons.commands.CommandTypeRegistrar;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandTypeDefinition;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandsDefinition;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for managing cluster command types. This service handles the registration and retrieval
 * of cluster command types, including their associated command classes.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CommandTypeService implements CommandTypeRegistrar {
  private final CommandTypeRepository commandTypeRepository;
  private final CommandClassService commandClassService;

  /**
   * Loads and saves the command types defined in the provided definition. First, it saves the
   * associated command classes, then updates or creates command types based on whether they already
   * exist in the database.
   *
   * @param commandsDefinition a {@link CommandsDefinition} object containing all command classes
   *     and their types to be processed.
   * @return a {@link List} of {@link ClusterCommandType} entities that were saved or updated in the
   *     database.
   */
  @Transactional
  public List<ClusterCommandType> loadSourceCommandTypes(CommandsDefinition commandsDefinition) {
    // Command classes are saved first so that new command types can link to the persisted
    // entities. Collectors.toMap throws if two saved classes share an id.
    Map<String, ClusterCommandClass> sourceCommandClassMap =
        commandClassService.save(commandsDefinition.getCommandClasses()).stream()
            .collect(Collectors.toMap(ClusterCommandClass::getId, Function.identity()));
    // Calling the private helper keeps the read inside this method's write transaction.
    Map<String, ClusterCommandType> existingClusterCommandTypes =
        getClusterCommandTypesInternal().stream()
            .collect(Collectors.toMap(ClusterCommandType::getId, Function.identity()));

    // Database types missing from the definition are neither removed nor changed here.
    return commandTypeRepository.saveAll(
        commandsDefinition.getCommandTypes().stream()
            .map(
                definition -> {
                  // A definition matches an entity when its type equals the entity id.
                  var existingCommandType = existingClusterCommandTypes.get(definition.getType());

                  if (existingCommandType != null) {
                    // Update existing entity
                    return updateExistingCommandType(existingCommandType, definition);
                  } else {
                    // Create new entity
                    return createNewClusterCommandType(definition, sourceCommandClassMap);
                  }
                })
            .toList());
  }

  /**
   * Updates an existing {@link ClusterCommandType} entity with new values from the given {@link
   * CommandTypeDefinition}.
   *
   * @param existingCommandType The command type to update.
   * @param definition The source of new field values.
   */
  private static ClusterCommandType updateExistingCommandType(
      ClusterCommandType existingCommandType, CommandTypeDefinition definition) {
    // Only commandClassId is reassigned here. The clusterCommandClass link set at creation is left
    // untouched.
    existingCommandType.setName(definition.getName());
    existingCommandType.setCommandClassId(definition.getCommandClass());
    existingCommandType.setExecutor(definition.getExecutor());
    existingCommandType.setDisabled(definition.getDisabled());
    existingCommandType.setVisible(definition.getVisible());
    existingCommandType.setDescription(definition.getDescription());
    existingCommandType.setShortDescription(definition.getShortDescription());
    existingCommandType.setInventoryDefinitionPath(definition.getInventoryDefinitionPath());
    existingCommandType.setVarsDefinitionPath(definition.getVarsDefinitionPath());
    existingCommandType.setSettingsDefinitionPath(definition.getSettingsDefinitionPath());
    existingCommandType.setWhenService(definition.getWhenService());

    return existingCommandType;
  }

  /**
   * Creates a new {@link ClusterCommandType} from the provided {@link CommandTypeDefinition}.
   *
   * @param definition The command type definition to base the new entity on.
   * @param sourceCommandClassMap A map of command class IDs to {@link ClusterCommandClass} entities
   *     for linking.
   */
  private static ClusterCommandType createNewClusterCommandType(
      CommandTypeDefinition definition,
      Map<String, ClusterCommandClass> sourceCommandClassMap) {
    String commandClass = definition.getCommandClass();
    // An unknown class id makes sourceCommandClassMap.get return null, so the link stays null, as
    // it does for a null commandClass.
    return ClusterCommandType.builder()
        .id(definition.getType())
        .name(definition.getName())
        .commandClassId(commandClass)
        .executor(definition.getExecutor())
        .clusterCommandClass(
            commandClass != null ? sourceCommandClassMap.get(commandClass) : null)
        .disabled(definition.getDisabled())
        .visible(definition.getVisible())
        .description(definition.getDescription())
        .shortDescription(definition.getShortDescription())
        .inventoryDefinitionPath(definition.getInventoryDefinitionPath())
        .varsDefinitionPath(definition.getVarsDefinitionPath())
        .settingsDefinitionPath(definition.getSettingsDefinitionPath())
        .whenService(definition.getWhenService())
        .build();
  }

  /**
   * Registers new cluster command types in the repository. It filters out any command types that
   * already exist based on their ID before saving.
   *
   * <p>The entire operation is wrapped in a transaction with SERIALIZABLE isolation level.
   *
   * @param clusterCommandTypes a list of {@link ClusterCommandType} objects to be registered
   */
  @Transactional(isolation = Isolation.SERIALIZABLE)
  @Override
  public void registerCommandTypes(List<ClusterCommandType> clusterCommandTypes) {
    // A null or empty list returns before any repository access.
    if (clusterCommandTypes == null || clusterCommandTypes.isEmpty()) {
      LOGGER.info("No cluster command types provided to save.");
      return;
    }

    // Retrieve all existing command types, keyed by their IDs
    Map<String, ClusterCommandType> existingClusterCommandTypes =
        commandTypeRepository.findAll().stream()
            .collect(Collectors.toMap(ClusterCommandType::getId, Function.identity()));

    // Filter out command types that already exist
    List<ClusterCommandType> newCommandTypes =
        clusterCommandTypes.stream()
            .filter(commandType -> !existingClusterCommandTypes.containsKey(commandType.getId()))
            .toList();

    // Only log and save if there are new command types to save
    if (newCommandTypes.isEmpty()) {
      LOGGER.info("No new cluster command types to save. All provided command types already exist.");
      return;
    }

    // Log the new ClusterCommandType IDs being saved
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(
          "Saving new cluster command types: {}",
          newCommandTypes.stream()
              .map(ClusterCommandType::getId)
              .collect(Collectors.joining(", ")));
    }

    // SERIALIZABLE makes this read-then-insert behave as if run alone, so concurrent registrars
    // cannot both insert an id that both saw as absent. Flushing raises any write conflict here,
    // inside the transaction.
    commandTypeRepository.saveAllAndFlush(newCommandTypes);
  }

  /**
   * Retrieves the list of cluster command types from the database.
   *
   * <p>This method is transactional and read-only, ensuring the data is not modified during the
   * operation.
   *
   * @return a list of {@link ClusterCommandType} objects
   */
  @Transactional(readOnly = true)
  public List<ClusterCommandType> getClusterCommandTypes() {
    // The read-only transaction applies only when callers outside this class invoke the method
    // through the Spring proxy.
    return getClusterCommandTypesInternal();
  }

  private List<ClusterCommandType> getClusterCommandTypesInternal() {
    return commandTypeRepository.findAll();
  }
}
