/*
 * Defines how SSH private keys for Ansible runs are put on disk. Implementations choose which keys
 * a query needs, and the shared default method writes each one. Every written key is reported as a
 * SshKeyFile tagged SOURCE or TARGET.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.SshConfig;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.settings.SshSettingType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.io.FileUtils;

public interface AnsibleSshKeyGenerator {

    List<SshKeyFile> createSshKeyFile(GenerateAnsibleDataQuery query,
                                      AnsiblePathProvider ansiblePathProvider, AnsibleType ansibleType);

    /**
     * Writes only when auto-configure is on and the setting type is not SSH_PASSWORD; otherwise it
     * returns false without touching the disk. I/O failures surface as ApiException.
     */
    default boolean createSshKeyFile(SshConfig sshConfig, Path sshKeyFilePath) {
        if (sshConfig.isAutoConfigureSsh() && sshConfig.getSshSettingType() != SshSettingType.SSH_PASSWORD) {
            File sshKeyFile = sshKeyFilePath.toFile();
            try {
                FileUtils.forceMkdirParent(sshKeyFile);
            } catch (IOException e) {
                throw new ApiException("An error occurred while creating the path to the sshKeyFile!", e);
            }
            // A key left by an earlier call is owner read-only, so it is removed first rather than
            // overwritten in place.
            FileUtils.deleteQuietly(sshKeyFile);
            try {
                FileUtils.writeStringToFile(sshKeyFile, sshConfig.getSshKey(), Charset.defaultCharset());
                // Owner read only, as SSH clients reject private keys others can read.
                Files.setPosixFilePermissions(sshKeyFilePath, PosixFilePermissions.fromString("r--------"));
                return true;
            } catch (IOException e) {
                throw new ApiException("An error occurred while generating the sshKeyFile!", e);
            }
        }

        return false;
    }

    enum SshKeyType {
        SOURCE,
        TARGET;
    }

    @Data
    @AllArgsConstructor
    class SshKeyFile {
        private SshKeyType type;
        private String keyFile;
    }
}
