/*
 * Builds, stores and refreshes the user settings of a migration plan, on top of a base provider
 * that owns credential handling. Creation and refresh share one path: two context events are
 * published, an additional parameter is created, and toPlanUserSettings fetches the setting
 * definitions for the plan's transition type and the source and target cluster type names. The
 * plugin service turns those definitions into values, which are then filled from paywall
 * credentials or defaults and have credential references resolved to secrets. On creation each
 * setting is saved against the plan with password-type values stored as credentials, and the
 * paywall values are written back to the common credential store. Updates save only rows the
 * credential check reports as changed, while a refresh deletes rows no longer defined, overwrites
 * changed values, inserts new rows and announces added or deleted rows with an SSE event.
 */
package com.wellerix.migration.cma.master.core.settings.plans;

import com.wellerix.migration.cma.master.commons.context.SetTransitionAdditionalParamContextEvent;
import com.wellerix.migration.cma.master.commons.context.SetTransitionTypeIdContextEvent;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.plans.PlanUserSettingProvider;
import com.wellerix.migration.cma.master.commons.settings.BaseUserSettingProvider;
import com.wellerix.migration.cma.master.commons.settings.UserSetting;
import com.wellerix.migration.cma.master.commons.settings.UserSettingType;
import com.wellerix.migration.cma.master.commons.settings.UserSettingUtils;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingPluginService;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;
import com.wellerix.migration.cma.master.core.settings.model.UserSettingKeyValue;
import com.wellerix.migration.cma.master.core.transitions.settings.CreateInitialTransitionUserSettingsRequest;
import com.wellerix.migration.cma.master.core.transitions.settings.TransitionUserSettingDefinitionService;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Specialises the base provider with the plan id as the owner id and the setting key as the key;
 * the inherited credentialProvider field is used throughout for credential lookup and storage.
 */
@Service
public class PlanUserSettingService
        extends BaseUserSettingProvider<Long, String>
        implements PlanUserSettingProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanUserSettingService.class);

    private final PlanUserSettingRepository planUserSettingRepository;
    private final ApplicationEventPublisher applicationEventPublisher;
    /**
     * Consulted twice on creation: once to build the settings and again in createPlanUserSettings
     * to look up each key's definition.
     */
    private final TransitionUserSettingDefinitionService transitionUserSettingDefinitionService;
    private final TransitionAdditionalParamService transitionAdditionalParamService;
    private final TransitionUserSettingPluginService transitionUserSettingPluginService;
    /**
     * Only asked for a value when a setting is still blank after the credential fill.
     */
    private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;

    public PlanUserSettingService(
            PlanUserSettingRepository planUserSettingRepository,
            CredentialProvider credentialProvider,
            ApplicationEventPublisher applicationEventPublisher,
            TransitionUserSettingDefinitionService transitionUserSettingDefinitionService,
            TransitionAdditionalParamService transitionAdditionalParamService,
            TransitionUserSettingPluginService transitionUserSettingPluginService,
            UserSettingDefaultDataProvider userSettingDefaultDataProvider) {
        super(credentialProvider);
        this.planUserSettingRepository = planUserSettingRepository;
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionUserSettingDefinitionService = transitionUserSettingDefinitionService;
        this.transitionAdditionalParamService = transitionAdditionalParamService;
        this.transitionUserSettingPluginService = transitionUserSettingPluginService;
        this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
    }

    /**
     * Base-class hook: a single setting is read by plan id and key straight from the repository.
     */
    @Override
    protected UserSetting<Long, String> getUserSetting(Long planId, String key) {
        return planUserSettingRepository.getByPlanIdAndSettingKey(planId, key);
    }

    /**
     * Base-class hook returning every stored row of the plan; the list type is narrowed to
     * PlanUserSetting.
     */
    @Override
    protected List<PlanUserSetting> getUserSettingsById(Long planId) {
        return planUserSettingRepository.getByPlanId(planId);
    }

    @Override
    public List<PlanUserSetting> getVisibleUserSettingsById(Long id) {
        // Each element returned by the base class is cast to PlanUserSetting; an element of any
        // other type would throw ClassCastException here.
        return super.getVisibleUserSettingsById(id).stream()
                .map(PlanUserSetting.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Runs in one transaction, so a failure while saving any setting or credential rolls back the
     * whole batch. The request properties are wrapped in a
     * CreateInitialTransitionUserSettingsRequest and passed on to the additional parameter
     * service.
     */
    @Transactional
    public List<PlanUserSetting> createUserSettingsFromLabels(
            Plan plan,
            Map<String, Object> additionalRequestProperties) {
        // create initial user settings
        Set<PlanUserSetting> initialPlanUserSettings = createInitialPlanUserSettingsInternal(
                plan.getSource(),
                plan.getTarget(),
                plan.getType(),
                CreateInitialTransitionUserSettingsRequest.builder()
                        .additionalRequestProperties(additionalRequestProperties)
                        .build());
        // create plan user settings
        return createPlanUserSettings(
                plan,
                initialPlanUserSettings);
    }

    /**
     * Create initial plan user settings
     *
     * @param source                                  source managed cluster
     * @param target                                  target managed cluster
     * @param transitionTypeId                        transition type id
     * @param createInitialTransitionUserSettingsRequest additional parameter with request properties
     * @return created user settings
     */
    private Set<PlanUserSetting> createInitialPlanUserSettingsInternal(
            ManagedCluster source,
            ManagedCluster target,
            TransitionTypes transitionTypeId,
            CreateInitialTransitionUserSettingsRequest createInitialTransitionUserSettingsRequest) {
        // update context
        updateTransitionContext(transitionTypeId);
        // create transition additional parameter
        TransitionAdditionalParam transitionAdditionalParam = transitionAdditionalParamService.create(
                source,
                target,
                createInitialTransitionUserSettingsRequest.getAdditionalRequestProperties());
        // Both context events are published before toPlanUserSettings runs: the type id first,
        // then the additional parameter created from the two clusters and the request properties.
        updateTransitionContext(transitionAdditionalParam);
        // create plan user settings from transition user settings
        return  toPlanUserSettings(
                source,
                target,
                transitionTypeId);
    }

    /**
     * Converts definitions into unsaved PlanUserSetting objects; no plan id or plan is set here,
     * so callers must attach them before saving.
     */
    private Set<PlanUserSetting> toPlanUserSettings(
            ManagedCluster source,
            ManagedCluster target,
            TransitionTypes transitionTypeId) {
        // Both the source and the target side are keyed by their cluster type name.
        String sourceClusterType = source.getClusterTypeId().name();
        // The enum constant names of the two cluster type ids are the keys used both for the
        // definition lookup and on every built setting.
        String targetClusterType = target.getClusterTypeId().name();

        // Fetched before the definitions and regardless of whether any exist; the map holds plain
        // values keyed by setting key.
        Map<String, String> credentialValues = getCredentialsFromCache(transitionTypeId);
        // get transition user setting definitions
        List<TransitionUserSettingDef> transitionUserSettingDefinitions =
                transitionUserSettingDefinitionService.getUserSettingDefinitions(
                        transitionTypeId,
                        sourceClusterType,
                        targetClusterType);
        // With no definitions for this type and cluster pair the result is empty, so creation
        // saves nothing and a refresh deletes every existing row.
        if (CollectionUtils.isEmpty(transitionUserSettingDefinitions)) {
            return Collections.emptySet();
        }
        // get transition user settings
        return transitionUserSettingPluginService.toUserSettings(transitionUserSettingDefinitions, source, target).stream()
                .map(transitionUserSetting -> {
                    PlanUserSetting planUserSetting = PlanUserSetting.builder()
                            .settingKey(transitionUserSetting.getSettingKey())
                            .settingValue(transitionUserSetting.getSettingValue())
                            .transitionTypeId(transitionTypeId)
                            .sourceClusterType(sourceClusterType)
                            .targetClusterType(targetClusterType)
                            .transitionUserSettingDef(transitionUserSetting.getTransitionUserSettingDef())
                            .serviceDisplayName(transitionUserSetting.getServiceDisplayName())
                            .build();

                    // First fallback for a blank value: the paywall map. For example, with
                    // PRIVATE_CLOUD_MIGRATION and a stored common credential, a blank
                    // paywall_username becomes that credential's access key, while a key absent
                    // from the map stays blank.
                    if (StringUtils.isBlank(planUserSetting.getSettingValue())) {
                        String credentialValue = credentialValues.get(planUserSetting.getSettingKey());
                        if (credentialValue != null) {
                            planUserSetting.setSettingValue(credentialValue);
                        }
                    }
                    // Second fallback, reached only if the value is still blank; the current blank
                    // or null value is passed along and a null default leaves the value null,
                    // otherwise its toString is stored.
                    if (StringUtils.isBlank(planUserSetting.getSettingValue())) {
                        Object defaultValue = userSettingDefaultDataProvider
                                .getUserSettingDefault(
                                        planUserSetting.getSettingKey(),
                                        planUserSetting.getSettingValue());
                        planUserSetting.setSettingValue(defaultValue != null ?
                                defaultValue.toString() : null);
                    }
                    // Runs after both fallbacks, so a credential reference coming from the plugin,
                    // the paywall map or a default is resolved alike.
                    if (StringUtils.isNotBlank(planUserSetting.getSettingValue()) &&
                            credentialProvider.isCredentialValue(planUserSetting.getSettingValue())) {
                        // Every occurrence of the prefix is removed to obtain the credential name,
                        // which is looked up as a USER_SETTING credential and replaced by its
                        // secret key.
                        String credentialName = planUserSetting.getSettingValue()
                                .replace("cma::credentials::", "");

                        Credential realCredential = credentialProvider.getRealCredential(
                                credentialName,
                                CredentialType.USER_SETTING);
                        planUserSetting.setSettingValue(realCredential.getSecretKey());
                    }
                    return planUserSetting;
                })
                .collect(Collectors.toSet());
    }

    /**
     * Thin wrapper: the paywall credentials are the only source used for filling blank values.
     */
    private Map<String, String> getCredentialsFromCache(TransitionTypes transitionTypeId) {
        // add paywall credentials
        return getPaywallCredentialsToCache(transitionTypeId);
    }

    private Map<String, String> getPaywallCredentialsToCache(TransitionTypes transitionTypeId) {
        // A new map per call; it stays empty when no common credential exists for the base URL or
        // the transition type is neither of the two handled types.
        Map<String, String> credentialMap = new HashMap<>();
        // read paywall credentials
        String paywallBaseUrl = "https://archive.vendor.example/p";
        Credential credential = credentialProvider.getCredential(
                paywallBaseUrl,
                CredentialType.COMMON);
        if (credential != null) {
            // The two handled types use different key sets: private cloud migration uses
            // unprefixed keys, public cloud data migration the same keys with a source. prefix,
            // matching the keys read back in addPaywallCredentialsToCache.
            switch (transitionTypeId) {
                case PRIVATE_CLOUD_MIGRATION:
                    credentialMap.put("cluster.manager.repo_base_url", paywallBaseUrl);
                    credentialMap.put("paywall_username", credential.getAccessKey());
                    credentialMap.put("paywall_password", credential.getSecretKey());
                    break;
                case PUBLIC_CLOUD_DATA_MIGRATION:
                    credentialMap.put("source.cluster.manager.repo_base_url", paywallBaseUrl);
                    credentialMap.put("source.paywall_username", credential.getAccessKey());
                    credentialMap.put("source.paywall_password", credential.getSecretKey());
                    break;
                default:
                    break;
            }
        }
        return credentialMap;
    }

    /**
     * Set transition type id to context
     *
     * @param transitionTypeId transition type id
     */
    private void updateTransitionContext(TransitionTypes transitionTypeId) {
        // The event carries this service as its source and the transition type id; what happens
        // with it is up to its listeners.
        applicationEventPublisher.publishEvent(
                SetTransitionTypeIdContextEvent.builder()
                        .source(this)
                        .transitionTypeId(transitionTypeId)
                        .build()
        );
    }

    /**
     * Set transition additional parameter to context
     *
     * @param transitionAdditionalParam transition additional parameter
     */
    private void updateTransitionContext(TransitionAdditionalParam transitionAdditionalParam) {
        // Second context event, published after the type id event, carrying the additional
        // parameter just created.
        applicationEventPublisher.publishEvent(
                SetTransitionAdditionalParamContextEvent.builder()
                        .source(this)
                        .transitionAdditionalParam(transitionAdditionalParam)
                        .build()
        );
    }

    /**
     * Attaches the plan to each initial setting and saves them all in one saveAll call, then
     * writes the paywall values back. Collectors.toMap throws IllegalStateException if two
     * definitions share a setting key.
     */
    private List<PlanUserSetting> createPlanUserSettings(
            Plan plan,
            Collection<PlanUserSetting> initialPlanUserSettings) {
        // map transition user setting definitions for keys
        Map<String, TransitionUserSettingDef> userSettingDefMap =
                transitionUserSettingDefinitionService.getUserSettingDefinitions(
                                plan.getType(),
                                plan.getSource().getClusterTypeId().name(),
                                plan.getTarget().getClusterTypeId().name()).stream()
                        .collect(Collectors.toMap(TransitionUserSettingDef::getSettingKey, Function.identity()));
        // create plan user settings
        List<PlanUserSetting> planUserSettings = planUserSettingRepository.saveAll(initialPlanUserSettings.stream()
                .map(planUserSetting -> {
                    // Each initial setting's key is looked up in the definition map to read its
                    // display type.
                    TransitionUserSettingDef transitionUserSettingDef = userSettingDefMap.get(planUserSetting.getSettingKey());
                    // password values are stored as credentials
                    String value = planUserSetting.getSettingValue();
                    // Only non-blank values of "password" display type are stored as credentials;
                    // the setting row then keeps whatever saveUserSettingCredential returns
                    // instead of the plain value.
                    if (StringUtils.isNotBlank(value) &&
                            Objects.equals(transitionUserSettingDef.getDisplayType(), "password")) {
                        value = saveUserSettingCredential(plan.getId(), planUserSetting.getSettingKey(), value);
                    }
                    // toBuilder copies the setting, so the objects in the input collection are not
                    // changed; the copy gets the plan id, the plan and the possibly replaced
                    // value.
                    return planUserSetting.toBuilder()
                            .planId(plan.getId())
                            .plan(plan)
                            .settingValue(value)
                            .build();
                })
                .toList());
        // Uses the values as saved, after any password replacement, to write the paywall
        // credential back.
        addCredentialsToCache(plan, planUserSettings);
        return planUserSettings;
    }

    /**
     * Stores the value as a PLAN user setting credential under an id made from the plan id and the
     * setting key, returning the value the row should keep.
     */
    private String saveUserSettingCredential(Long planId, String settingKey, String settingValue) {
        return super.saveUserSettingCredential(UserSettingType.PLAN,
                UserSettingUtils.createUserSettingId(planId, settingKey),
                settingValue);
    }

    private void addCredentialsToCache(Plan plan, List<PlanUserSetting> planUserSettings) {
        // Null values are dropped first because Collectors.toMap throws NullPointerException on a
        // null value; duplicate keys would make it throw IllegalStateException.
        Map<String, String> settingMap = planUserSettings.stream()
                .filter(planUserSetting -> Objects.nonNull(planUserSetting.getSettingValue()))
                .collect(Collectors.toMap(PlanUserSetting::getSettingKey, PlanUserSetting::getSettingValue));
        // save paywall credentials
        addPaywallCredentialsToCache(plan, settingMap);
    }

    /**
     * Reads back the paywall keys filled in by getPaywallCredentialsToCache and saves them as a
     * common credential keyed by the base URL. Transition types other than the two handled ones
     * return without saving anything.
     */
    private void addPaywallCredentialsToCache(Plan plan, Map<String, String> settingMap) {
        String paywallBaseUrl;
        String paywallUsername;
        String paywallPassword;
        switch (plan.getType()) {
            case PRIVATE_CLOUD_MIGRATION:
                paywallBaseUrl = settingMap.getOrDefault("cluster.manager.repo_base_url", "");
                // A missing toggle counts as "true", so credentials are taken by default; any
                // other stored value, such as "false", turns both into empty strings while the
                // base URL is still saved.
                boolean isToggle = "true".equals(settingMap.getOrDefault("paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? settingMap.getOrDefault("paywall_username", "") : "";
                paywallPassword = isToggle ? settingMap.getOrDefault("paywall_password", "") : "";
                break;
            case PUBLIC_CLOUD_DATA_MIGRATION:
                paywallBaseUrl = settingMap.getOrDefault("source.cluster.manager.repo_base_url", "");
                // isToggle is in scope here because it was declared in the earlier case of the
                // same switch block; it is assigned before use.
                isToggle = "true".equals(settingMap.getOrDefault("source.paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? settingMap.getOrDefault("source.paywall_username", "") : "";
                paywallPassword = isToggle ? settingMap.getOrDefault("source.paywall_password", "") : "";
                break;
            default:
                return;
        }
        // Without a base URL there is no key to save under, so the save is skipped with a warning,
        // even if username and password are present.
        if (StringUtils.isBlank(paywallBaseUrl)) {
            LOGGER.warn("Failed to save paywall credentials because baseUrl is missing");
            return;
        }
        credentialProvider.saveCommonCredential(
                paywallBaseUrl,
                paywallUsername,
                paywallPassword);
    }

    /**
     * Returns only the rows that were actually changed and saved; null or empty input returns an
     * empty list without touching the repository.
     */
    @Transactional
    public List<PlanUserSetting> updateUserSettings(
            Long planId,
            List<UserSettingKeyValue> updatedSettings) {
        if (CollectionUtils.isEmpty(updatedSettings)) {
            return Collections.emptyList();
        }
        List<PlanUserSetting> modifiedUserSettings = new ArrayList<>();
        for (UserSettingKeyValue usV : updatedSettings) {
            // Each key is looked up separately by plan id and key; unknown keys are logged and
            // skipped rather than failing the batch.
            PlanUserSetting us = planUserSettingRepository.getByPlanIdAndSettingKey(planId, usV.key());
            if (us != null) {
                String settingValue = usV.value();
                // The base class decides whether the new value differs and handles any credential
                // storage for the setting; unchanged rows are neither saved nor returned.
                boolean isModified = updateCredential(UserSettingType.PLAN, us, settingValue);
                if (isModified) {
                    us.setSettingValue(settingValue);
                    // saveAndFlush writes each changed row immediately and the managed instance it
                    // returns is what goes into the result.
                    modifiedUserSettings.add(planUserSettingRepository.saveAndFlush(us));
                }
            } else {
                LOGGER.warn("Plan user setting with key '{}' not found for plan id '{}'",
                        usV.key(), planId);
            }
        }
        return modifiedUserSettings;
    }

    /**
     * Recomputes the settings for the plan's current type and clusters and reconciles them with
     * the stored rows. For example, stored keys {a, b} and computed keys {b, c} delete a,
     * overwrite b if its value differs, and insert c. Collectors.toMap throws
     * IllegalStateException if the plan holds two rows with the same key.
     */
    public void refreshUserSettings(@NotNull Plan plan) {
        Map<String, PlanUserSetting> existingPlanUserSettings = plan.getPlanUserSettings().stream()
                .collect(Collectors.toMap(PlanUserSetting::getSettingKey, Function.identity()));
        // Goes through the same context events and building steps as creation, but the additional
        // parameter is created from the plan itself.
        Set<PlanUserSetting> initialPlanUserSettingsInternal = createInitialPlanUserSettingsInternal(plan);
        // True when at least one stored row was deleted; inserts below also set it, while value
        // changes to existing rows alone do not.
        boolean refreshNeeded = deleteNotNeededSettings(
                existingPlanUserSettings,
                initialPlanUserSettingsInternal);
        List<PlanUserSetting> updatedUserSettings = new ArrayList<>();
        for (PlanUserSetting planUserSetting : initialPlanUserSettingsInternal) {
            if (existingPlanUserSettings.containsKey(planUserSetting.getSettingKey())) {
                // update values in refresh mode
                PlanUserSetting existingUserSetting = existingPlanUserSettings.get(planUserSetting.getSettingKey());
                // The stored value is compared with the freshly computed one, so a key whose
                // computed value is unchanged is left untouched and not saved.
                if (!Objects.equals(existingUserSetting.getSettingValue(), planUserSetting.getSettingValue())) {
                    existingUserSetting.setSettingValue(planUserSetting.getSettingValue());
                    updatedUserSettings.add(existingUserSetting);
                }
            } else {
                // New keys get the plan attached here since toPlanUserSettings leaves them
                // unattached.
                planUserSetting.setPlanId(plan.getId());
                planUserSetting.setPlan(plan);
                // Same rule as on creation: a non-blank value of "password" display type is stored
                // as a credential and the row keeps the returned value.
                if (StringUtils.isNotBlank(planUserSetting.getSettingValue())
                        && Objects.equals(planUserSetting.getTransitionUserSettingDef().getDisplayType(), "password")) {
                    planUserSetting.setSettingValue(saveUserSettingCredential(plan.getId(), planUserSetting.getSettingKey(),
                            planUserSetting.getSettingValue()));
                }
                // Each new row is flushed immediately, and it is also added to
                // updatedUserSettings, so the batch save below covers it again.
                planUserSettingRepository.saveAndFlush(planUserSetting);
                updatedUserSettings.add(planUserSetting);
                refreshNeeded = true;
            }
        }
        // The batch save runs only when something changed or was inserted.
        if (CollectionUtils.isNotEmpty(updatedUserSettings)) {
            planUserSettingRepository.saveAll(updatedUserSettings);
        }
        if (refreshNeeded) {
            // The SSE event carries the plan id as payload and is published only when rows were
            // deleted or inserted.
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.PLAN_SETTINGS_REFRESHED)
                    .payload(plan.getId())
                    .build());
        }
    }

    /**
     * Creates initial plan user settings for a plan
     *
     * @param plan plan entity
     * @return initial plan user settings
     */
    private Set<PlanUserSetting> createInitialPlanUserSettingsInternal(Plan plan) {
        // update transition context with transition type id
        updateTransitionContext(plan.getType());
        // create transition additional parameter
        TransitionAdditionalParam transitionAdditionalParam = transitionAdditionalParamService.create(plan);
        updateTransitionContext(transitionAdditionalParam);
        return toPlanUserSettings(
                plan.getSource(),
                plan.getTarget(),
                plan.getType());
    }

    /**
     * Finds stored keys absent from the recomputed settings, deletes those rows in one batch and
     * removes them from the caller's map; returns whether anything was deleted.
     */
    private boolean deleteNotNeededSettings(
            Map<String, PlanUserSetting> existingPlanUserSettings,
            Set<PlanUserSetting> initialPlanUserSettingsInternal) {
        Set<String> initialSettingKeys = initialPlanUserSettingsInternal.stream()
                .map(PlanUserSetting::getSettingKey)
                .collect(Collectors.toSet());
        Map<String, PlanUserSetting> notNeededUserSettingMap = existingPlanUserSettings.entrySet().stream()
                .filter(entry -> !initialSettingKeys.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (!notNeededUserSettingMap.isEmpty()) {
            // Changes the map passed in, so the caller sees only the keys that are still defined.
            existingPlanUserSettings.keySet().removeAll(notNeededUserSettingMap.keySet());
            // deleteAllByIdInBatch removes the rows by id in a single bulk delete.
            planUserSettingRepository.deleteAllByIdInBatch(
                    notNeededUserSettingMap.values().stream()
                            .map(PlanUserSetting::getId)
                            .collect(Collectors.toSet()));
            return true;
        }
        return false;
    }

}
