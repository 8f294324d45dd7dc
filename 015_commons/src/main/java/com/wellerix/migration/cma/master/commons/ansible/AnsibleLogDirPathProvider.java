/*
 * Resolves the log directory under the data directory template, and the two collection-install log
 * files inside it. The directory is built and substituted from the arguments. Both file paths
 * instead take their directory from the implementer's no-argument getLogDirPath and substitute
 * only the file name.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleDataProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleLogDirPathProvider extends AnsibleDataDirPathProvider {

  default Path getLogDirPath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    return Path.of(sourceStringSubstitutor.replace(getLogDirTemplate(ansibleDataProperties).toString()));
  }

  default Path getLogDirTemplate(AnsibleDataProperties ansibleDataProperties) {
    final String transitionDataDir = getDataDirTemplate(ansibleDataProperties);
    final String logDir = ansibleDataProperties.getLog().getPath();
    return Path.of(transitionDataDir, logDir);
  }

  default Path getCollectionInstallOutputFilePath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    // Only the file name passes through the substitutor here; the directory comes already resolved
    // from getLogDirPath, so the passed properties do not choose it.
    return Path.of(getLogDirPath().toString(), sourceStringSubstitutor.replace(ansibleDataProperties.getLog().getCollectionInstallOutFileName()));
  }

  default Path getCollectionInstallErrorFilePath(AnsibleDataProperties ansibleDataProperties,
      StringSubstitutor sourceStringSubstitutor) {
    return Path.of(getLogDirPath().toString(), sourceStringSubstitutor.replace(ansibleDataProperties.getLog().getCollectionInstallErrorFileName()));
  }
  Path getLogDirPath();

  Path getCollectionInstallOutputFilePath();

  Path getCollectionInstallErrorFilePath();
}
