/*
 * Shared base for user-setting stores keyed by an entity id and a setting key, with subclasses
 * supplying the lookups. Reads fetch a setting, turn a value that refers to a stored credential
 * into that credential's secret key through CredentialProvider, and fall back to a default when
 * the setting or its value is absent. Password writes go through the credential store, which
 * yields a reference string built from the credential name, while updateCredential reports whether
 * the submitted value differs from the current one.
 */
package com.wellerix.migration.cma.master.commons.settings;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public abstract class BaseUserSettingProvider<E, K> implements UserSettingProvider<E, K> {
    /**
     * Display type that marks a setting definition as a password; updateCredential compares
     * getDisplayType against it.
     */
    public static final String PASSWORD_TYPE = "password";
    protected final CredentialProvider credentialProvider;

    @Override
    @Transactional(readOnly = true)
    public Object getUserSettingValue(E id, K key) {
        return getUserSettingValueInternal(id, key, null);
    }

    @Override
    @Transactional(readOnly = true)
    public Object getUserSettingValue(E id, K key, Object defaultValue) {
        return getUserSettingValueInternal(id, key, defaultValue);
    }

    /**
     * A missing setting and a setting whose resolved value is null both yield defaultValue, which
     * the two-argument public overload passes as null.
     */
    private Object getUserSettingValueInternal(E id, K key, Object defaultValue) {
        UserSetting userSetting = getUserSetting(id, key);
        if (userSetting == null) {
            return defaultValue;
        }
        return Optional.<Object>ofNullable(getRealUserSettingValue(userSetting)).orElse(defaultValue);
    }

    protected abstract UserSetting<E, K> getUserSetting(E id, K key);

    /**
     * Plain values pass through unchanged. If a credential reference cannot be resolved, the error
     * is logged and the raw reference string itself is returned, not null.
     */
    protected String getRealUserSettingValue(UserSetting<E, K> transitionUserSetting) {
        String settingValue = transitionUserSetting.getSettingValue();
        if (credentialProvider.isCredentialValue(settingValue)) {
            // The setting value refers to a stored credential
            Credential realCredential = credentialProvider.getRealUserSettingCredentialFromValue(settingValue);
            if (realCredential == null) {
                log.error(
                        "Failed to get the value of the transition setting(id: {}) because the credential assigned to is missing!",
                        transitionUserSetting.getId());
            } else {
                settingValue = realCredential.getSecretKey();
            }
        }
        return settingValue;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<String> getSettingKeys(E id) {
        return getUserSettingsById(id).stream()
                .map(UserSetting::getSettingKey)
                .collect(Collectors.toSet());
    }

    /**
     * Keys here are Strings, and getSettingKeys collects them into a set, so duplicate keys
     * collapse into one entry.
     */
    protected abstract List<? extends UserSetting<E, String>> getUserSettingsById(E id);

    /**
     * With onlyVisible false, every setting passes the filter; either way the result is sorted by
     * the definition's orderNo in ascending order. Each setting needs a non-null definition,
     * because both the filter and the sort read it.
     */
    protected List<? extends UserSetting<E, String>> getUserSettingsById(E id, boolean onlyVisible) {
        return getUserSettingsById(id)
                .stream()
                .filter(userSetting -> !onlyVisible || userSetting.getTransitionUserSettingDef().isVisible())
                .sorted(Comparator.comparingInt(o -> o.getTransitionUserSettingDef().getOrderNo()))
                .toList();
    }

    protected List<? extends UserSetting> getVisibleUserSettingsById(E id) {
        return getUserSettingsById(id, true);
    }

    protected String saveUserSettingCredential(UserSettingType userSettingType,
                                               UserSettingId<E, K> userSettingId, String settingValue) {
        return saveUserSettingCredential(userSettingType, userSettingId, settingValue, null);
    }

    /**
     * viewId is forwarded as-is to the credential provider; the result is the credential name
     * after the cma::credentials:: prefix, so a credential named db1 gives cma::credentials::db1.
     */
    protected String saveUserSettingCredential(UserSettingType userSettingType,
            UserSettingId<E, K> userSettingId, String settingValue, String viewId) {
        // Store the credential for the transition user setting
        Credential credential = credentialProvider.saveUserSettingCredential(
                userSettingType, userSettingId, settingValue, viewId);
        // Store the name of the credential
        return "cma::credentials::" + credential.getName();
    }

    protected boolean updateCredential(UserSettingType userSettingType, UserSetting<E, K> us, String settingValue) {
        return updateCredential(userSettingType, us, settingValue, null);
    }

    /**
     * Returns whether the value changed. Non-password settings compare the raw strings. For a
     * password, a masked submission is ignored and reports false. A blank submission deletes the
     * credential. Any other submission is compared with the existing secret and is saved as a
     * credential even when unchanged.
     */
    protected boolean updateCredential(UserSettingType userSettingType, UserSetting<E, K> us, String settingValue, String viewId) {
        boolean isModified = false;
        // In case of password type, check with the credentials to figure out if it has changed or not
        if (Objects.equals(us.getTransitionUserSettingDef().getDisplayType(), PASSWORD_TYPE)) {
            // Handle masked passwords here
            if (!DataMaskingUtils.isMaskedPassword(settingValue)) {
                // A blank submission is compared with the raw stored value, not a resolved secret;
                // submitting an empty string over an empty stored value gives false, yet the
                // delete is still requested.
                if (StringUtils.isBlank(settingValue)) {
                    isModified = !StringUtils.equals(settingValue, us.getSettingValue());
                    // The user has submitted an empty password value, hence we can remove the current credential if
                    // exists.
                    credentialProvider.deleteUserSettingCredential(userSettingType, us.getId(), viewId);
                } else {
                    // Get the existing credential of the transition user setting
                    Credential existingCredential = credentialProvider.getRealUserSettingCredentialFromValue(
                            us.getSettingValue());
                    // When no credential resolves, the raw stored value is used, so a plain-text
                    // stored password equal to the submission counts as unchanged.
                    String existingSecretKey = (existingCredential == null) ? us.getSettingValue()
                            : existingCredential.getSecretKey();
                    // Check if the credential is different
                    isModified = !StringUtils.equals(settingValue, existingSecretKey);
                    // Treat all password now as credentials
                    saveUserSettingCredential(userSettingType, us.getId(), settingValue, viewId);
                }
            }
        } else {
            isModified = !StringUtils.equals(us.getSettingValue(), settingValue);
        }
        return isModified;
    }
}
