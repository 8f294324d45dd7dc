/*
 * Holds a target's SSH connection settings as a Lombok bean with a builder; TargetMapper fills
 * sshKey with a masked value or the resolved credential secret.
 */
package com.wellerix.migration.cma.core.ssh_settings;

import com.wellerix.migration.cma.commons.settings.SshSettingType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class SshSettings {
    private String sshKey;

    private String sshUser;

    private int sshPort;

    private boolean autoConfigureSsh;

    private SshSettingType type;
}
