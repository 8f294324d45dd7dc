/*
 * Loads managed cluster user setting definitions through the reader-backed base service and saves
 * them as entities. Each definition is matched to an existing row with the same cluster type and
 * key, so loading again updates those rows instead of adding new ones. The settings service asks
 * for definitions one cluster type at a time, and disableTargetUserSettings switches off every
 * stored definition by setting its enabled expression to false.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingDefPK;
import com.wellerix.migration.cma.master.core.settings.BaseUserSettingDefinitionService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ManagedClusterUserSettingDefinitionService
        extends BaseUserSettingDefinitionService<ManagedClusterUserSettingDefinition, ManagedClusterUserSettingDef> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ManagedClusterUserSettingDefinitionService.class);

  private final ManagedClusterUserSettingDefinitionRepository managedClusterUserSettingDefinitionRepository;

  public ManagedClusterUserSettingDefinitionService(
          ManagedClusterUserSettingDefinitionRepository managedClusterUserSettingDefinitionRepository,
          ManagedClusterUserSettingDefinitionReader managedClusterUserSettingDefinitionReader) {
    super(managedClusterUserSettingDefinitionReader);
    this.managedClusterUserSettingDefinitionRepository = managedClusterUserSettingDefinitionRepository;
  }

  @Transactional
  @Override
  public List<ManagedClusterUserSettingDef> createUserSettingDefinitions(final String userSettingsDefinitionPath) {
    // The base class builds the entity list from the file at the path; this override saves that
    // list in a single call.
    List<ManagedClusterUserSettingDef> userSettingDefinitions = super.createUserSettingDefinitions(userSettingsDefinitionPath);
    return managedClusterUserSettingDefinitionRepository.saveAll(userSettingDefinitions);
  }

  @Override
  protected ManagedClusterUserSettingDef createOrFindUserSettingDefinitionEntity(
          ManagedClusterUserSettingDefinition userSettingDefinition, String settingKey) {
    // Reuses the stored entity with the same cluster type and setting key, or builds a new unsaved
    // one. The fallback is built even when a row is found, because orElse takes a ready value.
    return managedClusterUserSettingDefinitionRepository.findById(ManagedClusterUserSettingDefPK.builder()
                    .clusterTypeId(ClusterTypeId.valueOf(userSettingDefinition.getClusterType()))
                    .settingKey(settingKey)
                    .build())
            .orElse(ManagedClusterUserSettingDef.builder()
                    .clusterTypeId(ClusterTypeId.valueOf(userSettingDefinition.getClusterType()))
                    .settingKey(settingKey)
                    .build());
  }

  @Transactional
  public List<ManagedClusterUserSettingDef> getUserSettingDefinitions(ClusterTypeId clusterTypeId) {
    return managedClusterUserSettingDefinitionRepository.findAllByClusterTypeId(clusterTypeId);
  }

  @Transactional
  public void disableTargetUserSettings() {
    // findAll returns managed entities, so changing them inside this transaction is enough for JPA
    // to write the update at commit, with no explicit save. After this, the enabled expression no
    // longer matches the literal true check in the settings service.
    List<ManagedClusterUserSettingDef> userSettingDefinitions = managedClusterUserSettingDefinitionRepository.findAll();
    if (CollectionUtils.isNotEmpty(userSettingDefinitions)) {
      LOGGER.info("Disabling previously loaded target user settings");
      userSettingDefinitions.forEach(usd -> usd.setEnabledExpr("false"));
    }
  }
}
