package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.settings.UserSettingId;
import com.wellerix.migration.cma.master.commons.settings.UserSettingUtils;

import java.util.regex.Pattern;

/**
 * Helpers for building secret paths from user setting identifiers.
 */
public class CredentialUtils {

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private CredentialUtils() {
    }

    /**
     * Characters that are not suitable to be used in a file path part.
     */
    private static final Pattern SECRET_PATH_PATTERN = Pattern.compile("[:/]");

    /**
     * Formats part of the path so it can be used in the file system. Returns null for null input.
     */
    public static String formattedSecretPathPart(String path) {
        if (path == null) {
            return null;
        }
        // Both separators become '_', so "a:b" and "a/b" both map to "a_b" and can collide.
        return SECRET_PATH_PATTERN.matcher(path).replaceAll("_");
    }

    public static UserSettingId<String, String> formattedSecretPathPart(UserSettingId<?, ?> id) {
        // String.valueOf turns a null part into the text "null", so this never yields a null part.
        final String formattedEntityId = formattedSecretPathPart(String.valueOf(id.getEntityId()));
        final String formattedSettingKey = formattedSecretPathPart(String.valueOf(id.getSettingKey()));
        return UserSettingUtils.createUserSettingId(formattedEntityId, formattedSettingKey);
    }
}
