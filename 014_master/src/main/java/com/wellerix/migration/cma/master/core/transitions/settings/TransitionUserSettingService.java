/*
 * Keeps the user settings of a transition: it builds them from a plan's settings that match a
 * definition for the plan type and cluster types, changes them from user input or from a managed
 * cluster's settings, and answers target-version queries from them. Values of password-type
 * settings are passed through saveUserSettingCredential, and what that returns is stored in place
 * of the value. Lookups go to the repository by transition id and setting key, which also serve
 * the base class's getUserSetting and getUserSettingsById hooks. When a user edit changes
 * something, the transition is flagged for regeneration through the setter-injected
 * TransitionService.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSetting;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.settings.BaseUserSettingProvider;
import com.wellerix.migration.cma.master.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.master.commons.settings.UserSettingType;
import com.wellerix.migration.cma.master.commons.settings.UserSettingUtils;
import com.wellerix.migration.cma.master.commons.targets.TargetVersion;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingPluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;
import com.wellerix.migration.cma.master.core.settings.model.UserSettingKeyValue;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class TransitionUserSettingService
    extends BaseUserSettingProvider<Long, String>
    implements TransitionUserSettingProvider {

  public static final String PAYWALL_BASE_URL = "https://archive.vendor.example/p";
  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionUserSettingService.class);

  private final TransitionUserSettingRepository transitionUserSettingRepository;
  private final TransitionUserSettingDefinitionService transitionUserSettingDefinitionService;
  private final TransitionUserSettingPluginService transitionUserSettingPluginService;
  private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;
  private final TargetVersionProvider targetVersionProvider;
  private final TransitionAdditionalParamService transitionAdditionalParamService;
  private final ApplicationEventPublisher applicationEventPublisher;
  private final CredentialService credentialService;
  /**
   * Set through the Lombok setter rather than the constructor; updateUserSettings calls it
   * whenever a setting changes, so it has to be set before then.
   */
  @Setter
  private TransitionService transitionService;

  public TransitionUserSettingService(
      TransitionUserSettingRepository transitionUserSettingRepository,
      TransitionUserSettingDefinitionService transitionUserSettingDefinitionService,
      TransitionUserSettingPluginService transitionUserSettingPluginService,
      UserSettingDefaultDataProvider userSettingDefaultDataProvider,
      TargetVersionProvider targetVersionProvider,
      TransitionAdditionalParamService transitionAdditionalParamService,
      ApplicationEventPublisher applicationEventPublisher,
      CredentialService credentialService) {

    super(credentialService);
    this.transitionUserSettingDefinitionService = transitionUserSettingDefinitionService;
    this.transitionUserSettingRepository = transitionUserSettingRepository;
    this.transitionUserSettingPluginService = transitionUserSettingPluginService;
    this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
    this.targetVersionProvider = targetVersionProvider;
    this.transitionAdditionalParamService = transitionAdditionalParamService;
    this.applicationEventPublisher = applicationEventPublisher;
    this.credentialService = credentialService;
  }

  @Transactional
  public List<TransitionUserSetting> createTransitionUserSettings(Transition transition, Plan plan) {

    // The enum names select the definitions below and are also copied onto every built setting.
    final String sourceClusterType = plan.getSource().getClusterTypeId().name();
    final String targetClusterType = plan.getTarget().getClusterTypeId().name();
    // Definitions are indexed by setting key; Collectors.toMap throws IllegalStateException if two
    // definitions share a key.
    Map<String, TransitionUserSettingDef> userSettingDefMap = transitionUserSettingDefinitionService
        .getUserSettingDefinitions(
            plan.getType(),
            sourceClusterType,
            targetClusterType
        ).stream()
        .collect(Collectors.toMap(
                TransitionUserSettingDef::getSettingKey,
                Function.identity()
            )
        );
    // A plan with null settings is treated as having none, giving an empty list.
    return Optional.ofNullable(plan.getPlanUserSettings()).orElse(Collections.emptyList())
        .stream()
        .map(planUserSetting -> {
          final String settingKey = planUserSetting.getSettingKey();
          TransitionUserSettingDef transitionUserSettingDef = userSettingDefMap.get(settingKey);
          if (transitionUserSettingDef != null) {
            final String settingValue;
            // Password values are stored as credentials; reuse the secret of an already referenced credential
            if (Objects.equals(transitionUserSettingDef.getDisplayType(), "password") &&
                StringUtils.isNotBlank(planUserSetting.getSettingValue())) {
              final Credential existingCredential = credentialProvider.getRealUserSettingCredentialFromValue(planUserSetting.getSettingValue());
              // If the value resolves to an existing credential, that credential's secret is
              // reused; otherwise the raw value is taken as the secret. Either way a credential is
              // saved under an id built from the transition id and key, and the returned value is
              // stored. A blank password value skips this and is copied as is.
              final String secretKey = existingCredential == null ? planUserSetting.getSettingValue() : existingCredential.getSecretKey();
              settingValue = saveUserSettingCredential(transition.getId(), settingKey, secretKey);
            } else {
              settingValue = planUserSetting.getSettingValue();
            }
            return TransitionUserSetting.builder()
                .transitionId(transition.getId())
                .transition(transition)
                .settingKey(settingKey)
                .settingValue(settingValue)
                .serviceDisplayName(planUserSetting.getServiceDisplayName())
                .transitionTypeId(plan.getType())
                .sourceClusterType(sourceClusterType)
                .targetClusterType(targetClusterType)
                .build();
          }
          // Plan settings with no matching definition produce null and are filtered out of the
          // returned list.
          return null;
        }).filter(Objects::nonNull).toList();
  }

  @Transactional
  public List<TransitionUserSetting> updateUserSettings(Long transitionId, List<UserSettingKeyValue> updatedSettings) {
    // Null or empty input returns an empty list without touching the repository or the
    // regeneration flag.
    if (CollectionUtils.isEmpty(updatedSettings)) {
      return Collections.emptyList();
    }
    List<TransitionUserSetting> modifiedUserSettings = new ArrayList<>();
    for (UserSettingKeyValue usV : updatedSettings) {
      TransitionUserSetting us = transitionUserSettingRepository
          .getByTransitionIdAndSettingKey(transitionId, usV.key());
      // Keys with no stored setting are only logged and skipped; no new setting is created.
      if (us != null) {
        String settingValue = usV.value();
        // The value is set and saved only when updateCredential reports a change. saveAndFlush
        // writes it at once, and the saved entity is collected for the result.
        boolean isModified = updateCredential(UserSettingType.TRANSITION, us, settingValue);
        if (isModified) {
          us.setSettingValue(settingValue);
          modifiedUserSettings.add(transitionUserSettingRepository.saveAndFlush(us));
        }
      } else {
        LOGGER.warn("Transition setting with key '{}' was not found for transition with id '{}'", usV.key(), transitionId);
      }
    }
    // The regeneration flag is set once per call, and only if at least one setting really changed.
    if (CollectionUtils.isNotEmpty(modifiedUserSettings)) {
      transitionService.setTransitionRegenerationNeeded(transitionId, Boolean.TRUE);
    }
    return modifiedUserSettings;
  }

  private String saveUserSettingCredential(Long transitionId, String settingKey, String settingValue) {
    return super.saveUserSettingCredential(UserSettingType.TRANSITION, UserSettingUtils.createUserSettingId(transitionId, settingKey), settingValue);
  }

  @Transactional
  public void updateUserSettingsByTargetUserSettings(Long transitionId, List<ManagedClusterUserSetting> managedClusterUserSettings) {
    // Each managed-cluster setting costs one repository lookup by key, and every setting that is
    // found is saved again, including unchanged ones.
    transitionUserSettingRepository.saveAll(
        managedClusterUserSettings.stream().map(targetUserSetting -> {
          final String settingKey = targetUserSetting.getSettingKey();
          TransitionUserSetting transitionUserSetting =
              transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, settingKey);
          // A key that has no transition setting yields null, which the filter after the map drops
          // before saveAll.
          if (transitionUserSetting != null) {
            String settingValue = targetUserSetting.getSettingValue();
            // A credential reference is resolved to its secret before it is stored for the transition
            if (StringUtils.startsWith(settingValue, "cma::credentials::")) {
              final Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(settingValue);
              // When the referenced credential is gone, the error is logged and the setting is
              // returned with its old value, so it is saved unchanged.
              if (realCredential == null) {
                LOGGER.error("Failed tp update transition setting(id: {}) because the credential assigned to the target setting(id: {}) is missing!",
                    transitionUserSetting.getId(), targetUserSetting.getId());
                return transitionUserSetting;
              } else {
                settingValue = realCredential.getSecretKey();
              }
            }
            // For password-type settings a blank value deletes the transition's stored credential
            // and the blank is stored. Any other value is saved as the transition's own
            // credential. For example, a value with the credential prefix is first resolved to its
            // secret and then saved again under the transition's id and key.
            if (Objects.equals(transitionUserSetting.getTransitionUserSettingDef().getDisplayType(), "password")) {
              if (StringUtils.isBlank(settingValue)) {
                credentialService.deleteUserSettingCredential(transitionId, settingKey);
              } else {
                settingValue = saveUserSettingCredential(transitionId, settingKey, settingValue);
              }
            }
            transitionUserSetting.setSettingValue(settingValue);
          }
          // Reached with null when no setting matched the key.
          return transitionUserSetting;
        }).filter(Objects::nonNull).toList()
    );
  }

  @Override
  protected TransitionUserSetting getUserSetting(Long transitionId, String key) {
    return transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, key);
  }

  @Override
  protected List<TransitionUserSetting> getUserSettingsById(Long transitionId) {
    return transitionUserSettingRepository.getByTransitionId(transitionId);
  }

  @Override
  public List<TransitionUserSetting> getVisibleUserSettingsById(Long id) {
    // Each element from the base class is cast to TransitionUserSetting; an element of another
    // type would throw ClassCastException.
    return super.getVisibleUserSettingsById(id)
      .stream()
      .map(TransitionUserSetting.class::cast)
      .collect(Collectors.toList());
  }

  @Override
  @Transactional
  public TargetVersion getTargetVersion(Long transitionId) {
    return getTargetVersionInternal(transitionId);
  }

  private TargetVersion getTargetVersionInternal(Long transitionId) {
    // Returns null when the transition has no cluster version setting.
    TransitionUserSetting transitionUserSetting = getUserSetting(transitionId, UserSettingKey.CLUSTER_VERSION.value);
    if (transitionUserSetting == null) {
      return null;
    }
    // The cluster type comes from the target type id held on the owning transition, not from the
    // setting itself.
    ClusterTypeId clusterTypeId = ClusterTypeId.fromString(transitionUserSetting.getTransition().getTargetTypeId());
    return targetVersionProvider.getTargetVersion(transitionUserSetting.getSettingValue(), clusterTypeId);
  }

  @Override
  @Transactional
  public String getTargetClusterFullVersion(Long transitionId) {
    TransitionUserSetting transitionUserSetting = getUserSetting(transitionId, UserSettingKey.CLUSTER_FULL_VERSION.value);
    // A stored, non-blank full version wins. A missing or blank one falls back to the target
    // version resolved from the cluster version setting, and the result is null if both are
    // absent.
    String fullVersion = transitionUserSetting == null ? null : transitionUserSetting.getSettingValue();
    if (StringUtils.isBlank(fullVersion)) {
      TargetVersion targetVersion = getTargetVersionInternal(transitionId);
      if (targetVersion != null) {
        fullVersion = targetVersion.getFullVersion();
      }
    }
    return fullVersion;
  }

  @Override
  @Transactional
  public String getTargetClusterGplVersion(Long transitionId) {
    // Same lookup order as the full version: the stored GPL version first, then the one from the
    // resolved target version.
    TransitionUserSetting transitionUserSetting = getUserSetting(transitionId, UserSettingKey.CLUSTER_GPL_VERSION.value);
    String gplVersion = transitionUserSetting == null ? null : transitionUserSetting.getSettingValue();
    if (StringUtils.isBlank(gplVersion)) {
      TargetVersion targetVersion = getTargetVersionInternal(transitionId);
      if (targetVersion != null) {
        gplVersion = targetVersion.getGplVersion();
      }
    }
    return gplVersion;
  }

  /**
   * Runs in a new transaction that commits on its own, independent of any caller's transaction.
   * The flush sends the delete to the database before the method returns.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void deleteTargetUserSettings(Long transitionId) {
    transitionUserSettingRepository.deleteByTransitionId(transitionId);
    transitionUserSettingRepository.flush();
  }
}
