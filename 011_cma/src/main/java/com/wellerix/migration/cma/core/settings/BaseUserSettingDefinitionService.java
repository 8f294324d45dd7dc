/*
 * Turns user-setting definitions from a UserSettingDefinitionReader into setting-definition
 * entities of type E. The public entry points read definitions (default set, one path or several
 * paths) and pass them to createUserSettingDefinitionEntities, which walks each definition, its
 * service blocks and each block's settings map and fills one entity per setting key. Subclasses
 * decide through createOrFindUserSettingDefinitionEntity whether that entity is new or an existing
 * one being refreshed. The several-paths variant runs under a single Spring transaction.
 */
package com.wellerix.migration.cma.core.settings;

import com.wellerix.migration.cma.commons.domain.settings.UserSettingDef;
import com.wellerix.migration.cma.core.definitions.SettingDefinition;
import com.wellerix.migration.cma.core.definitions.UIFieldDefinition;
import com.wellerix.migration.cma.core.definitions.UIFieldType;
import com.wellerix.migration.cma.core.utils.UserSettingDefinitionUtils;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseUserSettingDefinitionService<D extends UserSettingDefinition, E extends UserSettingDef> implements UserSettingDefinitionService<E> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseUserSettingDefinitionService.class);

    protected final UserSettingDefinitionReader<D> userSettingDefinitionReader;

    public BaseUserSettingDefinitionService(UserSettingDefinitionReader<D> userSettingDefinitionReader) {
        this.userSettingDefinitionReader = userSettingDefinitionReader;
    }

    @Override
    @Transactional
    public List<E> createUserSettingDefinitions(List<Path> userSettingsDefinitionPaths) {
        // Each path is read separately and the results are concatenated in path order; an empty
        // path list gives an empty result.
        return userSettingsDefinitionPaths.stream()
                .map(Path::toString)
                .map(this::createUserSettingDefinitions)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<E> createUserSettingDefinitions() {
        return createUserSettingDefinitionEntities(userSettingDefinitionReader.getUserSettingDefinitions());
    }

    @Override
    public List<E> createUserSettingDefinitions(String userSettingsDefinitionPath) {
        return createUserSettingDefinitionEntities(userSettingDefinitionReader.getUserSettingDefinitions(userSettingsDefinitionPath));
    }

    protected List<E> createUserSettingDefinitionEntities(List<D> userSettingsDefinitions) {
        LOGGER.debug("Creating userSettingDefinitions for {}", userSettingsDefinitions);

        return userSettingsDefinitions.stream()
                .map(userSettingDefinition -> {
                    // A new counter per definition, so order numbers restart at 1 for each
                    // definition and run on across all its service blocks: blocks with keys a, b
                    // and then c give 1, 2, 3, in the order each settings map yields its entries.
                    final AtomicInteger orderNo = new AtomicInteger(1);

                    // Computed once per definition and shared by all of its settings.
                    final Map<String, Integer> settingKeyGroupMapping = UserSettingDefinitionUtils.getSettingKeyGroupMapping(userSettingDefinition.getUiFieldGroups());
                    final Map<String, UIFieldType> uiFieldTypes = userSettingDefinition.getUiFieldTypes();

                    // A definition whose userSettings is null contributes no entities.
                    return Optional.ofNullable(userSettingDefinition.getUserSettings())
                            .orElse(Collections.emptyList()).stream()
                            .map(serviceSettingDefinition -> serviceSettingDefinition.getSettings().entrySet().stream()
                                    .map(entry -> {
                                        final SettingDefinition settingDefinition = entry.getValue();
                                        final String settingKey = entry.getKey();

                                        // Without a uiField the setting takes its label and
                                        // visibility from the shared default definition.
                                        final UIFieldDefinition uiFieldDefinition = Optional.ofNullable(settingDefinition.getUiField()).orElse(UserSettingDefinitionUtils.DEFAULT_UI_FIELD_DEFINITION);
                                        // The display type, size, editability and prefixes below
                                        // all come from this resolved type, chosen from the
                                        // field's own type, the definition-wide uiFieldTypes map
                                        // and the key.
                                        final UIFieldType uiFieldType = UserSettingDefinitionUtils.getUiFieldType(
                                                uiFieldDefinition.getType(), uiFieldTypes, settingKey);
                                        final Integer groupNo = UserSettingDefinitionUtils.getGroupNo(settingKey, settingKeyGroupMapping);

                                        // If the same key appears in two service blocks of one
                                        // definition this is called twice for it; whether both
                                        // calls yield the same entity depends on the subclass.
                                        final E userSettingDef = createOrFindUserSettingDefinitionEntity(userSettingDefinition, settingKey);
                                        userSettingDef.setSettingValue(settingDefinition.getValue());
                                        userSettingDef.setTooltipId(settingDefinition.getTooltipId());
                                        userSettingDef.setServiceName(serviceSettingDefinition.getServiceName());
                                        userSettingDef.setLabel(uiFieldDefinition.getLabel());
                                        userSettingDef.setDisplayType(uiFieldType.getType());
                                        userSettingDef.setSize(uiFieldType.getSize());
                                        userSettingDef.setEditable(uiFieldType.isEditable());
                                        userSettingDef.setPrefixes(uiFieldType.getPrefixes());
                                        userSettingDef.setEnabledExpr(settingDefinition.getEnabled());
                                        userSettingDef.setVisible(uiFieldDefinition.isVisible());
                                        userSettingDef.setGroupNo(groupNo);
                                        // getAndIncrement returns the value before incrementing,
                                        // so the first setting gets 1.
                                        userSettingDef.setOrderNo(orderNo.getAndIncrement());
                                        // The when expression belongs to the service block and is
                                        // the same for all of its keys, while the enabled
                                        // expression above is per setting.
                                        userSettingDef.setWhenExpr(serviceSettingDefinition.getWhen());

                                        return userSettingDef;
                                    })
                                    .collect(Collectors.toList()))
                            .flatMap(Collection::stream)
                            .collect(Collectors.toList());
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Must return an entity for this definition and key; its fields are overwritten by the caller.
     */
    protected abstract E createOrFindUserSettingDefinitionEntity(D userSettingDefinition, String settingKey);
}
