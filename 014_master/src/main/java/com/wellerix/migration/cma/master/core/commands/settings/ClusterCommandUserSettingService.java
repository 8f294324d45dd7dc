/*
 * Stores and reads per-execution user settings for source-cluster commands, and keeps
 * password-type values out of the settings table by turning them into credential references.
 * Saving happens when a SaveClusterCommandUserSettings event arrives: each submitted value is
 * checked against the setting definitions for its class, command type and cluster type. Password
 * values are saved as credentials, and only a "cma::credentials::" reference is stored in the
 * setting row. Reading one value through the provider interface resolves such a reference back to
 * the secret, while getSettings returns the stored reference text.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandUserSettingProvider;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSetting;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

/**
 * Manage the commands and users settings.
 *
 */
@Service
public class ClusterCommandUserSettingService implements ClusterCommandUserSettingProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandUserSettingService.class);
  private final ClusterCommandUserSettingRepository clusterCommandUserSettingRepository;
  private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
  private final ClusterCommandExecutionService clusterCommandExecutionService;
  private final CredentialService credentialService;

  public ClusterCommandUserSettingService(
      ClusterCommandUserSettingRepository clusterCommandUserSettingRepository,
      ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService,
      ClusterCommandExecutionService clusterCommandExecutionService,
      CredentialService credentialService) {
    this.clusterCommandUserSettingRepository = clusterCommandUserSettingRepository;
    this.clusterCommandUserSettingDefinitionService = clusterCommandUserSettingDefinitionService;
    this.clusterCommandExecutionService = clusterCommandExecutionService;
    this.credentialService = credentialService;
  }

  /**
   * The composite key needs the command type and cluster type, so the execution is loaded first.
   * The key is then built from the execution id, those two values, the SOURCE class and the
   * setting key.
   */
  @Override
  public Object getSourceCommandUserSettingValue(
      Long sourceCommandExecutionId, String key, Object defaultValue) {
    ClusterCommandExecution clusterCommandExecution =
        clusterCommandExecutionService.getCommandExecution(sourceCommandExecutionId);
    Optional<ClusterCommandUserSetting> clusterCommandUserSetting =
        clusterCommandUserSettingRepository.findById(
            ClusterCommandUserSettingPK.builder()
                .commandExecutionId(sourceCommandExecutionId)
                .commandTypeId(clusterCommandExecution.getCommandType())
                .clusterTypeId(clusterCommandExecution.getClusterTypeId().name())
                .clusterClassId(ClusterClassId.SOURCE.name())
                .settingKey(key)
                .build());

    return getValue(clusterCommandUserSetting, defaultValue);
  }

  /**
   * An absent row gives defaultValue. A present row gives its stored value, with a credential
   * reference replaced by that credential's secret key. If the credential is gone, the error is
   * logged and the reference string itself is returned, not the default.
   */
  private Object getValue(
      Optional<ClusterCommandUserSetting> clusterCommandUserSetting, Object defaultValue) {
    if (clusterCommandUserSetting.isPresent()) {
      ClusterCommandUserSetting commandUserSetting = clusterCommandUserSetting.get();
      String settingValue = commandUserSetting.getSettingValue();
      if (credentialService.isCredentialValue(settingValue)) {
        Credential realCredential =
            credentialService.getRealUserSettingCredentialFromValue(settingValue);
        if (realCredential == null) {
          LOGGER.error(
              "Failed to get the value of the cluster command setting(id: {}) because the credential assigned to is missing!",
              commandUserSetting.getId());
        } else {
          settingValue = realCredential.getSecretKey();
        }
      }
      return settingValue;
    }
    return defaultValue;
  }

  /**
   * A null id gives an empty set without a repository call. Keys stored under several command or
   * cluster types collapse into one entry.
   */
  @Override
  public Set<String> getSettingKeys(Long sourceCommandExecutionId) {
    if (sourceCommandExecutionId == null) {
      return Collections.emptySet();
    }

    return clusterCommandUserSettingRepository
        .findAllByCommandExecutionId(sourceCommandExecutionId)
        .stream()
        .map(ClusterCommandUserSetting::getSettingKey)
        .collect(Collectors.toSet());
  }

  /**
   * A null id gives an empty map without touching the repository.
   */
  public Map<String, String> getSettings(Long sourceCommandExecutionId) {
    if (sourceCommandExecutionId == null) {
      return Collections.emptyMap();
    }

    // Values are returned as stored, so credential references come back unresolved, unlike
    // getValue. A key stored twice keeps the last value read; a null value is kept as null.
    return clusterCommandUserSettingRepository
        .findAllByCommandExecutionId(sourceCommandExecutionId)
        .stream()
        .collect(
            HashMap::new,
            (map, setting) -> map.put(setting.getSettingKey(), setting.getSettingValue()),
            Map::putAll);
  }

  /**
   * Saves the provided cluster command user settings for a specific command execution in the
   * repository.
   *
   * @param saveClusterCommandUserSettings an object containing the settings to be saved,
   *     including the command ID, command type, and the list of user settings
   */
  @EventListener
  @Transactional
  public void saveClusterCommandUserSettings(
      final SaveClusterCommandUserSettings saveClusterCommandUserSettings) {
    Long commandExecutionId = saveClusterCommandUserSettings.getClusterCommandExecutionId();
    String clusterClassId = saveClusterCommandUserSettings.getClusterClassId().name();
    String clusterViewId = saveClusterCommandUserSettings.getClusterViewId();
    // Collectors.toMap throws IllegalStateException if two definitions share a setting key, so
    // definition keys must be unique for the given class, command type and cluster type.
    Map<String, ClusterCommandUserSettingDef> userSettingDefMap =
        clusterCommandUserSettingDefinitionService
            .getClusterCommandUserSettingDefs(
                saveClusterCommandUserSettings.getClusterClassId().name(),
                Optional.of(saveClusterCommandUserSettings.getClusterCommandTypeId()),
                Optional.of(saveClusterCommandUserSettings.getClusterTypeId()))
            .stream()
            .collect(
                Collectors.toMap(
                    ClusterCommandUserSettingDef::getSettingKey, Function.identity()));
    List<ClusterCommandUserSetting> clusterCommandUserSettings = new ArrayList<>();

    // A null settings list is treated as empty, which leads to an empty saveAll.
    List<ClusterCommandUserSettingView> clusterCommandUserSettingViews =
        Optional.ofNullable(saveClusterCommandUserSettings.getClusterCommandUserSettings())
            .orElse(Collections.emptyList());
    for (ClusterCommandUserSettingView commandUserSettingView : clusterCommandUserSettingViews) {

      ClusterCommandUserSettingDef clusterCommandUserSettingDef =
          userSettingDefMap.get(commandUserSettingView.getKey());
      String value = commandUserSettingView.getValue();
      // A key with no definition is logged and skipped, and the remaining settings are still
      // saved.
      if (clusterCommandUserSettingDef == null) {
        LOGGER.error(
            "Command user setting key is not defined in the commands-settings-definition.yml. TypeId: '%s', key: '%s', value: '%s', is ignored"
                .formatted(
                    saveClusterCommandUserSettings.getClusterCommandTypeId(),
                    commandUserSettingView.getKey(),
                    value));
        continue;
      }

      // Only non-blank values whose definition has display type "password" go through credential
      // storage. All other values, including blank passwords, are stored as given.
      if (StringUtils.isNotBlank(value)
          && Objects.equals(clusterCommandUserSettingDef.getDisplayType(), "password")) {

        // A masked value means no new password was entered, so the definition's default is used
        // instead. For example, a masked value with a default of "secret" stores "secret" as the
        // credential.
        if (DataMaskingUtils.isMaskedPassword(value)) {
          value =
              clusterCommandUserSettingDefinitionService.getDefaultValue(
                  clusterCommandUserSettingDef);
          if (StringUtils.isBlank(value)) {
            // Throwing here stops the loop before saveAll, so no setting from this event reaches
            // the repository.
            throw new ValidationException(
                "%s must be a valid value!!".formatted(commandUserSettingView.getKey()));
          }
        }

        // The secret is saved as a credential, and the row keeps only the reference that getValue
        // later resolves.
        value =
            saveClusterCommandUserSettingCredential(
                clusterViewId,
                commandExecutionId,
                commandUserSettingView.getKey(),
                value);
      }

      // The class id comes from the event, while the cluster type and command type come from each
      // view. These fields form the key that getSourceCommandUserSettingValue later looks up.
      clusterCommandUserSettings.add(
          ClusterCommandUserSetting.builder()
              .commandExecutionId(commandExecutionId)
              .clusterClassId(clusterClassId)
              .clusterTypeId(commandUserSettingView.getClusterTypeId())
              .commandTypeId(commandUserSettingView.getSourceCommandTypeId())
              .settingKey(commandUserSettingView.getKey())
              .settingValue(value)
              .build());
    }

    // Saving happens once after the loop, inside the method's transaction.
    clusterCommandUserSettingRepository.saveAll(clusterCommandUserSettings);
  }

  private String saveClusterCommandUserSettingCredential(
      String viewId, Long commandExecutionId, String settingKey, String settingValue) {
    Credential credential =
        credentialService.saveUserSettingCredential(
            viewId, commandExecutionId, settingKey, settingValue);
    // For a credential named "db-pass", the stored setting value becomes
    // "cma::credentials::db-pass".
    return "cma::credentials::" + credential.getName();
  }
}
