package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingDef;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingDefPK;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.settings.BaseUserSettingDefinitionService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This service manages Target (Cluster) User Setting Definitions.
 *
 */
@Service
public class TargetUserSettingDefinitionService extends BaseUserSettingDefinitionService<TargetUserSettingDefinition, TargetUserSettingDef> {

  private static final Logger LOGGER = LoggerFactory
    .getLogger(TargetUserSettingDefinitionService.class);

  private final TargetUserSettingDefinitionRepository targetUserSettingDefinitionRepository;

  /**
   * Create a Target User Setting Definition Service instance.
   * @param targetUserSettingDefinitionRepository the repository of Target User Setting Definitions
   * @param transitionUserSettingDefinitionReader the reader component to read the definitions from YAML resources
   */
  public TargetUserSettingDefinitionService(TargetUserSettingDefinitionRepository targetUserSettingDefinitionRepository, TargetUserSettingDefinitionReader transitionUserSettingDefinitionReader) {
    super(transitionUserSettingDefinitionReader);
    this.targetUserSettingDefinitionRepository = targetUserSettingDefinitionRepository;
  }

  /**
   * Load the user setting definitions from the specified resource, override the previous versions and persist into the repository.
   * @param userSettingsDefinitionPath the resource location
   * @return the updated list of Target User Setting Definitions
   */
  @Override
  @Transactional
  public List<TargetUserSettingDef> createUserSettingDefinitions(String userSettingsDefinitionPath) {
    List<TargetUserSettingDef> userSettingDefinitions = super.createUserSettingDefinitions(userSettingsDefinitionPath);

    // New and previously stored definitions are saved together in this transaction. The returned
    // list holds the instances that saveAll hands back.
    return targetUserSettingDefinitionRepository.saveAll(userSettingDefinitions);
  }

  @Override
  protected TargetUserSettingDef createOrFindUserSettingDefinitionEntity(TargetUserSettingDefinition userSettingDefinition, String settingKey) {
    // Looks up the existing row by target type and setting key, so a reload overwrites it instead
    // of adding a duplicate. A new unsaved entity is used only when no row exists, although the
    // fallback is built on every call.
    return targetUserSettingDefinitionRepository
      .findById(TargetUserSettingDefPK.builder().targetTypeId(TargetTypeId.valueOf(userSettingDefinition.getTargetType())).settingKey(settingKey).build())
      .orElse(TargetUserSettingDef.builder().targetTypeId(TargetTypeId.valueOf(userSettingDefinition.getTargetType())).settingKey(settingKey).build());
  }

  /**
   * Get the Target User Setting Definitions for the target type.
   * @param targetTypeId the target type ID
   * @return the list of Target User Setting Definitions
   */
  @Transactional
  public List<TargetUserSettingDef> getUserSettingDefinitions( TargetTypeId targetTypeId) {
    return targetUserSettingDefinitionRepository.findAllByTargetTypeId(targetTypeId);
  }

  /**
   * Disable all the previously loaded target settings.
   */
  @Transactional
  public void disableTargetUserSettings() {
    List<TargetUserSettingDef> userSettingDefinitions = targetUserSettingDefinitionRepository.findAll();

    // When nothing is stored, nothing is logged or changed.
    if(CollectionUtils.isNotEmpty(userSettingDefinitions)) {
      LOGGER.info("Disabling previously loaded target user settings");
      // No explicit save is needed because the loaded entities are managed in this transaction and
      // the "false" enabled expression is flushed on commit. Every stored definition is changed,
      // whatever its target type.
      userSettingDefinitions.forEach( usd -> usd.setEnabledExpr(Boolean.FALSE.toString()));
    }
  }
}
