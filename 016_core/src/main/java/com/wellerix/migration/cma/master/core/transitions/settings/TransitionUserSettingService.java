/*
 * Manages the user settings of a transition: it builds them from those plan settings that have a
 * definition, applies edits from users and from the target cluster's settings, and answers
 * target-version queries. Values of password-type settings are stored as credentials through the
 * inherited BaseUserSettingProvider helpers, and the setting keeps the value those helpers return.
 * Repository lookups by transition id and setting key back both update paths and the protected
 * hooks that the base class calls. transitionService is supplied through the Lombok setter after
 * construction and must be set before updateUserSettings modifies anything, because that method
 * flags the transition for regeneration.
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

/**
 * Lombok generates a setter only for non-static, non-final fields, so the only setter produced is
 * setTransitionService.
 */
@Setter
@Primary
@Service
public class TransitionUserSettingService extends BaseUserSettingProvider<Long, String> implements TransitionUserSettingProvider {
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
     * Null until its setter is called; only updateUserSettings dereferences it, and only when at
     * least one setting changed.
     */
    private TransitionService transitionService;

    public TransitionUserSettingService(TransitionUserSettingRepository transitionUserSettingRepository,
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
        // The credential service is also kept here for the direct lookup and delete calls in
        // updateUserSettingsByTargetUserSettings.
        this.credentialService = credentialService;
    }

    /**
     * Create the {@link TransitionUserSetting}s of the given transition from the user settings of the given plan
     *
     * @param transition Transition
     * @param plan Plan
     * @return TransitionUserSettings created from the plan user settings that have a definition
     */
    @Transactional
    public List<TransitionUserSetting> createTransitionUserSettings(Transition transition, Plan plan) {
        // The enum names serve as keys for the definition lookup and are also copied onto every
        // created setting.
        String sourceClusterType = plan.getSource().getClusterTypeId().name();
        String targetClusterType = plan.getTarget().getClusterTypeId().name();

        // Collectors.toMap throws IllegalStateException on a repeated key, so the definitions for
        // one plan type and cluster pair must have distinct setting keys.
        Map<String, TransitionUserSettingDef> userSettingDefMap = transitionUserSettingDefinitionService
                .getUserSettingDefinitions(plan.getType(), sourceClusterType, targetClusterType)
                .stream().collect(Collectors.toMap(TransitionUserSettingDef::getSettingKey, Function.identity()));

        // A null plan settings list is treated as empty. The result has one entry per plan
        // setting with a definition, in the same order; the others are left out. The list is
        // unmodifiable.
        return Optional.ofNullable(plan.getPlanUserSettings())
                .orElse(Collections.emptyList())
                .stream()
                .map(planUserSetting -> {
            String settingKey = planUserSetting.getSettingKey();
            TransitionUserSettingDef transitionUserSettingDef = userSettingDefMap.get(settingKey);
            if (transitionUserSettingDef != null) {
                String settingValue;

                // Only password-type settings with a non-blank value become credentials. A blank
                // password is copied as-is through the else branch.
                if (Objects.equals(transitionUserSettingDef.getDisplayType(), "password") &&
                        StringUtils.isNotBlank(planUserSetting.getSettingValue())) {
                    Credential existingCredential = credentialProvider.getRealUserSettingCredentialFromValue(planUserSetting.getSettingValue());
                    // If the plan value already refers to an existing credential, that
                    // credential's secret is copied; otherwise the plan value itself is the
                    // secret. In both cases a credential is saved under this transition's id and
                    // key, and the value returned by the save becomes the setting's value.
                    String secretKey = existingCredential == null ? planUserSetting.getSettingValue() : existingCredential.getSecretKey();
                    settingValue = saveUserSettingCredential(transition.getId(), settingKey, secretKey);
                } else {
                    settingValue = planUserSetting.getSettingValue();
                }

                // Both the id and the Transition entity are set, so the setting carries the scalar
                // key and the relation.
                return TransitionUserSetting
                        .builder()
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

            // Plan settings whose key has no definition map to null here and are removed by the
            // following filter.
            return null;
        }).filter(Objects::nonNull).toList();
    }

    @Transactional
    public List<TransitionUserSetting> updateUserSettings(Long transitionId, List<UserSettingKeyValue> updatedSettings) {
        // A null or empty request returns an empty list at once, with no repository calls and no
        // regeneration flag.
        if (CollectionUtils.isEmpty(updatedSettings)) {
            return Collections.emptyList();
        }

        List<TransitionUserSetting> modifiedUserSettings = new ArrayList<>();
        for (UserSettingKeyValue usV: updatedSettings) {
            // Each key is looked up separately. A key that is unknown for this transition is
            // logged and skipped instead of failing the whole batch.
            TransitionUserSetting us = transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, usV.key());
            if (us != null) {
                String settingValue = usV.value();

                // Only when the inherited updateCredential reports a change is the new value
                // written. Unchanged settings are neither saved nor returned.
                boolean isModified = updateCredential(UserSettingType.TRANSITION, us, settingValue);
                if (isModified) {
                    us.setSettingValue(settingValue);
                    // saveAndFlush writes the change immediately, and the entity it returns is
                    // what goes into the result.
                    modifiedUserSettings.add(transitionUserSettingRepository.saveAndFlush(us));
                }
            } else {
                LOGGER.warn("Transition setting with key '{}' was not found for transition with id '{}'", usV.key(), transitionId);
            }
        }

        // The transition is marked for regeneration only if at least one setting actually changed.
        // For example, two keys sent with one changed value yields one returned setting and a
        // single flag call.
        if (CollectionUtils.isNotEmpty(modifiedUserSettings)) {
            transitionService.setTransitionRegenerationNeeded(transitionId, Boolean.TRUE);
        }

        return modifiedUserSettings;
    }

    private String saveUserSettingCredential(Long transitionId, String settingKey, String settingValue) {
        // Credentials are keyed by a setting id that UserSettingUtils builds from the transition
        // id and setting key, so each transition and key pair maps to one credential id.
        return super.saveUserSettingCredential(UserSettingType.TRANSITION, UserSettingUtils.createUserSettingId(transitionId, settingKey), settingValue);
    }
    @Transactional
    public void updateUserSettingsByTargetUserSettings(Long transitionId, List<ManagedClusterUserSetting> managedClusterUserSettings) {
        // Copies target-cluster setting values onto the transition settings with the same key.
        // Target settings with no matching transition setting give null, are filtered out, and are
        // not saved.
        transitionUserSettingRepository.saveAll(managedClusterUserSettings.stream()
                .map(targetUserSetting -> {
                        String settingKey = targetUserSetting.getSettingKey();
                        TransitionUserSetting transitionUserSetting = transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, settingKey);

                        if (transitionUserSetting != null) {
                            String settingValue = targetUserSetting.getSettingValue();

                            // Values carrying the credential prefix are references. They are
                            // resolved to the real secret before anything else is done.
                            if (StringUtils.startsWith(settingValue, "cma::credentials::")) {
                                Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(settingValue);
                                if (realCredential == null) {
                                    LOGGER.error("Failed tp update transition setting(id: {}) because the credential assigned to the target setting(id: {}) is missing!",
                                            transitionUserSetting.getId(), targetUserSetting.getId());
                                    // When the referenced credential is missing, the error is
                                    // logged and the transition setting is returned unchanged, so
                                    // saveAll still saves it with its old value.
                                    return transitionUserSetting;
                                } else {
                                    settingValue = realCredential.getSecretKey();
                                }
                            }

                            // For password type setting values, the secret key of credentials is saved.
                            if (Objects.equals(transitionUserSetting.getTransitionUserSettingDef().getDisplayType(), "password"))
                            {
                                // For password-type settings, a blank value removes the stored
                                // credential, and the blank value is then written to the setting.
                                if (StringUtils.isBlank(settingValue))
                                {
                                    credentialService.deleteUserSettingCredential(transitionId, settingKey);
                                }
                                else
                                {
                                    // A non-blank password is saved as a credential, and the value
                                    // returned by the save replaces the plain secret. Non-password
                                    // settings keep the value as it stands after the reference was
                                    // resolved.
                                    settingValue = saveUserSettingCredential(transitionId, settingKey, settingValue);
                                }
                            }

                            transitionUserSetting.setSettingValue(settingValue);
                        }
                        return transitionUserSetting;
                    })
                .filter(Objects::nonNull).toList());
    }

    @Override
    protected TransitionUserSetting getUserSetting(Long transitionId, String key) {
        // Hook used by the base provider for single-setting reads. It returns null when the
        // transition has no setting with that key.
        return transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, key);
    }

    @Override
    protected List<TransitionUserSetting> getUserSettingsById(Long transitionId) {
        return transitionUserSettingRepository.getByTransitionId(transitionId);
    }

    @Override
    public List<TransitionUserSetting> getVisibleUserSettingsById(Long id) {
        // The base class returns a wider element type; each element is cast to
        // TransitionUserSetting, and the result is collected into a new list.
        return super.getVisibleUserSettingsById(id).stream().map(TransitionUserSetting.class::cast).collect(Collectors.toList());
    }

    @Transactional
    public TargetVersion getTargetVersion(Long transitionId) {
        // The transactional public entry point. The private variant lets the two methods below
        // reuse the lookup inside their own transactions.
        return getTargetVersionInternal(transitionId);
    }

    private TargetVersion getTargetVersionInternal(Long transitionId) {
        TransitionUserSetting transitionUserSetting = getUserSetting(transitionId, UserSettingKey.CLUSTER_VERSION.value);
        // Without a CLUSTER_VERSION setting there is no target version, and null is returned.
        if (transitionUserSetting == null) {
            return null;
        }
        // The cluster type comes from the owning transition's target type id, and the setting
        // value is the version string passed to the provider.
        ClusterTypeId clusterTypeId = ClusterTypeId.fromString(transitionUserSetting.getTransition().getTargetTypeId());
        return targetVersionProvider.getTargetVersion(transitionUserSetting.getSettingValue(), clusterTypeId);
    }

    @Transactional
    public String getTargetClusterFullVersion(Long transitionId) {
        TransitionUserSetting transitionUserSetting = getUserSetting(transitionId, UserSettingKey.CLUSTER_FULL_VERSION.value);
        String fullVersion = transitionUserSetting == null ? null : transitionUserSetting.getSettingValue();
        // A stored CLUSTER_FULL_VERSION value wins. If that setting is missing or blank, for
        // example an empty string, the full version of the resolved target version is used
        // instead, and the result is null if there is no target version either.
        if (StringUtils.isBlank(fullVersion)) {
            TargetVersion targetVersion = getTargetVersionInternal(transitionId);
            if (targetVersion != null) {
                fullVersion = targetVersion.getFullVersion();
            }
        }
        return fullVersion;
    }

    @Transactional
    public String getTargetClusterGplVersion(Long transitionId) {
        TransitionUserSetting transitionUserSetting = getUserSetting(transitionId, UserSettingKey.CLUSTER_GPL_VERSION.value);
        String gplVersion = transitionUserSetting == null ? null : transitionUserSetting.getSettingValue();
        // Same precedence as the full version: a non-blank CLUSTER_GPL_VERSION setting first, then
        // the target version's GPL version, else null.
        if (StringUtils.isBlank(gplVersion)) {
            TargetVersion targetVersion = getTargetVersionInternal(transitionId);
            if (targetVersion != null) {
                gplVersion = targetVersion.getGplVersion();
            }
        }
        return gplVersion;
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and runs the delete in its own, so it commits
     * or rolls back independently of the caller.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void deleteTargetUserSettings(Long transitionId) {
        transitionUserSettingRepository.deleteByTransitionId(transitionId);
        // The flush sends the derived delete to the database before the new transaction ends.
        transitionUserSettingRepository.flush();
    }

}
