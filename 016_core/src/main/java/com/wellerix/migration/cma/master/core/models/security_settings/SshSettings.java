/*
 * Mutable SSH connection settings (key, user, port, automatic-configuration flag and setting
 * type), built through constructors or the Lombok builder.
 */
package com.wellerix.migration.cma.master.core.models.security_settings;

import com.wellerix.migration.cma.master.commons.settings.SshSettingType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SshSettings {
    private String  sshKey;
    private String  sshUser;
    /**
     * As a primitive int, this stays 0 when neither the builder nor a setter assigns it.
     */
    private int     sshPort;
    private boolean autoConfigureSsh;

    private SshSettingType type;

}
