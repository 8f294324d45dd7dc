/*
 * Mutable holder pairing SSH connection settings with a sudo password, with Lombok-generated
 * accessors and constructors.
 */
package com.wellerix.migration.cma.master.core.models.security_settings;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecuritySettings {
    private SshSettings sshSettings;
    private String sudoPassword;
}
