/*
 * Resolves the SSH key file as the data directory template joined with the key file name from the
 * SSH settings, then substituted. One overload reads both values from DefaultAnsibleProperties;
 * the other takes the data properties and the SSH settings separately.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.master.commons.properties.DefaultAnsibleProperties;
import com.wellerix.migration.cma.master.commons.properties.SshProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleSshKeyFilePathProvider extends AnsibleDataDirPathProvider {

  default Path getSshKeyFilePath(DefaultAnsibleProperties defaultAnsibleProperties, StringSubstitutor stringSubstitutor) {
    return Path.of(stringSubstitutor.replace(getSshKeyFileTemplate(defaultAnsibleProperties).toString()));
  }

  default Path getSshKeyFilePath(AnsibleDataProperties ansibleDataProperties,
      SshProperties ansibleSshProperties, StringSubstitutor stringSubstitutor) {
    return Path.of(stringSubstitutor.replace(getSshKeyFileTemplate(ansibleDataProperties, ansibleSshProperties).toString()));
  }

  default Path getSshKeyFileTemplate(DefaultAnsibleProperties defaultAnsibleProperties) {
    final SshProperties sshProperties = defaultAnsibleProperties.getSsh();
    // DefaultAnsibleProperties is accepted as AnsibleDataProperties by the two-argument template,
    // so one properties object supplies both the data directory and the SSH settings.
    return getSshKeyFileTemplate(defaultAnsibleProperties, sshProperties);
  }

  default Path getSshKeyFileTemplate(AnsibleDataProperties ansibleDataProperties,
      SshProperties ansibleSshProperties) {
    return Path.of(getDataDirTemplate(ansibleDataProperties), ansibleSshProperties.getKeyFileName());
  }

  Path getSshKeyFilePath();
}
