/*
 * Stores and serves the setting values a user entered for one command execution, for both source
 * and target clusters. Values arrive through a SaveClusterCommandUserSettings event and are
 * matched by key to their definitions. Password values are stored as credentials, and only a
 * prefixed reference is kept in the setting row. Lookups rebuild the composite key from the
 * execution's command type and cluster type, then resolve any credential reference back to its
 * secret key. When no row exists, the lookup falls back to the caller's default.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSetting;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingPK;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.SourceCommandUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetCommandUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionService;
import com.wellerix.migration.cma.core.targets.executions.TargetCommandExecutionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClusterCommandUserSettingService implements SourceCommandUserSettingProvider, TargetCommandUserSettingProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandUserSettingService.class);

    private final ClusterCommandUserSettingRepository clusterCommandUserSettingRepository;
    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
    private final SourceCommandExecutionService sourceCommandExecutionService;
    private final TargetCommandExecutionService targetCommandExecutionService;
    private final CredentialService credentialService;

    public ClusterCommandUserSettingService(ClusterCommandUserSettingRepository clusterCommandUserSettingRepository,
                                            ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService,
                                            SourceCommandExecutionService sourceCommandExecutionService,
                                            TargetCommandExecutionService targetCommandExecutionService,
                                            CredentialService credentialService) {
        this.clusterCommandUserSettingRepository = clusterCommandUserSettingRepository;
        this.clusterCommandUserSettingDefinitionService = clusterCommandUserSettingDefinitionService;
        this.sourceCommandExecutionService = sourceCommandExecutionService;
        this.targetCommandExecutionService = targetCommandExecutionService;
        this.credentialService = credentialService;
    }

    @Override
    public Object getSourceCommandUserSettingValue(Long sourceCommandExecutionId,
                                                   String key,
                                                   Object defaultValue) {
        // The execution is loaded only to supply the command type and source type parts of the
        // key.
        SourceCommandExecution sourceCommandExecution = sourceCommandExecutionService.getCommandExecution(sourceCommandExecutionId);
        Optional<ClusterCommandUserSetting> clusterCommandUserSetting = clusterCommandUserSettingRepository.findById(ClusterCommandUserSettingPK.builder()
                .commandExecutionId(sourceCommandExecutionId)
                .commandTypeId(sourceCommandExecution.getCommandType())
                .clusterTypeId(sourceCommandExecution.getSourceTypeId().name())
                .clusterClassId(ClusterClassId.SOURCE.name())
                .settingKey(key)
                .build());
        return getValue(clusterCommandUserSetting, defaultValue);
    }

    /**
     * The default applies only when no row exists. A row whose value is null returns null. A
     * credential reference whose credential is missing is logged and returned as the raw reference
     * string, unlike the mapper, which yields null in that case.
     */
    private Object getValue(Optional<ClusterCommandUserSetting> clusterCommandUserSetting, Object defaultValue) {
        if (clusterCommandUserSetting.isPresent()) {
            ClusterCommandUserSetting commandUserSetting = clusterCommandUserSetting.get();
            String settingValue = commandUserSetting.getSettingValue();
            if (credentialService.isCredentialValue(settingValue)) {
                Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(settingValue);
                if (realCredential == null) {
                    LOGGER.error("Failed to get the value of the cluster command setting(id: {}) because the credential assigned to is missing!", commandUserSetting.getId());
                } else {
                    settingValue = realCredential.getSecretKey();
                }
            }
            return settingValue;
        }
        return defaultValue;
    }

    @Override
    public Object getTargetCommandUserSettingValue(Long targetCommandExecutionId,
                                                   String key,
                                                   Object defaultValue) {
        // Mirrors the source lookup, but takes the cluster type from the target type and fixes the
        // class to TARGET.
        TargetCommandExecution sourceCommandExecution = targetCommandExecutionService.getCommandExecution(targetCommandExecutionId);
        Optional<ClusterCommandUserSetting> clusterCommandUserSetting = clusterCommandUserSettingRepository.findById(ClusterCommandUserSettingPK.builder()
                .commandExecutionId(targetCommandExecutionId)
                .commandTypeId(sourceCommandExecution.getCommandType())
                .clusterTypeId(sourceCommandExecution.getTargetTypeId().name())
                .clusterClassId(ClusterClassId.TARGET.name())
                .settingKey(key)
                .build());
        return getValue(clusterCommandUserSetting, defaultValue);
    }

    @Override
    public Set<String> getSettingKeys(Long sourceCommandExecutionId) {
        // A null id short-circuits to an empty set instead of querying.
        if (sourceCommandExecutionId == null) {
            return Collections.emptySet();
        }
        // Matches on execution id alone, so keys from every class and type stored under that id
        // are merged. Duplicate keys collapse into one set entry.
        return clusterCommandUserSettingRepository.findAllByCommandExecutionId(sourceCommandExecutionId)
                .stream()
                .map(ClusterCommandUserSetting::getSettingKey)
                .collect(Collectors.toSet());
    }

    /**
     * Invoked through Spring's event publishing. Because it is transactional, a
     * ValidationException raised for any entry rolls back the whole batch and nothing is saved.
     */
    @EventListener
    @Transactional
    public void saveClusterCommandUserSettings(SaveClusterCommandUserSettings saveClusterCommandUserSettings) {
        Long commandExecutionId = saveClusterCommandUserSettings.getClusterCommandExecutionId();
        String clusterClassId = saveClusterCommandUserSettings.getClusterClassId().name();
        String clusterViewId = saveClusterCommandUserSettings.getClusterViewId();
        // The definition key combines class, type, command and setting key, so with all three
        // filters fixed each setting key appears once and toMap meets no duplicates.
        Map<String, ClusterCommandUserSettingDef> userSettingDefMap = clusterCommandUserSettingDefinitionService.getClusterCommandUserSettingDefs(
                saveClusterCommandUserSettings.getClusterClassId().name(),
                Optional.of(saveClusterCommandUserSettings.getClusterCommandTypeId()),
                Optional.of(saveClusterCommandUserSettings.getClusterTypeId())
        ).stream().collect(Collectors.toMap(ClusterCommandUserSettingDef::getSettingKey, Function.identity()));
        List<ClusterCommandUserSetting> clusterCommandUserSettings = new ArrayList<>();
        // A null settings list is treated as empty, which leads to saving nothing.
        List<ClusterCommandUserSettingView> clusterCommandUserSettingViews = Optional
                .ofNullable(saveClusterCommandUserSettings.getClusterCommandUserSettings())
                .orElse(Collections.emptyList());
        for (ClusterCommandUserSettingView commandUserSettingView : clusterCommandUserSettingViews) {
            ClusterCommandUserSettingDef clusterCommandUserSettingDef = userSettingDefMap.get(commandUserSettingView.getKey());
            String value = commandUserSettingView.getValue();
            // Blank values are stored as given and never turned into credentials.
            if (StringUtils.isNotBlank(value)) {
                if (Objects.equals(clusterCommandUserSettingDef.getDisplayType(), "password")) {
                    // A masked placeholder means the user left the password unchanged, so the
                    // definition's default value takes its place. A blank default makes the save
                    // fail.
                    if (DataMaskingUtils.isMaskedPassword(value)) {
                        // get the default value
                        value = clusterCommandUserSettingDefinitionService.getDefaultValue(clusterCommandUserSettingDef);
                        if (StringUtils.isBlank(value)) {
                            throw new ValidationException(String.format("%s must be a valid value!!", commandUserSettingView.getKey()));
                        }
                    }
                    // From here on the row holds only the credential reference, not the password
                    // itself.
                    value = saveClusterCommandUserSettingCredential(clusterViewId, commandExecutionId, commandUserSettingView.getKey(), value);
                }
            }
            // The row's cluster type and command type come from each view, not from the event.
            // Only the class and execution id come from the event.
            clusterCommandUserSettings.add(
                    ClusterCommandUserSetting
                    .builder()
                    .commandExecutionId(commandExecutionId)
                    .clusterClassId(clusterClassId)
                    .clusterTypeId(commandUserSettingView.getClusterTypeId())
                    .commandTypeId(commandUserSettingView.getSourceCommandTypeId())
                    .settingKey(commandUserSettingView.getKey())
                    .settingValue(value)
                    .build());
        }
        clusterCommandUserSettingRepository.saveAll(clusterCommandUserSettings);
    }

    private String saveClusterCommandUserSettingCredential(String viewId,
                                                           Long commandExecutionId,
                                                           String settingKey,
                                                           String settingValue) {
        // Saves the plain value as a credential scoped to the view, the execution and the key. The
        // stored setting then carries the prefixed credential name, which getValue later hands to
        // credentialService to resolve back to the secret key.
        Credential credential = credentialService.saveUserSettingCredential(viewId, commandExecutionId, settingKey, settingValue);
        return "cma::credentials::" + credential.getName();
    }
}
