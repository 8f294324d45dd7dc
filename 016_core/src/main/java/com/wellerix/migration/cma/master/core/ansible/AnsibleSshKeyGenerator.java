/*
 * Writes SSH key text from an SshConfig to a file that only the owner can read. It also defines
 * the record that tags a written key file as source or target. Implementations take a query, a
 * path provider and an AnsibleType, and return the key files they produced. The default method
 * does the writing and reports whether it wrote anything.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.SshConfig;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.settings.SshSettingType;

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

  List<SshKeyFile> createSshKeyFile(
      GenerateAnsibleDataQuery query, AnsiblePathProvider ansiblePathProvider, AnsibleType ansibleType);

  default boolean createSshKeyFile(SshConfig sshConfig, Path sshKeyFilePath) {
    // No file is written when auto-configuration is off or the password setting type is chosen.
    // The false result tells callers that no key file exists for this config.
    if (!sshConfig.isAutoConfigureSsh() || sshConfig.getSshSettingType() == SshSettingType.SSH_PASSWORD) {
      return false;
    }
    File sshKeyFile = sshKeyFilePath.toFile();

    try {
      FileUtils.forceMkdirParent(sshKeyFile);
    } catch (IOException e) {
      throw new ApiException("An error occurred while creating the path to the sshKeyFile!", e);
    }
    // A file left by an earlier call is read-only (r--------), so writing over it in place could
    // fail. It is removed first so the write starts fresh.
    FileUtils.deleteQuietly(sshKeyFile);
    try {
      FileUtils.writeStringToFile(sshKeyFile, sshConfig.getSshKey(), Charset.defaultCharset());
      // Permissions are narrowed only after the write, because the file must be writable while the
      // content goes in. This call throws UnsupportedOperationException on file systems without
      // POSIX attributes.
      Files.setPosixFilePermissions(sshKeyFilePath, PosixFilePermissions.fromString("r--------"));
    } catch (IOException e) {
      throw new ApiException("An error occurred while generating the sshKeyFile!", e);
    }

    return true;
  }

  @Data
  @AllArgsConstructor
  class SshKeyFile {
    private SshKeyType type;
    private String keyFile;
  }

  enum SshKeyType {
    SOURCE, TARGET
  }
}
