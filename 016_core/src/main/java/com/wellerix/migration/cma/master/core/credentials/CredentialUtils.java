package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.settings.UserSettingId;
import com.wellerix.migration.cma.master.commons.settings.UserSettingUtils;

import java.util.regex.Pattern;

/**
 * Utils for credentials.
 *
 */
public class CredentialUtils {

    /**
     * Colons and slashes cannot appear inside one secret path segment; e.g. "host:8080/x" becomes
     * "host_8080_x".
     */
    private static final Pattern SECRET_PATH_PATTERN = Pattern.compile("[:/]");

    private CredentialUtils() {
    }

    /**
     * Cleans a secret path part by substituting all illegal characters with underscore.
     *
     * @param path secret path
     * @return formatted secret path part, or null if the path is null
     */
    public static String formattedSecretPathPart(String path) {
        if (path == null) {
            return null;
        }

        return SECRET_PATH_PATTERN.matcher(path).replaceAll("_");
    }

    /**
     * Cleans a secret path part by substituting all illegal characters with underscore.
     *
     * @param id id
     * @return formatted UserSettingId wrapping formatted secret path
     */
    public static UserSettingId<String, String> formattedSecretPathPart(UserSettingId<?, ?> id) {
        // The Object cast selects String.valueOf(Object), so a null part becomes the text "null"
        // rather than null.
        String formattedEntityId = formattedSecretPathPart(String.valueOf((Object) id.getEntityId()));
        String formattedSettingKey = formattedSecretPathPart(String.valueOf((Object) id.getSettingKey()));

        return UserSettingUtils.createUserSettingId(formattedEntityId, formattedSettingKey);
    }
}
