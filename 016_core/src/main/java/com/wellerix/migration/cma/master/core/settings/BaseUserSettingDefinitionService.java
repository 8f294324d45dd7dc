/*
 * Turns user-setting definitions read by a UserSettingDefinitionReader into setting-definition
 * entities of type E. Definitions can come from the reader's default source, from one path, or
 * from a list of paths whose results are joined in list order. Each definition is expanded into
 * one entity per setting key across all of its services. Subclasses decide in
 * createOrFindUserSettingDefinitionEntity whether a key gets a new entity or an existing one.
 * Every entity field listed in the mapping is then overwritten from the definition, so reruns
 * refresh the entities the subclass hands back.
 */
package com.wellerix.migration.cma.master.core.settings;

import com.wellerix.migration.cma.master.commons.definitions.SettingDefinition;
import com.wellerix.migration.cma.master.commons.definitions.UIFieldDefinition;
import com.wellerix.migration.cma.master.commons.definitions.UIFieldType;
import com.wellerix.migration.cma.master.commons.domain.settings.UserSettingDef;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseUserSettingDefinitionService<D extends UserSettingDefinition, E extends UserSettingDef> implements UserSettingDefinitionService<E> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseUserSettingDefinitionService.class);
    protected final UserSettingDefinitionReader<D> userSettingDefinitionReader;

    protected BaseUserSettingDefinitionService(UserSettingDefinitionReader<D> userSettingDefinitionReader) {
        this.userSettingDefinitionReader = userSettingDefinitionReader;
    }

    @Override
    @Transactional
    public List<E> createUserSettingDefinitions(final List<java.nio.file.Path> userSettingsDefinitionPaths) {
        // Each path is read on its own, and the results are flattened in path order into one list.
        return userSettingsDefinitionPaths.stream()
                .map(java.nio.file.Path::toString)
                .map(this::createUserSettingDefinitions)
                .flatMap(Collection::stream)
                .toList();
    }

    @Override
    public List<E> createUserSettingDefinitions() {
        // Reads from the reader's default source, with no explicit path.
        return createUserSettingDefinitionEntities(userSettingDefinitionReader.getUserSettingDefinitions());
    }

    @Override
    public List<E> createUserSettingDefinitions(final String userSettingsDefinitionPath) {
        return createUserSettingDefinitionEntities(userSettingDefinitionReader.getUserSettingDefinitions(userSettingsDefinitionPath));
    }

    /**
     * Each definition in the list yields one entity per setting key of each of its services, and
     * all results are flattened into a single list.
     */
    protected List<E> createUserSettingDefinitionEntities(final List<D> userSettingsDefinitions) {
        LOGGER.debug("Creating userSettingDefinitions for {}", userSettingsDefinitions);
        return userSettingsDefinitions.stream()
                .map(userSettingDefinition -> {
                    // The counter starts again at 1 for each definition and is shared by all of
                    // its services. For example, service A with keys x and y followed by service B
                    // with key z gives orderNo 1, 2 and 3, where the order within a service
                    // follows its settings map's iteration order.
                    final AtomicInteger orderNo = new AtomicInteger(1);
                    // Maps each setting key to a group number taken from the definition's UI field
                    // groups.
                    Map<String, Integer> settingKeyGroupMapping = UserSettingDefinitionUtils.getSettingKeyGroupMapping(userSettingDefinition.getUiFieldGroups());
                    final Map<String, UIFieldType> uiFieldTypes = userSettingDefinition.getUiFieldTypes();
                    // A definition with null userSettings produces no entities instead of failing.
                    return Optional.ofNullable(userSettingDefinition.getUserSettings()).orElse(Collections.emptyList())
                        .stream()
                        .map(serviceSettingDefinition ->
                            Optional.ofNullable(serviceSettingDefinition.getSettings()).orElse(Collections.emptyMap())
                                .entrySet()
                                .stream()
                                .map(entry -> {
                                    final SettingDefinition settingDefinition = entry.getValue();
                                    final String settingKey = entry.getKey();
                                    // A setting without its own UI field uses the shared default
                                    // definition for its label, visibility and type.
                                    final UIFieldDefinition uiFieldDefinition = Optional.ofNullable(settingDefinition.getUiField()).orElse(UserSettingDefinitionUtils.DEFAULT_UI_FIELD_DEFINITION);
                                    // Resolves the display type, size, editability and prefixes
                                    // from the field's type name, the definition's named UI field
                                    // types and the setting key.
                                    final UIFieldType uiFieldType = UserSettingDefinitionUtils.getUiFieldType(uiFieldDefinition.getType(), uiFieldTypes, settingKey);
                                    final Integer groupNo = UserSettingDefinitionUtils.getGroupNo(settingKey, settingKeyGroupMapping);
                                    // The subclass returns either a new or an existing entity for
                                    // this definition and key; every field set below replaces what
                                    // it held.
                                    final E userSettingDef = createOrFindUserSettingDefinitionEntity(userSettingDefinition, settingKey);
                                    userSettingDef.setSettingValue(settingDefinition.getValue());
                                    userSettingDef.setTooltipId(settingDefinition.getTooltipId());
                                    userSettingDef.setServiceName(serviceSettingDefinition.getServiceName());
                                    userSettingDef.setLabel(uiFieldDefinition.getLabel());
                                    userSettingDef.setDisplayType(uiFieldType.getType());
                                    userSettingDef.setSize(uiFieldType.getSize());
                                    userSettingDef.setEditable(uiFieldType.isEditable());
                                    userSettingDef.setPrefixes(uiFieldType.getPrefixes());
                                    userSettingDef.setSettingOptions(settingDefinition.getOptions());
                                    userSettingDef.setEnabledExpr(settingDefinition.getEnabled());
                                    userSettingDef.setVisible(uiFieldDefinition.isVisible());
                                    userSettingDef.setGroupNo(groupNo);
                                    userSettingDef.setOrderNo(orderNo.getAndIncrement());
                                    // The when expression belongs to the service, so every setting
                                    // of that service gets the same one.
                                    userSettingDef.setWhenExpr(serviceSettingDefinition.getWhen());
                                    return userSettingDef;
                                })
                                .toList())
                        .flatMap(Collection::stream)
                        .toList();
                })
                .flatMap(Collection::stream)
                .toList();
    }

    protected abstract E createOrFindUserSettingDefinitionEntity(D userSettingDefinition, String settingKey);
}
