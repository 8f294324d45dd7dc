/*
 * Keeps the stored source type classes in step with the definitions from SourceDefinitionReader,
 * and serves lookups on them. loadSourceTypeClasses merges each definition into the row with the
 * same class ID, or into a new entity, and saves the whole batch in one transaction. The read
 * methods then query the repository. The string lookup converts its argument to a
 * SourceTypeClassId and hands it to the ID lookup, so callers may pass either form.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.domain.sources.SourceTypeClass;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassNotFoundException;
import com.wellerix.migration.cma.core.sources.definitions.SourceDefinitionReader;
import com.wellerix.migration.cma.core.sources.definitions.SourceTypeClassDefinition;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceTypeClassService {

  private final Logger LOGGER = LoggerFactory.getLogger(SourceTypeClassService.class);

  private final SourceTypeClassRepository sourceTypeClassRepository;
  private final SourceDefinitionReader sourceDefinitionReader;

  public SourceTypeClassService(SourceTypeClassRepository sourceTypeClassRepository,
    SourceDefinitionReader sourceDefinitionReader) {
    this.sourceTypeClassRepository = sourceTypeClassRepository;
    this.sourceDefinitionReader = sourceDefinitionReader;
  }

  /**
   * Loads all source type classes from the source definitions
   */
  @Transactional
  public void loadSourceTypeClasses() {
    // Only the mapped entities are saved, so stored classes whose ID no longer appears in the
    // definitions are left untouched. An existing row keeps its identity and has just its display
    // fields overwritten.
    var mergedSourceTypeClasses = sourceDefinitionReader.getSourcesDefinition().getSourceTypeClasses().stream()
      .map(sourceTypeClassDefinition -> {
        SourceTypeClassDefinition.SourceServerDefinition serverDefinition = sourceTypeClassDefinition.getServer();

        SourceTypeClass sourceTypeClass = sourceTypeClassRepository
          .findById(sourceTypeClassDefinition.getClassId())
          .orElse(SourceTypeClass.builder().classId(sourceTypeClassDefinition.getClassId()).build());

        sourceTypeClass.setName(sourceTypeClassDefinition.getName());
        sourceTypeClass.setSvgIcon(sourceTypeClassDefinition.getSvgIcon());
        // A definition without a server section stores empty strings, not null, in both server
        // fields.
        sourceTypeClass.setServerSvgIcon(serverDefinition == null ? "" : serverDefinition.getSvgIcon());
        sourceTypeClass.setServerName(serverDefinition == null ? "" : serverDefinition.getName());

        return sourceTypeClass;
      })
      .collect(Collectors.toList());

    // Flushing inside the transaction writes the inserts and updates before the method returns, so
    // constraint errors surface here.
    sourceTypeClassRepository.saveAllAndFlush(mergedSourceTypeClasses);
  }

  /**
   * Returns all source type class from database
   */
  @Transactional(readOnly = true)
  public List<SourceTypeClass> getSourceTypeClasses() {
    return sourceTypeClassRepository.findAllByOrderByName();
  }

  /**
   * Returns the source type class by type
   */
  @Transactional(readOnly = true)
  public SourceTypeClass getSourceTypeClass(String type) {
    try {
      // A name that matches no SourceTypeClassId makes valueOf throw IllegalArgumentException,
      // which is logged and rethrown as SourceTypeNotFoundException carrying the raw string. A
      // valid ID with no stored row instead reaches the overload below and throws
      // SourceTypeClassNotFoundException.
      return getSourceTypeClass(SourceTypeClassId.valueOf(type));
    } catch (IllegalArgumentException e) {
      LOGGER.error("An error occurred while getting the source type! sourceType=%s"
        .formatted(type));
      throw new SourceTypeNotFoundException(type);
    }
  }

  /**
   * Returns the source type class by ID
   */
  @Transactional(readOnly = true)
  public SourceTypeClass getSourceTypeClass(SourceTypeClassId type) {
    return sourceTypeClassRepository.findById(type).orElseThrow(() -> new SourceTypeClassNotFoundException(type));
  }
}
