/*
 * Keeps the stored source types in step with the definitions from SourceDefinitionReader, and
 * answers lookups and a type check for callers. loadSourceTypes merges each definition into the
 * row with the same SourceTypeId, or into a new entity, and saves the whole batch in one
 * transaction. The lookup methods accept names or SourceTypeId values. The string forms convert
 * names with valueOf and delegate to the ID forms, turning unknown names into
 * SourceTypeNotFoundException. The check methods reject a version string that does not name the
 * given type.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.domain.sources.SourceType;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.core.sources.definitions.SourceDefinitionReader;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceTypeService {

  private final Logger LOGGER = LoggerFactory.getLogger(SourceTypeService.class);

  private final SourceTypeRepository sourceTypeRepository;
  private final SourceDefinitionReader sourceDefinitionReader;

  public SourceTypeService(SourceTypeRepository sourceTypeRepository, SourceDefinitionReader sourceDefinitionReader) {
    this.sourceTypeRepository = sourceTypeRepository;
    this.sourceDefinitionReader = sourceDefinitionReader;
  }

  /**
   * Loads all source types from the source definitions
   */
  @Transactional
  public void loadSourceTypes() {
    var mergedSourceTypes = sourceDefinitionReader.getSourcesDefinition().getSourceTypes().stream()
      .map(sourceTypeDefinition -> {
        // Every field except the ID is overwritten from the definition, including the class ID
        // that links the type to a source type class. Stored types that are missing from the
        // definitions are left as they are.
        SourceType sourceType = sourceTypeRepository.findById(sourceTypeDefinition.getType())
          .orElse(SourceType.builder().type(sourceTypeDefinition.getType()).build());

        sourceType.setName(sourceTypeDefinition.getName());
        sourceType.setShortName(sourceTypeDefinition.getShortName());
        sourceType.setSvgIcon(sourceTypeDefinition.getSvgIcon());
        sourceType.setConfigureSsh(sourceTypeDefinition.isConfigureSsh());
        sourceType.setAutoConfigureSsh(sourceTypeDefinition.isAutoConfigureSsh());
        sourceType.setDefaultSshPort(sourceTypeDefinition.getDefaultSshPort());
        sourceType.setDefaultSshUser(sourceTypeDefinition.getDefaultSshUser());
        sourceType.setClassId(sourceTypeDefinition.getClassId());

        return sourceType;
      })
      .collect(Collectors.toList());

    sourceTypeRepository.saveAllAndFlush(mergedSourceTypes);
  }

  /**
   * Returns all source type reference from database
   */
  @Transactional(readOnly = true)
  public List<SourceType> getSourceTypes() {
    return sourceTypeRepository.findAllByOrderByName();
  }

  /**
   * Returns the source type by type
   */
  @Transactional(readOnly = true)
  public SourceType getSourceType(String type) {
    try {
      // Unknown names fail in valueOf and become SourceTypeNotFoundException with the raw name. A
      // known ID with no row fails in the overload below with the same exception type.
      return getSourceType(SourceTypeId.valueOf(type));
    } catch (IllegalArgumentException e) {
      LOGGER.error("An error occurred while getting the source type! sourceType=%s"
        .formatted(type));
      throw new SourceTypeNotFoundException(type);
    }
  }

  /**
   * Returns the source type by ID
   */
  @Transactional(readOnly = true)
  public SourceType getSourceType(SourceTypeId type) {
    return sourceTypeRepository.findById(type).orElseThrow(() -> new SourceTypeNotFoundException(type));
  }

  /**
   * Returns the source types by type
   */
  @Transactional(readOnly = true)
  public List<SourceType> getSourceTypesByTypes(List<String> types) {
    try {
      // All names are converted before the query runs, so a single unknown name aborts the whole
      // call with the generic SourceTypeNotFoundException, while the log line lists every
      // requested name. Valid IDs with no stored row are simply absent from the result.
      return getSourceTypesByIds(types.stream().map(SourceTypeId::valueOf).collect(Collectors.toList()));
    } catch (IllegalArgumentException e) {
      LOGGER.error("An error occurred while getting the source type! sourceType=%s"
        .formatted(types));
      throw new SourceTypeNotFoundException();
    }
  }

  /**
   * Returns the source types by IDs
   */
  @Transactional(readOnly = true)
  public List<SourceType> getSourceTypesByIds(List<SourceTypeId> types) {
    // The IN query has no ordering clause and returns each matching row once. The result can be
    // shorter than the input when IDs repeat or have no row.
    return sourceTypeRepository.findAllByTypeIsIn(types);
  }

  @Transactional(readOnly = true)
  public void checkSourceClusterTypeAndCurrentVersion(SourceType sourceType, String sourceVersion) {
    // Delegates with the entity's ID, so both overloads apply the same rule.
    checkSourceClusterTypeAndCurrentVersion(sourceType.getType(), sourceVersion);
  }

  @Transactional(readOnly = true)
  public void checkSourceClusterTypeAndCurrentVersion(SourceTypeId sourceTypeId, String sourceVersion) {
    // A null ID throws before any comparison. A null sourceVersion is not rejected here, but it
    // fails the comparison below and yields ValidationException.
    if (sourceTypeId == null) {
      throw new IllegalArgumentException("sourceTypeId must be specified");
    }

    // The type name has to match the given server type, ignoring case
    if (!StringUtils.equalsIgnoreCase(sourceTypeId.name(), sourceVersion)) {
      // For example, a constant named ABC accepts "abc" or "Abc" but rejects "ABC2"; the same text
      // is logged and put in the exception.
      LOGGER.error("The selected source type: %s and the given server type: %s does not match".formatted(sourceTypeId, sourceVersion));
      throw new ValidationException("The selected source type: %s and the given server type: %s does not match".formatted(sourceTypeId, sourceVersion));
    }

  }
}
