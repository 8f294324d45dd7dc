/*
 * Two SSH credential kinds, with a lookup by exact, case-sensitive constant name that returns null
 * for unknown or null input.
 */
package com.wellerix.migration.cma.master.commons.settings;

import org.apache.commons.lang3.StringUtils;

/**
 * SSH credential type
 */
public enum SshSettingType {
    SSH_KEY, SSH_PASSWORD;

    public static SshSettingType getSshCredentialType(String id) {
        for (SshSettingType credentialType : values()) {
            if (StringUtils.equals(credentialType.name(), id)) {
                return credentialType;
            }
        }
        return null;
    }
}
