/*
 * Lists the two kinds of SSH credential and turns a case-sensitive constant name back into its
 * constant.
 */
package com.wellerix.migration.cma.commons.settings;

import org.apache.commons.lang3.StringUtils;

public enum SshSettingType {
    SSH_KEY,
    SSH_PASSWORD;

    public static SshSettingType getSshCredentialType(String id) {
        for (SshSettingType credentialType : values()) {
            if (StringUtils.equals(credentialType.name(), id)) {
                return credentialType;
            }
        }

        // Reached when no name matches; a null id also ends here, since StringUtils.equals matches
        // null only against null.
        return null;
    }
}
