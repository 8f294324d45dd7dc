package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.settings.SshSettingType;

/**
 * Connection settings used to reach cluster nodes.
 */
public interface SshConfig {

/**
 * Get ssh key for nodes
 */
String getSshKey();

/**
 * Get ssh user for nodes
 */
String getSshUser();

/**
 * Get ssh port for nodes
 */
int getSshPort();

/**
 * Get if ssh keys shall be auto configured for nodes
 */
boolean isAutoConfigureSsh();

/**
 * Get ssh config setting type for nodes
 */
SshSettingType getSshSettingType();
}
