/*
 * Accessors for the SSH key, user and port, the auto-configure flag, the SSH setting type and the
 * sudo password.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.settings.SshSettingType;

/**
 * SSH and sudo configuration properties.
 */
public interface SshConfig {
    String getSshKey();

    String getSshUser();

    int getSshPort();

    boolean isAutoConfigureSsh();

    SshSettingType getSshSettingType();

    String getSudoPassword();
}
