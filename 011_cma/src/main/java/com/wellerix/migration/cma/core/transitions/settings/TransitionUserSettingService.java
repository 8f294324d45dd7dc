/*
 * Keeps the per-transition user settings that drive a migration run. It builds the initial
 * settings from plugin-supplied definitions and fills blank values from a stored common paywall
 * credential or from predefined defaults. It saves user edits, moving non-blank password-type
 * values into the credential store and keeping only a reference string made of the
 * "cma::credentials::" prefix plus the credential name. On read and when writing the properties
 * file, it resolves those references back to secrets. It also clones, deletes and migrates
 * settings. createInitialTransitionUserSettings publishes the transition type and additional-param
 * events before any setting is built, and updateUserSettings needs transitionService to be set
 * whenever it changes a setting.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.context.SetTransitionAdditionalParamContextEvent;
import com.wellerix.migration.cma.commons.context.SetTransitionTypeIdContextEvent;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingPluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.settings.UserSettingDefaultDataProvider;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.targets.TargetService;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.core.transitions.TransitionService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionNotFoundException;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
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

@Primary
@Service
public class TransitionUserSettingService implements TransitionUserSettingProvider {

    /**
     * Used as the lookup key for the COMMON paywall credential and as the fixed base URL for
     * in-place one-stage upgrades.
     */
    public static final String PAYWALL_BASE_URL = "https://archive.wellerix.com/p";
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionUserSettingService.class);

    private final TransitionUserSettingRepository transitionUserSettingRepository;
    private final TransitionUserSettingDefinitionService transitionUserSettingDefinitionService;
    private final TransitionUserSettingPluginService transitionUserSettingPluginService;
    private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;
    private final TargetVersionProvider targetVersionProvider;
    private final SourceService sourceService;
    private final TargetService targetService;
    private final TransitionAdditionalParamService transitionAdditionalParamService;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final CredentialService credentialService;

    /**
     * Filled through the Lombok setter after construction rather than by the constructor;
     * updateUserSettings calls it whenever at least one setting changed, so it must be set before
     * that happens.
     */
    @Setter
    private TransitionService transitionService;

    public TransitionUserSettingService(TransitionUserSettingRepository transitionUserSettingRepository,
            TransitionUserSettingDefinitionService transitionUserSettingDefinitionService,
            SourceClientService sourceClientService,
            TransitionUserSettingPluginService transitionUserSettingPluginService,
            UserSettingDefaultDataProvider userSettingDefaultDataProvider,
            TargetVersionProvider targetVersionProvider, SourceService sourceService,
            TargetService targetService, TransitionAdditionalParamService transitionAdditionalParamService,
            ApplicationEventPublisher applicationEventPublisher, CredentialService credentialService) {
        this.transitionUserSettingDefinitionService = transitionUserSettingDefinitionService;
        this.transitionUserSettingRepository = transitionUserSettingRepository;
        this.transitionUserSettingPluginService = transitionUserSettingPluginService;
        this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
        this.targetVersionProvider = targetVersionProvider;
        this.sourceService = sourceService;
        this.targetService = targetService;
        this.transitionAdditionalParamService = transitionAdditionalParamService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.credentialService = credentialService;
    }

    /**
     * Loads the source and target, publishes the transition type, creates the additional
     * parameters from the request properties, publishes them, and only then builds the settings.
     * The settings come back in memory only; this method makes no repository call for them, so
     * saving them is up to the caller.
     */
    @Transactional
    public Set<TransitionUserSetting> createInitialTransitionUserSettings(
            String sourceViewId,
            String targetViewId,
            TransitionTypes transitionTypeId,
            CreateInitialTransitionUserSettingsRequest createInitialTransitionUserSettingsRequest) {
        Source source = sourceService.getSource(sourceViewId);
        Target target = targetService.getTarget(targetViewId);

        // Update transition context
        updateTransitionContext(transitionTypeId);

        // Create additional parameters
        TransitionAdditionalParam transitionAdditionalParam = transitionAdditionalParamService.create(
                source, target, createInitialTransitionUserSettingsRequest.getAdditionalRequestProperties());

        // Update transition context with the new additional param
        updateTransitionContext(transitionAdditionalParam);
        return toTransitionUserSettings(source, target, transitionTypeId);
    }

    /**
     * Each setting the plugin builds is resolved in a fixed order: the plugin's own value, then
     * the cached paywall credential value for its key, then the predefined default, and last, if
     * the value is a credential reference, the referenced secret. For example, in a
     * PRIVATE_CLOUD_MIGRATION with a stored paywall credential whose access key is "u1", a blank
     * "paywall_username" ends up as "u1".
     */
    private Set<TransitionUserSetting> toTransitionUserSettings(Source source, Target target, TransitionTypes transitionTypeId) {
        // The source side of the definition lookup is the source cluster's version string, and the
        // target side is the name of the target type enum.
        String sourceClusterType = source.getSourceCluster().getSourceVersion();
        String targetClusterType = target.getTargetTypeId().name();

        // Pre-load some credentials to the Cache. These credentials will be used to supply values to the user settings below.
        // Some user settings needs to be filled up with given credential values even on the initial phase.
        Map<String, String> credentialValues = getCredentialsFromCache(transitionTypeId);

        // Get user setting definitions and settings are built by the dedicated plugin offered by the pair: sourceClusterType and targetClusterType
        List<TransitionUserSettingDef> transitionUserSettingDefinitions = transitionUserSettingDefinitionService.getUserSettingDefinitions(transitionTypeId, sourceClusterType, targetClusterType);
        // A null or empty definition list means no plugin covers this source and target pair, so
        // the method stops here before any setting is built.
        if (CollectionUtils.isEmpty(transitionUserSettingDefinitions)) {
            throw new TransitionDefinitionNotFoundException(sourceClusterType, target.getTargetType().getName());
        }

        // peek changes each setting in place as the stream passes it, and the result is gathered
        // into a Set.
        return transitionUserSettingPluginService.toUserSettings(transitionUserSettingDefinitions, source, target)
                .stream()
                .peek(transitionUserSetting -> {
                    // If settingValue is blank, set the value up from credential values
                    if (StringUtils.isBlank(transitionUserSetting.getSettingValue())) {
                        String credentialValue = credentialValues.get(transitionUserSetting.getSettingKey());
                        if (credentialValue != null) {
                            transitionUserSetting.setSettingValue(credentialValue);
                        }
                    }

                    // If settingValue is still blank, set the value up from the predefined default values
                    if (StringUtils.isBlank(transitionUserSetting.getSettingValue())) {
                        // Reached only when neither the plugin nor the credential map gave a
                        // value; the current blank value is passed to the provider as its second
                        // argument.
                        Object defaultValue = userSettingDefaultDataProvider.getUserSettingDefault(transitionUserSetting.getSettingKey(),
                                transitionUserSetting.getSettingValue());
                        // When there is no default, the value becomes null rather than staying an
                        // empty or blank string.
                        transitionUserSetting.setSettingValue(defaultValue != null ? defaultValue.toString() : null);
                    }

                    // A default or plugin value may itself be a credential reference. Stripping
                    // the prefix gives the credential name, and the USER_SETTING credential's
                    // secret replaces the reference, so the returned settings hold plain secrets.
                    if (StringUtils.isNotBlank(transitionUserSetting.getSettingValue())
                            && credentialService.isCredentialValue(transitionUserSetting.getSettingValue())) {
                        String credentialName = transitionUserSetting.getSettingValue().replace("cma::credentials::", "");
                        Credential realCredential = credentialService.getRealCredential(credentialName, CredentialType.USER_SETTING);
                        // Set the real stored value
                        transitionUserSetting.setSettingValue(realCredential.getSecretKey());
                    }
                })
                .collect(Collectors.toSet());
    }

    /**
     * Only the paywall credentials feed this cache for now, so this simply delegates.
     */
    private Map<String, String> getCredentialsFromCache(TransitionTypes transitionTypeId) {
        return getPaywallCredentialsToCache(transitionTypeId);
    }

    /**
     * Looks up the COMMON credential keyed by the paywall base URL; if none is stored, the map
     * stays empty and no setting gets a credential value. Which keys are filled depends on the
     * transition type. For PUBLIC_CLOUD_DATA_MIGRATION, a credential with access key "u1" and
     * secret "s1" gives source.cluster.manager.repo_base_url set to the base URL,
     * source.paywall_username set to "u1" and source.paywall_password set to "s1". Any other type
     * returns an empty map.
     */
    private Map<String, String> getPaywallCredentialsToCache(TransitionTypes transitionTypeId) {
        Map<String, String> credentialMap = new HashMap<>();
        String paywallBaseUrl = PAYWALL_BASE_URL;
        Credential credential = credentialService.getCredential(paywallBaseUrl, CredentialType.COMMON);
        if (credential != null) {
            switch (transitionTypeId) {
                case INPLACE_ONE_STAGE_UPGRADE:
                    credentialMap.put("paywall_username", credential.getAccessKey());
                    credentialMap.put("paywall_password", credential.getSecretKey());
                    break;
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
     * Publishes the transition type as an application event with this service as its source, for
     * listeners that keep per-transition context.
     */
    private void updateTransitionContext(TransitionTypes transitionTypeId) {
        applicationEventPublisher.publishEvent(
                SetTransitionTypeIdContextEvent.builder()
                        .source(this)
                        .transitionTypeId(transitionTypeId)
                        .build());
    }

    /**
     * Overload that publishes the newly created additional parameters in the same way, once they
     * exist.
     */
    private void updateTransitionContext(TransitionAdditionalParam transitionAdditionalParam) {
        applicationEventPublisher.publishEvent(
                SetTransitionAdditionalParamContextEvent.builder()
                        .source(this)
                        .transitionAdditionalParam(transitionAdditionalParam)
                        .build());
    }

    /**
     * Defaults to returning only the settings whose definition is marked visible.
     */
    @Transactional
    public List<TransitionUserSetting> getUserSettingByTransitionId(Long transitionId) {
        return getUserSettingByTransitionId(transitionId, true);
    }

    @Transactional
    public List<TransitionUserSetting> getUserSettingByTransitionId(Long transitionId, boolean onlyVisible) {
        // Settings are sorted by their definition's orderNo in ascending order. Stream sorting is
        // stable, so settings with equal orderNo keep the order the repository returned them in.
        // When onlyVisible is false, hidden settings are included too.
        return transitionUserSettingRepository.getByTransitionId(transitionId)
                .stream()
                .filter(cmUserSetting -> !onlyVisible || cmUserSetting.getTransitionUserSettingDef().isVisible())
                .sorted(Comparator.comparingInt(o -> o.getTransitionUserSettingDef().getOrderNo()))
                .collect(Collectors.toList());
    }

    /**
     * Saves one setting per submitted view and then stores the paywall credential derived from the
     * saved values. Definitions are indexed by setting key, and Collectors.toMap throws
     * IllegalStateException if two definitions share a key.
     */
    @Transactional
    public List<TransitionUserSetting> createTransitionUserSettings(
            Transition transition,
            List<TransitionUserSettingView> userSettingViewList) {
        Map<String, TransitionUserSettingDef> userSettingDefMap =
                transitionUserSettingDefinitionService
                        .getUserSettingDefinitions(
                                transition.getType(),
                                transition.getSource().getSourceTypeId().name(),
                                transition.getTarget().getTargetTypeId().name())
                        .stream()
                        .collect(Collectors.toMap(TransitionUserSettingDef::getSettingKey, Function.identity()));

        List<TransitionUserSetting> transitionUserSettings = transitionUserSettingRepository.saveAll(
                userSettingViewList
                        .stream()
                        .map(transitionUserSettingView -> {
                            TransitionUserSettingDef transitionUserSettingDef = userSettingDefMap.get(transitionUserSettingView.getKey());
                            String value = transitionUserSettingView.getValue();
                            // Only a non-blank password value goes to the credential store and is
                            // replaced by its reference. A blank password is stored as submitted.
                            if (StringUtils.isNotBlank(value)
                                    && Objects.equals(transitionUserSettingDef.getDisplayType(), "password")) {
                                value = saveUserSettingCredential(transition.getId(), transitionUserSettingView.getKey(),
                                        transitionUserSettingView.getValue());
                            }

                            return TransitionUserSetting.builder()
                                    .transitionId(transition.getId())
                                    .settingKey(transitionUserSettingView.getKey())
                                    .settingValue(value)
                                    .sourceClusterType(transition.getSource().getSourceTypeId().name())
                                    .targetClusterType(transition.getTarget().getTargetTypeId().name())
                                    .transitionTypeId(transition.getType())
                                    .serviceDisplayName(transitionUserSettingView.getServiceName())
                                    .transitionUserSettingDef(transitionUserSettingDef)
                                    .build();
                        })
                        .collect(Collectors.toList()));
        // The saved settings, with password values already replaced by references, decide the
        // common paywall credential to store for this transition type.
        addCredentialsToCache(transition, transitionUserSettings);
        return transitionUserSettings;
    }

    /**
     * The returned reference is the prefix followed by the name the credential service gave the
     * saved credential, which is the form other methods recognise and resolve.
     */
    private String saveUserSettingCredential(Long transitionId, String settingKey, String settingValue) {
        Credential credential = credentialService.saveUserSettingCredential(transitionId, settingKey, settingValue);
        return "cma::credentials::" + credential.getName();
    }

    private void addCredentialsToCache(Transition transition, List<TransitionUserSetting> transitionUserSettings) {
        // Null values are dropped first because Collectors.toMap rejects null values. Two settings
        // with the same key would make toMap throw IllegalStateException.
        Map<String, String> transitionSettingMap = transitionUserSettings.stream()
                .filter(transitionUserSetting -> Objects.nonNull(transitionUserSetting.getSettingValue()))
                .collect(Collectors.toMap(TransitionUserSetting::getSettingKey, TransitionUserSetting::getSettingValue));
        addPaywallCredentialsToCache(transition, transitionSettingMap);
    }

    /**
     * Picks the base URL, username and password for each transition type. The auth toggle counts
     * as on when it is missing, and any value other than exactly "true" turns it off and blanks
     * both username and password. For example, a PRIVATE_CLOUD_MIGRATION with repo_base_url "R"
     * and paywall_auth_toggle "false" saves the common credential under "R" with an empty username
     * and password. Any other transition type returns without saving anything.
     */
    private void addPaywallCredentialsToCache(Transition transition, Map<String, String> transitionSettingMap) {
        String paywallBaseUrl;
        String paywallUsername;
        String paywallPassword;
        switch (transition.getType()) {
            case INPLACE_ONE_STAGE_UPGRADE:
                paywallBaseUrl = PAYWALL_BASE_URL;
                boolean isToggle = "true".equals(transitionSettingMap.getOrDefault("paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? transitionSettingMap.getOrDefault("paywall_username", "") : "";
                paywallPassword = isToggle ? transitionSettingMap.getOrDefault("paywall_password", "") : "";
                break;
            case PRIVATE_CLOUD_MIGRATION:
                paywallBaseUrl = transitionSettingMap.getOrDefault("cluster.manager.repo_base_url", "");
                isToggle = "true".equals(transitionSettingMap.getOrDefault("paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? transitionSettingMap.getOrDefault("paywall_username", "") : "";
                paywallPassword = isToggle ? transitionSettingMap.getOrDefault("paywall_password", "") : "";
                break;
            case PUBLIC_CLOUD_DATA_MIGRATION:
                paywallBaseUrl = transitionSettingMap.getOrDefault("source.cluster.manager.repo_base_url", "");
                isToggle = "true".equals(transitionSettingMap.getOrDefault("source.paywall_auth_toggle", "true"));
                paywallUsername = isToggle ? transitionSettingMap.getOrDefault("source.paywall_username", "") : "";
                paywallPassword = isToggle ? transitionSettingMap.getOrDefault("source.paywall_password", "") : "";
                break;
            default:
                return;
        }

        // Never true for in-place upgrades, which use the constant URL; for the other two types it
        // happens when the repo base URL setting is missing or blank.
        if (StringUtils.isBlank(paywallBaseUrl)) {
            LOGGER.warn("Failed to save paywall credentials because baseUrl is missing");
            return;
        }
        credentialService.saveCommonCredential(paywallBaseUrl, paywallUsername, paywallPassword);
    }

    /**
     * Views with no stored setting are ignored. For password settings, a masked value leaves the
     * credential untouched. A blank value always deletes the credential. For a blank value, only
     * an actual change counts as a modification: stored "" and new "" is not a change, but stored
     * null and new "" is. A non-blank value is compared with the resolved secret, so resubmitting
     * the same password is not a change unless no stored credential resolves, yet the credential
     * is saved again either way.
     */
    @Transactional
    public List<TransitionUserSetting> updateUserSettings(List<TransitionUserSettingView> userSettingViewList) {
        // A null or empty list returns an immutable empty list, and no transition is flagged for
        // regeneration.
        if (CollectionUtils.isEmpty(userSettingViewList)) {
            return Collections.emptyList();
        }
        List<TransitionUserSetting> modifiedUserSettings = new ArrayList<>();
        for (TransitionUserSettingView usV : userSettingViewList) {
            // Each view is matched to its stored setting by transition id and key, and a view with
            // no match is skipped.
            TransitionUserSetting us = transitionUserSettingRepository.getByTransitionIdAndSettingKey(usV.getTransitionId(), usV.getKey());
            if (us != null) {
                boolean isModified = false;
                String settingValue = usV.getValue();
                if (Objects.equals(us.getTransitionUserSettingDef().getDisplayType(), "password")) {
                    // If value is a masked value then ignore the setting. This will keep the credential unchanged.
                    if (DataMaskingUtils.isMaskedPassword(settingValue)) {
                        continue;
                    }

                    // If value has been changed to empty then delete the credential. If the value was empty previously too, then it is ignored.
                    if (StringUtils.isBlank(settingValue)) {
                        // For a password, the stored value is normally a reference, so clearing a
                        // referenced password counts as modified and the stored value becomes the
                        // blank submitted value. The credential delete runs even when nothing
                        // changed.
                        isModified = !StringUtils.equals(settingValue, us.getSettingValue());
                        credentialService.deleteUserSettingCredential(us.getTransitionId(), us.getSettingKey());
                    } else {
                        // Update or create the related credential and keep this change
                        Credential existingCredential = credentialService.getRealUserSettingCredentialFromValue(us.getSettingValue());
                        String existingSecretKey = existingCredential == null ? us.getSettingValue() : existingCredential.getSecretKey();
                        isModified = existingCredential == null || !StringUtils.equals(settingValue, existingSecretKey);
                        // Runs whether or not the value changed, and turns settingValue into a
                        // reference, so when a change is saved the setting stores the reference
                        // and not the plain secret.
                        settingValue = saveUserSettingCredential(us.getTransitionId(), us.getSettingKey(), settingValue);
                    }
                } else {
                    // StringUtils.equals treats two nulls as equal and null against "" as
                    // different.
                    isModified = !StringUtils.equals(us.getSettingValue(), settingValue);
                }
                // Only update if there is a modification
                if (isModified) {
                    us.setSettingValue(settingValue);
                    // saveAndFlush writes each change straight away, and the returned entity is
                    // what gets collected.
                    modifiedUserSettings.add(transitionUserSettingRepository.saveAndFlush(us));
                }
            }
        }
        if (CollectionUtils.isNotEmpty(modifiedUserSettings)) {
            // Each affected transition is flagged once. For example, three changed settings spread
            // over transitions 7, 7 and 9 lead to two calls, for 7 and for 9.
            modifiedUserSettings.stream()
                    .map(TransitionUserSetting::getTransitionId)
                    .distinct()
                    .forEach(transitionId -> transitionService.setTransitionRegenerationNeeded(transitionId, Boolean.TRUE));
        }
        return modifiedUserSettings;
    }

    /**
     * Copies values from target-level settings onto the matching settings of one transition. A
     * target setting with no matching key yields null and is dropped by the filter before saveAll.
     */
    @Transactional
    public void updateUserSettingsByTargetUserSettings(Long transitionId, List<TargetUserSetting> targetUserSettings) {
        transitionUserSettingRepository.saveAll(
                targetUserSettings
                        .stream()
                        .map(targetUserSetting -> {
                            String settingKey = targetUserSetting.getSettingKey();
                            TransitionUserSetting transitionUserSetting = transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, settingKey);
                            if (transitionUserSetting != null) {
                                String settingValue = targetUserSetting.getSettingValue();

                                // If the targetUserSetting points to a credential then we need to get back the original value
                                if (StringUtils.startsWith(settingValue, "cma::credentials::")) {
                                    Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(settingValue);
                                    if (realCredential == null) {
                                        LOGGER.error("Failed tp update transition setting(id: {}) because the credential assigned to the target setting(id: {}) is missing!",
                                                transitionUserSetting.getId(), targetUserSetting.getId());
                                        // When the referenced credential is missing, the setting
                                        // is returned unchanged, so it is saved again with its old
                                        // value.
                                        return transitionUserSetting;
                                    }
                                    settingValue = realCredential.getSecretKey();
                                }

                                // If TransitionUserSettingDef displayType is `password`, then we must save the new value to the credential and replace with its key.
                                if (Objects.equals(transitionUserSetting.getTransitionUserSettingDef().getDisplayType(), "password")) {
                                    // A blank password deletes this transition's credential and
                                    // stores the blank value; a non-blank one is saved as a
                                    // credential and replaced by its reference. Non-password
                                    // settings keep the resolved plain value.
                                    if (StringUtils.isBlank(settingValue)) {
                                        credentialService.deleteUserSettingCredential(transitionId, settingKey);
                                    } else {
                                        settingValue = saveUserSettingCredential(transitionId, settingKey, settingValue);
                                    }
                                }
                                transitionUserSetting.setSettingValue(settingValue);
                            }
                            return transitionUserSetting;
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()));

    }

    /**
     * Returns null when the transition has no setting with that key.
     */
    @Transactional
    public TransitionUserSetting getTransitionUserSetting(Long transitionId, String key) {
        return transitionUserSettingRepository.getByTransitionIdAndSettingKey(transitionId, key);
    }

    @Override
    @Transactional
    public TargetVersion getTargetVersion(Long transitionId) {
        // Null is returned when the cluster version setting is absent; otherwise the provider maps
        // its raw stored value.
        TransitionUserSetting transitionUserSetting = getTransitionUserSetting(transitionId, UserSettingKey.CLUSTER_VERSION.value);
        if (transitionUserSetting == null) {
            return null;
        }
        return targetVersionProvider.getTargetVersion(transitionUserSetting.getSettingValue());
    }

    @Override
    @Transactional
    public String getTargetClusterFullVersion(Long transitionId) {
        TransitionUserSetting transitionUserSetting = getTransitionUserSetting(transitionId, UserSettingKey.CLUSTER_FULL_VERSION.value);
        // An explicitly stored full version wins. When it is blank, the value comes from the
        // target version resolved through the cluster version setting.
        String fullVersion = transitionUserSetting.getSettingValue();
        if (StringUtils.isBlank(fullVersion)) {
            TargetVersion targetVersion = getTargetVersion(transitionId);
            fullVersion = targetVersion.getFullVersion();
        }
        return fullVersion;
    }

    @Override
    @Transactional
    public String getTargetClusterGplVersion(Long transitionId) {
        TransitionUserSetting transitionUserSetting = getTransitionUserSetting(transitionId, UserSettingKey.CLUSTER_GPL_VERSION.value);
        // Same fallback as the full version: a blank stored value is replaced by the GPL version
        // of the resolved target version.
        String gplVersion = transitionUserSetting.getSettingValue();
        if (StringUtils.isBlank(gplVersion)) {
            TargetVersion targetVersion = getTargetVersion(transitionId);
            gplVersion = targetVersion.getGplVersion();
        }
        return gplVersion;
    }

    @Override
    @Transactional
    public void generateUserSettingFile(String userSettingFilePath, Long transitionId) throws IOException {
        try (FileWriter fileWriter = new FileWriter(userSettingFilePath)) {
            Properties props = new Properties();
            props.putAll(
                    getUserSettingByTransitionId(transitionId, false)
                            .stream()
                            .filter(transitionUserSetting -> Objects.nonNull(transitionUserSetting.getSettingValue()))
                            .collect(Collectors.toMap(
                                    TransitionUserSetting::getSettingKey,
                                    this::getRealTransitionUserSettingValue,
                                    (v1, v2) -> v1,
                                    LinkedHashMap::new)
                            )
            );
            // A null comment means store writes only its usual timestamp comment line before the
            // entries.
            props.store(fileWriter, null);
        } catch (IOException e) {
            // Only the path is logged, and the exception is rethrown so the caller still sees the
            // failure; try-with-resources has already closed the writer by then.
            LOGGER.error("An error occurred while generating the {} file!", userSettingFilePath);
            throw e;
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Object getTargetClusterName(Long transitionId) {
        // Through the overload chain, a missing cluster name setting gives an empty string, not
        // null.
        return getTransitionUserSettingValue(transitionId, UserSettingKey.CM_CLUSTER_NAME);
    }

    @Override
    @Transactional(readOnly = true)
    public Object getTargetClusterDisplayName(Long transitionId) {
        return getTransitionUserSettingValue(transitionId, UserSettingKey.CM_CLUSTER_DISPLAYNAME);
    }

    @Transactional(readOnly = true)
    public Object getTransitionUserSettingValue(Long transitionId, UserSettingKey userSettingKey) {
        // Empty string is the default used by every lookup that goes by UserSettingKey.
        return getTransitionUserSettingValue(transitionId, userSettingKey, "");
    }

    @Transactional(readOnly = true)
    public Object getTransitionUserSettingValue(Long transitionId, UserSettingKey userSettingKey, Object defaultValue) {
        return getTransitionUserSettingValue(transitionId, userSettingKey.value, defaultValue);
    }

    @Override
    @Transactional(readOnly = true)
    public Object getTransitionUserSettingValue(Long transitionId, String key) {
        // Lookups by raw string key default to null instead.
        return getTransitionUserSettingValue(transitionId, key, null);
    }

    @Override
    @Transactional(readOnly = true)
    public Object getTransitionUserSettingValue(Long transitionId, String key, Object defaultValue) {
        // Every overload ends here: a missing setting returns the caller's default, and an
        // existing one has its credential reference resolved.
        TransitionUserSetting transitionUserSetting = getTransitionUserSetting(transitionId, key);
        if (transitionUserSetting == null) {
            return defaultValue;
        }
        return getRealTransitionUserSettingValue(transitionUserSetting);
    }

    /**
     * When a reference cannot be resolved, the error is logged and the reference string itself is
     * returned. For example, "cma::credentials::n" with no credential named n comes back
     * unchanged.
     */
    private String getRealTransitionUserSettingValue(TransitionUserSetting transitionUserSetting) {
        String settingValue = transitionUserSetting.getSettingValue();
        if (credentialService.isCredentialValue(settingValue)) {
            Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(settingValue);
            if (realCredential == null) {
                LOGGER.error("Failed to get the value of the transition setting(id: {}) because the credential assigned to is missing!",
                        transitionUserSetting.getId());
            } else {
                settingValue = realCredential.getSecretKey();
            }
        }
        return settingValue;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<String> getSettingKeys(Long transitionId) {
        // Includes hidden settings, since no visibility filter is applied.
        return transitionUserSettingRepository.getByTransitionId(transitionId)
                .stream()
                .map(TransitionUserSetting::getSettingKey)
                .collect(Collectors.toSet());
    }

    /**
     * REQUIRES_NEW runs the delete in its own transaction and suspends the caller's, so the delete
     * commits even if the caller later rolls back. The flush sends the delete to the database
     * before that inner commit.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void deleteTargetUserSettings(Long transitionId) {
        transitionUserSettingRepository.deleteByTransitionId(transitionId);
        transitionUserSettingRepository.flush();
    }

    @Transactional
    public List<TransitionUserSetting> cloneTargetUserSettings(Long transitionId, Long newTransitionId) {
        // Values are copied verbatim, so credential references are neither resolved nor saved
        // again, and the clone points at the same credentials as the original transition.
        return transitionUserSettingRepository.saveAll(
                getUserSettingByTransitionId(transitionId, false)
                        .stream()
                        .map(targetUserSetting -> TransitionUserSetting.builder()
                                .transitionId(newTransitionId)
                                .settingKey(targetUserSetting.getSettingKey())
                                .settingValue(targetUserSetting.getSettingValue())
                                .serviceDisplayName(targetUserSetting.getServiceDisplayName())
                                .transitionTypeId(targetUserSetting.getTransitionTypeId())
                                .sourceClusterType(targetUserSetting.getSourceClusterType())
                                .targetClusterType(targetUserSetting.getTargetClusterType())
                                .transitionUserSettingDef(targetUserSetting.getTransitionUserSettingDef())
                                .build())
                        .collect(Collectors.toSet()));
    }

    /**
     * Saves all `password` display type user settings that are not yet stored as credentials to credentials
     */
    @Transactional
    public void moveExistingTransitionUserSettingsToCredentials() {
        // Loads every setting and picks the password-type ones whose non-null value does not yet
        // carry the reference prefix.
        List<TransitionUserSetting> transitionUserSettings = transitionUserSettingRepository.findAll();
        if (CollectionUtils.isNotEmpty(transitionUserSettings)) {
            List<TransitionUserSetting> passwordUserSettings = transitionUserSettings.stream()
                    .filter(us -> Objects.equals(us.getTransitionUserSettingDef().getDisplayType(), "password")
                            && us.getSettingValue() != null
                            && !us.getSettingValue().startsWith("cma::credentials::"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(passwordUserSettings)) {
                // Going through updateUserSettings stores each picked non-blank value as a
                // credential and replaces it with a reference. It also flags the affected
                // transitions for regeneration, and masked values are skipped as they are there.
                updateUserSettings(
                        TransitionMapper.toTransitionUserSettingViews(credentialService, passwordUserSettings, false)
                );
            }
        }
    }
}
