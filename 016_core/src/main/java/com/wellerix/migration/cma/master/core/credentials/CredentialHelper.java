package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.settings.UserSettingId;
import com.wellerix.migration.cma.master.commons.settings.UserSettingType;

import jakarta.validation.constraints.NotNull;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.text.StringSubstitutor;

public class CredentialHelper {

    private static final String ENTITY_PREFIX = "entityPrefix";
    private static final String ENTITY_ID = "entityId";
    private static final String SETTING_KEY = "settingKey";
    private static final String VIEW_ID = "viewId";

    /**
     * With prefix "plans" and entity id "p1" this gives "plans/p1/user-settings".
     */
    private static final String USER_SETTINGS_PATH_TEMPLATE = "${" + ENTITY_PREFIX + "}/${" + ENTITY_ID + "}/user-settings";

    /**
     * The credential name adds the setting key, e.g. "plans/p1/user-settings/k1".
     */
    private static final String USER_SETTING_CREDENTIAL_NAME_TEMPLATE =
            USER_SETTINGS_PATH_TEMPLATE + "/${" + SETTING_KEY + "}";

    /**
     * Get the user setting credential name. This is used for <i>user settings</i> specific credentials, and is <i>not
     * used</i> for all credentials in general.
     *
     * @param userSettingType User setting type.
     * @param userSettingId   Id of the user setting.
     * @param viewId          Some additional identifier to make the credential unique with the provided user setting.
     * @return credential name
     */
    public static String getUserSettingCredentialName(UserSettingType userSettingType,
                                                      UserSettingId<?, ?> userSettingId, String viewId) {

        String entityPrefix = getEntityPrefix(userSettingType);

        StringSubstitutor substitutor = getSubstitutor(userSettingId, viewId, entityPrefix);
        return substitutor.replace(USER_SETTING_CREDENTIAL_NAME_TEMPLATE);
    }

    /**
     * Map.of rejects null values, so a null entity id or setting key throws NullPointerException;
     * only viewId is defaulted.
     */
    @NotNull
    private static StringSubstitutor getSubstitutor(UserSettingId<?, ?> userSettingId, String viewId, String entityPrefix) {
        // A missing viewId is substituted with an empty string.
        return new StringSubstitutor(Map.of(ENTITY_PREFIX, entityPrefix,
                ENTITY_ID, userSettingId.getEntityId(),
                SETTING_KEY, userSettingId.getSettingKey(), VIEW_ID, Optional.ofNullable(viewId).orElse("")));
    }

    private static String getEntityPrefix(UserSettingType userSettingType) {
        // There is no default branch, so every UserSettingType must map to a prefix here; a null
        // type throws.
        return switch (userSettingType) {
            case TRANSITION -> "transitions";
            case CLUSTER -> "clusters";
            // Keeps an unresolved viewId placeholder that the substitutor resolves recursively,
            // e.g. "clusters/v1/commands/c1/user-settings". An empty viewId yields
            // "clusters//commands".
            case CLUSTER_COMMAND -> "clusters/${" + VIEW_ID + "}/commands";
            case PLAN -> "plans";
        };
    }

    public static String getUserSettingRelativeSecretPath(UserSettingType userSettingType,
                                                          UserSettingId<?, ?> userSettingId, String viewId) {

        String entityPrefix = getEntityPrefix(userSettingType);
        // Only the ids are sanitised, so the slashes of the prefix stay as path separators. Unlike
        // the credential name, this path ends before the setting key.
        StringSubstitutor substitutor = getSubstitutor(CredentialUtils.formattedSecretPathPart(userSettingId),
                CredentialUtils.formattedSecretPathPart(viewId), entityPrefix);
        return substitutor.replace(USER_SETTINGS_PATH_TEMPLATE);
    }


}
