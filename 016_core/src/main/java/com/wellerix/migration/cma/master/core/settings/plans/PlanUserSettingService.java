/*
 * Builds, stores, updates and re-syncs the settings attached to a migration plan, on top of the
 * base user-setting provider. Creation and refresh share one pipeline: publish the transition
 * context events, fetch setting definitions for the transition type and both cluster types, let
 * the plugin service turn them into settings, then fill blank values from the common credential
 * store and from defaults and resolve credential references. Non-blank password-type values pass
 * through the base class credential storage before they are saved. For the two cloud migration
 * types, the paywall URL and login are written back to the common credential store.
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

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class PlanUserSettingService extends BaseUserSettingProvider<Long, String> implements PlanUserSettingProvider {

    private final PlanUserSettingRepository planUserSettingRepository;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final TransitionUserSettingDefinitionService transitionUserSettingDefinitionService;
    private final TransitionAdditionalParamService transitionAdditionalParamService;
    private final TransitionUserSettingPluginService transitionUserSettingPluginService;
    private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;

    public PlanUserSettingService(PlanUserSettingRepository planUserSettingRepository, CredentialProvider credentialProvider,
            ApplicationEventPublisher applicationEventPublisher, TransitionUserSettingDefinitionService transitionUserSettingDefinitionService,
            TransitionAdditionalParamService transitionAdditionalParamService,
            TransitionUserSettingPluginService transitionUserSettingPluginService,
            UserSettingDefaultDataProvider userSettingDefaultDataProvider) {
        // The base class keeps the credential provider; the methods below reach it through the
        // inherited credentialProvider field.
        super(credentialProvider);
        this.planUserSettingRepository = planUserSettingRepository;
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionUserSettingDefinitionService = transitionUserSettingDefinitionService;
        this.transitionAdditionalParamService = transitionAdditionalParamService;
        this.transitionUserSettingPluginService = transitionUserSettingPluginService;
        this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
    }

    @Override
    protected UserSetting<Long, String> getUserSetting(Long planId, String key) {
        // Returns null when the plan has no setting with this key, as Spring Data does for a
        // single-entity derived query.
        return planUserSettingRepository.getByPlanIdAndSettingKey(planId, key);
    }

    @Override
    protected List<PlanUserSetting> getUserSettingsById(Long planId) {
        return planUserSettingRepository.getByPlanId(planId);
    }

    @Override
    public List<PlanUserSetting> getVisibleUserSettingsById(Long id) {
        // Narrows each element of the base class's visible list to PlanUserSetting so callers get
        // the concrete entity type; the visibility filtering itself happens in the base class.
        return super.getVisibleUserSettingsById(id).stream()
                .map(PlanUserSetting.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Runs in one transaction. It builds the initial settings for the plan's transition type and
     * clusters, then saves them bound to the plan and returns the saved entities.
     */
    @Transactional
    public List<PlanUserSetting> createUserSettingsFromLabels(Plan plan, Map<String, Object> additionalRequestProperties) {
        // The request wraps only additionalRequestProperties, which reach
        // transitionAdditionalParamService.create together with the plan's source and target.
        Set<PlanUserSetting> initialPlanUserSettings = createInitialPlanUserSettingsInternal(plan.getSource(),
                plan.getTarget(), plan.getType(), CreateInitialTransitionUserSettingsRequest.builder()
                        .additionalRequestProperties(additionalRequestProperties)
                        .build());

        return createPlanUserSettings(plan, initialPlanUserSettings);
    }

    /**
     * Order matters here: the transition type event goes out first, then the additional param
     * built from both clusters and the request properties is published, and only then does
     * toPlanUserSettings run.
     */
    private Set<PlanUserSetting> createInitialPlanUserSettingsInternal(ManagedCluster source, ManagedCluster target,
            TransitionTypes transitionTypeId, CreateInitialTransitionUserSettingsRequest createInitialTransitionUserSettingsRequest) {

        // Set event transition type id.
        updateTransitionContext(transitionTypeId);

        TransitionAdditionalParam transitionAdditionalParam = transitionAdditionalParamService.create(source, target,
                createInitialTransitionUserSettingsRequest.getAdditionalRequestProperties());
        updateTransitionContext(transitionAdditionalParam);
        return toPlanUserSettings(source, target, transitionTypeId);
    }

    /**
     * Converts the definitions into unsaved PlanUserSetting entities. Each value passes through up
     * to three fills in order: the plugin's value, then a prefilled credential value if the value
     * is still blank, then the default provider if it is still blank. A value recognised as a
     * credential reference is then replaced by the real secret.
     */
    private Set<PlanUserSetting> toPlanUserSettings(ManagedCluster source, ManagedCluster target, TransitionTypes transitionTypeId) {
        // Both the source and the target side are keyed by their cluster type name.
        // Both are stored on every setting built below.
        String sourceClusterType = source.getClusterTypeId().name();
        String targetClusterType = target.getClusterTypeId().name();

        // Prefilled values keyed by setting key. The map is empty unless a common credential
        // exists and the type is one of the two cloud migrations.
        Map<String, String> credentialValues = getCredentialsFromCache(transitionTypeId);

        List<TransitionUserSettingDef> transitionUserSettingDefinitions = transitionUserSettingDefinitionService
                .getUserSettingDefinitions(transitionTypeId, sourceClusterType, targetClusterType);

        // No definitions means no settings, and the plugin service is not called.
        if (CollectionUtils.isEmpty(transitionUserSettingDefinitions)) {
            return Collections.emptySet();
        }

        // The plugin service gets the definitions along with both clusters. Key, value, definition
        // and service display name are copied from each result into a new entity, together with
        // the transition type and both cluster type names.
        return transitionUserSettingPluginService
                .toUserSettings(transitionUserSettingDefinitions, source, target)
                .stream()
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

                    // Example: for PRIVATE_CLOUD_MIGRATION with a stored common credential, a
                    // blank paywall_username takes the credential's access key. A non-blank plugin
                    // value is kept.
                    if (StringUtils.isBlank(planUserSetting.getSettingValue())) {
                        String credentialValue = credentialValues.get(planUserSetting.getSettingKey());
                        if (credentialValue != null) {
                            planUserSetting.setSettingValue(credentialValue);
                        }
                    }

                    // Reached only if both the plugin and the credential map left the value blank.
                    // A null default leaves the value null rather than empty.
                    if (StringUtils.isBlank(planUserSetting.getSettingValue())) {
                        Object defaultValue = userSettingDefaultDataProvider.getUserSettingDefault(planUserSetting.getSettingKey(),
                                planUserSetting.getSettingValue());

                        planUserSetting.setSettingValue(defaultValue != null ? defaultValue.toString() : null);
                    }

                    // A value that the provider recognises as a credential reference is resolved
                    // here, whether it came from the plugin or from a default. Settings built by
                    // this method therefore carry the secret itself.
                    if (StringUtils.isNotBlank(planUserSetting.getSettingValue())
                            && credentialProvider.isCredentialValue(planUserSetting.getSettingValue())) {
                        // Strips the reference prefix to get the credential name, which is then
                        // looked up as a USER_SETTING credential.
                        String credentialName = planUserSetting.getSettingValue().replace("cma::credentials::", "");
                        Credential realCredential = credentialProvider.getRealCredential(credentialName, CredentialType.USER_SETTING);
                        planUserSetting.setSettingValue(realCredential.getSecretKey());
                    }

                    return planUserSetting;
                })
                .collect(Collectors.toSet());
    }

    /**
     * Delegates to the paywall lookup, which builds a new map on each call.
     */
    private Map<String, String> getCredentialsFromCache(TransitionTypes transitionTypeId) {
        return getPaywallCredentialsToCache(transitionTypeId);
    }

    /**
     * Looks up the common credential stored under the fixed paywall base URL and maps it to the
     * setting keys of the transition type. PRIVATE_CLOUD_MIGRATION gets unprefixed keys and
     * PUBLIC_CLOUD_DATA_MIGRATION gets source-prefixed keys. Any other type, or no stored
     * credential, yields an empty map.
     */
    private Map<String, String> getPaywallCredentialsToCache(TransitionTypes transitionTypeId) {
        Map<String, String> credentialMap = new HashMap<>();
        String paywallBaseUrl = "https://archive.repo.example/p";
        Credential credential = credentialProvider.getCredential(paywallBaseUrl, CredentialType.COMMON);
        if (credential != null) {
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
            }
        }
        return credentialMap;
    }

    /**
     * Published as a Spring application event with this service as source. Under Spring's default
     * synchronous multicaster, listeners run before publishEvent returns.
     */
    private void updateTransitionContext(TransitionTypes transitionTypeId) {
        applicationEventPublisher.publishEvent(SetTransitionTypeIdContextEvent.builder()
                .source(this)
                .transitionTypeId(transitionTypeId)
                .build());
    }

    /**
     * Second context event, carrying the additional parameters. In both build paths it is
     * published after the transition type event.
     */
    private void updateTransitionContext(TransitionAdditionalParam transitionAdditionalParam) {
        applicationEventPublisher.publishEvent(SetTransitionAdditionalParamContextEvent.builder()
                .source(this)
                .transitionAdditionalParam(transitionAdditionalParam)
                .build());
    }

    /**
     * Persists the initial settings for a plan. The definitions are fetched again as a map by key
     * to find each setting's display type. Each setting is copied with toBuilder and bound to the
     * plan id and plan, so the input objects are not changed.
     */
    private List<PlanUserSetting> createPlanUserSettings(Plan plan, Collection<PlanUserSetting> initialPlanUserSettings) {

        // Collectors.toMap needs unique setting keys among the definitions and throws
        // IllegalStateException on a repeated key.
        final Map<String, TransitionUserSettingDef> userSettingDefMap = transitionUserSettingDefinitionService
                .getUserSettingDefinitions(plan.getType(),
                        plan.getSource().getClusterTypeId().name(),
                        plan.getTarget().getClusterTypeId().name())
                .stream()
                .collect(Collectors.toMap(TransitionUserSettingDef::getSettingKey, Function.identity()));

        // saveAll returns the persisted entities. They are both the method's result and the input
        // to the cache step.
        List<PlanUserSetting> planUserSettings = planUserSettingRepository.saveAll(initialPlanUserSettings
                .stream()
                .map(planUserSetting -> {
                    // For every setting with a non-blank value, a definition must exist under its
                    // key, because getDisplayType is called on the lookup result.
                    TransitionUserSettingDef transitionUserSettingDef = userSettingDefMap.get(planUserSetting.getSettingKey());
                    String value = planUserSetting.getSettingValue();

                    if (StringUtils.isNotBlank(value)
                            && Objects.equals(transitionUserSettingDef.getDisplayType(), "password")) {
                        // The value saved is whatever saveUserSettingCredential returns, not the
                        // plain input.
                        value = saveUserSettingCredential(plan.getId(), planUserSetting.getSettingKey(), value);
                    }

                    return planUserSetting.toBuilder()
                            .planId(plan.getId())
                            .plan(plan)
                            .settingValue(value)
                            .build();
                })
                .toList());

        // Runs on the saved entities, so any password-type value seen here is the one returned by
        // saveUserSettingCredential.
        addCredentialsToCache(plan, planUserSettings);
        return planUserSettings;
    }

    private String saveUserSettingCredential(Long planId, String settingKey, String settingValue) {
        // Stores the value under PLAN scope, with an id that UserSettingUtils builds from the plan
        // id and the setting key.
        return super.saveUserSettingCredential(UserSettingType.PLAN, UserSettingUtils.createUserSettingId(planId, settingKey), settingValue);
    }

    private void addCredentialsToCache(Plan plan, List<PlanUserSetting> planUserSettings) {
        // Null values are dropped first because Collectors.toMap rejects null values; a repeated
        // setting key would also make it throw.
        Map<String, String> settingMap = planUserSettings.stream()
                .filter(planUserSetting -> Objects.nonNull(planUserSetting.getSettingValue()))
                .collect(Collectors.toMap(PlanUserSetting::getSettingKey, PlanUserSetting::getSettingValue));
        addPaywallCredentialsToCache(plan, settingMap);
    }

    /**
     * Writes the paywall base URL, username and password from the plan's settings to the common
     * credential store. The auth toggle defaults to true when it is absent. Example: with
     * paywall_auth_toggle set to false and a saved username, both username and password become
     * empty and only the URL is passed on.
     */
    private void addPaywallCredentialsToCache(Plan plan, Map<String, String> settingMap) {
        String paywallBaseUrl;
        String paywallUsername;
        String paywallPassword;

        switch (plan.getType()) {
            case PRIVATE_CLOUD_MIGRATION:
                paywallBaseUrl = settingMap.getOrDefault("cluster.manager.repo_base_url", "");
                boolean isToggle = "true".equals(settingMap.getOrDefault("paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? settingMap.getOrDefault("paywall_username", "") : "";
                paywallPassword = isToggle ? settingMap.getOrDefault("paywall_password", "") : "";
                break;
            case PUBLIC_CLOUD_DATA_MIGRATION:
                paywallBaseUrl = settingMap.getOrDefault("source.cluster.manager.repo_base_url", "");
                // isToggle is declared in the first case; switch cases share one scope, so this
                // case only assigns it.
                isToggle = "true".equals(settingMap.getOrDefault("source.paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? settingMap.getOrDefault("source.paywall_username", "") : "";
                paywallPassword = isToggle ? settingMap.getOrDefault("source.paywall_password", "") : "";
                break;
            default:
                // Other transition types write nothing.
                return;
        }
        // An absent URL key yields an empty string, which is blank, so nothing is saved without a
        // base URL.
        if (StringUtils.isBlank(paywallBaseUrl)) {
            log.warn("Failed to save paywall credentials because baseUrl is missing");
            return;
        }
        credentialProvider.saveCommonCredential(paywallBaseUrl, paywallUsername, paywallPassword);
    }

    /**
     * Applies key/value updates to one plan in one transaction and returns only the settings whose
     * value changed. Unknown keys are logged and skipped instead of failing the call. A null or
     * empty list returns an empty list without touching the repository.
     */
    @Transactional
    public List<PlanUserSetting> updateUserSettings(Long planId, List<UserSettingKeyValue> updatedSettings) {
        if (CollectionUtils.isEmpty(updatedSettings)) {
            return Collections.emptyList();
        }

        List<PlanUserSetting> modifiedUserSettings = new ArrayList<>();

        for (UserSettingKeyValue updatedSetting : updatedSettings) {
            // One query per key; the result is null when the plan has no such setting.
            PlanUserSetting existingSetting = planUserSettingRepository.getByPlanIdAndSettingKey(planId, updatedSetting.key());

            if (existingSetting != null) {

                String settingValue = updatedSetting.value();

                // If the setting has to be handled as a credential, we need to update it in the credential provider
                boolean isModified = updateCredential(UserSettingType.PLAN, existingSetting, settingValue);

                // The new value is set and flushed only when updateCredential reports a change.
                // Example: updating keys a and b where only a changes returns a list holding a
                // alone.
                if (isModified) {
                    existingSetting.setSettingValue(settingValue);
                    // saveAndFlush writes at once, and the entity it returns is the one that goes
                    // into the result.
                    modifiedUserSettings.add(planUserSettingRepository.saveAndFlush(existingSetting));
                }

            } else {
                // A missing key is only logged, so the caller sees it just as an absent entry in
                // the returned list.
                log.warn("Plan user setting with key '{}' not found for plan id '{}'", updatedSetting.key(), planId);
            }
        }
        return modifiedUserSettings;
    }

    /**
     * Re-syncs a stored plan's settings with the current transition definitions. Settings whose
     * keys are no longer produced are deleted, existing keys take the freshly built value when it
     * differs, and new keys are inserted. A PLAN_SETTINGS_REFRESHED event with the plan id is
     * published only when something was deleted or inserted. Example: stored {a, b} and fresh {b,
     * c} delete a, insert c, overwrite b if its value differs, and fire the event; if only b
     * differed, b is saved but no event fires.
     */
    public void refreshUserSettings(@NotNull Plan plan) {
        // get user settings from DB
        Map<String, PlanUserSetting> existingPlanUserSettings = plan.getPlanUserSettings().stream()
                .collect(Collectors.toMap(PlanUserSetting::getSettingKey, Function.identity()));

        // get user settings from transition
        Set<PlanUserSetting> initialPlanUserSettingsInternal = createInitialPlanUserSettingsInternal(plan);

        // delete not needed user settings
        boolean refreshNeeded = deleteNotNeededSettings(existingPlanUserSettings, initialPlanUserSettingsInternal);

        // add new user settings and update settings
        List<PlanUserSetting> updatedUserSettings = new ArrayList<>();

        for (PlanUserSetting planUserSetting : initialPlanUserSettingsInternal) {

            if (existingPlanUserSettings.containsKey(planUserSetting.getSettingKey())) {
                // refresh setting value based on value coming from transition
                PlanUserSetting existingUserSetting = existingPlanUserSettings.get(planUserSetting.getSettingKey());
                // Objects.equals treats two nulls as equal, so a setting whose value stays null is
                // not saved again.
                if (!Objects.equals(existingUserSetting.getSettingValue(), planUserSetting.getSettingValue())) {
                    existingUserSetting.setSettingValue(planUserSetting.getSettingValue());
                    updatedUserSettings.add(existingUserSetting);
                }
            } else {
                // New keys are bound to the plan. A non-blank password-type value goes through
                // credential storage before the immediate saveAndFlush, as in
                // createPlanUserSettings.
                planUserSetting.setPlanId(plan.getId());
                planUserSetting.setPlan(plan);
                if (StringUtils.isNotBlank(planUserSetting.getSettingValue())
                        && Objects.equals(planUserSetting.getTransitionUserSettingDef().getDisplayType(), "password")) {
                    planUserSetting.setSettingValue(saveUserSettingCredential(plan.getId(), planUserSetting.getSettingKey(),
                            planUserSetting.getSettingValue()));
                }
                planUserSettingRepository.saveAndFlush(planUserSetting);
                updatedUserSettings.add(planUserSetting);
                refreshNeeded = true;
            }
        }

        // One call saves the changed existing settings together with the new ones already flushed
        // above.
        if (CollectionUtils.isNotEmpty(updatedUserSettings)) {
            planUserSettingRepository.saveAll(updatedUserSettings);
        }

        if (refreshNeeded) {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.PLAN_SETTINGS_REFRESHED)
                    .payload(plan.getId())
                    .build()
            );
        }
    }

    /**
     * Same pipeline as the cluster-based variant, but the additional param is created from the
     * plan itself; the two context events go out in the same order.
     */
    private Set<PlanUserSetting> createInitialPlanUserSettingsInternal(Plan plan) {

        // Set event transition type id.
        updateTransitionContext(plan.getType());

        TransitionAdditionalParam transitionAdditionalParam = transitionAdditionalParamService.create(plan);
        updateTransitionContext(transitionAdditionalParam);
        return toPlanUserSettings(plan.getSource(), plan.getTarget(), plan.getType());
    }

    /**
     * Deletes stored settings whose keys are absent from the freshly built set and removes those
     * keys from the caller's map. Returns true only if at least one setting was deleted.
     */
    private boolean deleteNotNeededSettings(Map<String, PlanUserSetting> existingPlanUserSettings,
            Set<PlanUserSetting> initialPlanUserSettingsInternal) {
        Set<String> initialSettingKeys = initialPlanUserSettingsInternal.stream()
                .map(PlanUserSetting::getSettingKey)
                .collect(Collectors.toSet());

        Map<String, PlanUserSetting> notNeededUserSettingMap = existingPlanUserSettings.entrySet().stream()
                .filter(entry -> !initialSettingKeys.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        if (!notNeededUserSettingMap.isEmpty()) {
            // A map's keySet is a view, so removing keys from it also removes the entries from
            // existingPlanUserSettings.
            existingPlanUserSettings.keySet().removeAll(notNeededUserSettingMap.keySet());
            // Deletes by primary key in one batch statement, bypassing JPA entity-level cascade
            // and lifecycle handling.
            planUserSettingRepository.deleteAllByIdInBatch(notNeededUserSettingMap.values()
                    .stream()
                    .map(PlanUserSetting::getId)
                    .collect(Collectors.toSet()));
            return true;
        }

        return false;
    }

}
