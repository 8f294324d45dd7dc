/*
 * Turns definitions read from a path into persisted transition user-setting entities, and lets
 * callers query them or disable them all. The base service is built with the reader and is given
 * the override below to obtain an entity for a definition and setting key. That override reuses
 * the stored row with the same composite key or builds a new one, so a repeated import updates
 * rows rather than duplicating them. Each public operation runs in one transaction.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDefPK;
import com.wellerix.migration.cma.master.core.settings.BaseUserSettingDefinitionService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionUserSettingDefinitionService extends BaseUserSettingDefinitionService<TransitionUserSettingDefinition, TransitionUserSettingDef> {

    private final TransitionUserSettingDefinitionRepository transitionUserSettingDefinitionRepository;

    public TransitionUserSettingDefinitionService(TransitionUserSettingDefinitionRepository transitionUserSettingDefinitionRepository,
                                                  TransitionUserSettingDefinitionReader transitionUserSettingDefinitionReader) {
        super(transitionUserSettingDefinitionReader);
        this.transitionUserSettingDefinitionRepository = transitionUserSettingDefinitionRepository;
    }

    @Override
    @Transactional
    public List<TransitionUserSettingDef> createUserSettingDefinitions(final String userSettingsDefinitionPath) {
        // Saving the whole batch inside this transaction means a failure rolls back every
        // definition from this path.
        return this.transitionUserSettingDefinitionRepository.saveAll(super.createUserSettingDefinitions(userSettingsDefinitionPath));
    }

    @Transactional
    public void disableTransitionUserSettingDefinitions() {
        // No save call follows, because entities loaded in this transaction are managed and their
        // changed expression is flushed at commit.
        List<TransitionUserSettingDef> definitions = transitionUserSettingDefinitionRepository.findAll();

        if (CollectionUtils.isNotEmpty(definitions)) {
            // Stores the literal expression "false" in place of whatever enable condition each row
            // held.
            definitions.forEach(def -> def.setEnabledExpr("false"));
        }
    }

    @Override
    protected TransitionUserSettingDef createOrFindUserSettingDefinitionEntity(TransitionUserSettingDefinition definition, final String settingKey) {
        // Looks up by the full four-part key. If no row exists, it returns a new unsaved entity
        // carrying the same four values, so a later save inserts it.
        return this.transitionUserSettingDefinitionRepository
                .findById(TransitionUserSettingDefPK.builder()
                        .settingKey(settingKey)
                        .transitionTypeId(definition.getType())
                        .sourceClusterType(definition.getSourceClusterType())
                        .targetClusterType(definition.getTargetClusterType())
                        .build())
                .orElse(TransitionUserSettingDef.builder()
                        .sourceClusterType(definition.getSourceClusterType())
                        .targetClusterType(definition.getTargetClusterType())
                        .transitionTypeId(definition.getType())
                        .settingKey(settingKey)
                        .build());
    }

    @Transactional
    public List<TransitionUserSettingDef> getUserSettingDefinitions(TransitionTypes transitionTypeId, final String sourceClusterType,
                                                                    final String targetClusterType) {

        // Exact match on all three arguments, delegated to the derived repository query.
        return this.transitionUserSettingDefinitionRepository.findAllByTransitionTypeIdAndSourceClusterTypeAndTargetClusterType(transitionTypeId,
                sourceClusterType, targetClusterType);
    }
}
