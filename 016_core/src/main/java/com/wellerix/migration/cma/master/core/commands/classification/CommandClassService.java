/*
 * Persists command classes and reads them back. save converts definitions into entities that keep
 * only ID and name, then saves them all. saveNewCommandClasses inserts only the classes whose IDs
 * are not yet stored. It runs its read and its insert in one serializable transaction, so the
 * existence check and the save are isolated from concurrent transactions.
 */
package com.wellerix.migration.cma.master.core.commands.classification;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandClassDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommandClassService {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommandClassService.class);

  private final CommandClassRepository commandClassRepository;

  public CommandClassService(CommandClassRepository commandClassRepository) {
    this.commandClassRepository = commandClassRepository;
  }

  @Transactional
  public List<ClusterCommandClass> save(List<CommandClassDefinition> commandClassDefinitions) {
    return commandClassRepository.saveAll(commandClassDefinitions.stream()
        .map(definition -> ClusterCommandClass.builder()
          .id(definition.getId())
          .name(definition.getName())
          .build()).toList());
  }

  @Transactional(readOnly = true)
  public List<ClusterCommandClass> getCommandClasses() {
    return getCommandClassesInternal();
  }

  /**
   * Called directly inside this class, so it joins whatever transaction the caller already opened.
   */
  private List<ClusterCommandClass> getCommandClassesInternal() {
    return commandClassRepository.findAll();
  }

  @Transactional(isolation = Isolation.SERIALIZABLE)
  public void saveNewCommandClasses(Collection<ClusterCommandClass> commandClass) {
    // A null or empty input returns before any database access.
    if (commandClass == null || commandClass.isEmpty()) {
      return;
    }

    // IDs are the repository key, so the stored rows cannot produce duplicate map keys.
    Map<String, ClusterCommandClass> existingCommandClasses = getCommandClassesInternal().stream()
        .collect(Collectors.toMap(ClusterCommandClass::getId, Function.identity()));

    // For example, if A and B are stored and the input holds B and C, only C is kept.
    List<ClusterCommandClass> newCommandClasses = commandClass.stream()
        .filter(cc -> !existingCommandClasses.containsKey(cc.getId())).toList();

    if (newCommandClasses.isEmpty()) {
      LOGGER.info("No new command classes to save. All provided command classes already exist.");
      return;
    }

    // The guard skips building the joined ID string when info logging is off.
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Saving new command classes: {}", newCommandClasses.stream()
          .map(ClusterCommandClass::getId)
          .collect(Collectors.joining(",")));
    }

    // Flushing sends the inserts inside this serializable transaction, so constraint errors
    // surface here rather than at commit.
    commandClassRepository.saveAllAndFlush(newCommandClasses);
  }
}
