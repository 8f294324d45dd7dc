/*
 * Turns transition user-setting definition files into persisted entities and queries them. The
 * base service, fed by the reader, produces the entities; this class supplies the lookup that
 * reuses an existing row with the same composite key, then saves the batch. It can also disable
 * every stored definition and list those for one transition type and cluster-type pair.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDefPK;
import com.wellerix.migration.cma.core.settings.BaseUserSettingDefinitionService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionUserSettingDefinitionService
    extends BaseUserSettingDefinitionService<
        TransitionUserSettingDefinition, TransitionUserSettingDef> {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(TransitionUserSettingDefinitionService.class);

  private final TransitionUserSettingDefinitionRepository transitionUserSettingDefinitionRepository;

  public TransitionUserSettingDefinitionService(
      TransitionUserSettingDefinitionRepository transitionUserSettingDefinitionRepository,
      TransitionUserSettingDefinitionReader transitionUserSettingDefinitionReader) {
    super(transitionUserSettingDefinitionReader);
    this.transitionUserSettingDefinitionRepository = transitionUserSettingDefinitionRepository;
  }

  /**
   * Saving inside one transaction means a runtime failure rolls back the whole batch.
   */
  @Override
  @Transactional
  public List<TransitionUserSettingDef> createUserSettingDefinitions(
      String userSettingsDefinitionPath) {
    return transitionUserSettingDefinitionRepository.saveAll(
        super.createUserSettingDefinitions(userSettingsDefinitionPath));
  }

  /**
   * No save call is needed: rows loaded by findAll are managed in this transaction, so JPA dirty
   * checking writes the changed enabledExpr at commit.
   */
  @Transactional
  public void disableTransitionUserSettingDefinitions() {
    final List<TransitionUserSettingDef> definitions =
        transitionUserSettingDefinitionRepository.findAll();
    if (CollectionUtils.isNotEmpty(definitions)) {
      // Each row's enabledExpr is replaced by the literal string "false".
      definitions.forEach(def -> def.setEnabledExpr("false"));
    }
  }

  /**
   * Looks up the row by setting key, transition type, source and target cluster type. For key "x"
   * with type T and clusters A to B, an existing row is returned for update, otherwise a new
   * unsaved entity carrying those four values, so reloading a file does not duplicate rows.
   */
  @Override
  protected TransitionUserSettingDef createOrFindUserSettingDefinitionEntity(
      TransitionUserSettingDefinition definition, String settingKey) {
    return transitionUserSettingDefinitionRepository
        .findById(
            TransitionUserSettingDefPK.builder()
                .settingKey(settingKey)
                .transitionTypeId(definition.getType())
                .sourceClusterType(definition.getSourceClusterType())
                .targetClusterType(definition.getTargetClusterType())
                .build())
        .orElse(
            TransitionUserSettingDef.builder()
                .sourceClusterType(definition.getSourceClusterType())
                .targetClusterType(definition.getTargetClusterType())
                .transitionTypeId(definition.getType())
                .settingKey(settingKey)
                .build());
  }

  @Transactional
  public List<TransitionUserSettingDef> getUserSettingDefinitions(
      TransitionTypes transitionTypeId, String sourceClusterType, String targetClusterType) {
    return transitionUserSettingDefinitionRepository
        .findAllByTransitionTypeIdAndSourceClusterTypeAndTargetClusterType(
            transitionTypeId, sourceClusterType, targetClusterType);
  }
}
