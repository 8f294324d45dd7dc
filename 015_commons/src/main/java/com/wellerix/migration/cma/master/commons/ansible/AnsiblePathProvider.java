/*
 * Gathers the path-provider interfaces into one type and adds the no-argument collections path;
 * their shared defaults come from AnsibleDataDirPathProvider once.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import java.nio.file.Path;

/**
 * overall interface combining the Ansible path providers
 */
public interface AnsiblePathProvider extends AnsibleDataDirPathProvider, AnsibleExtraVarsPathProvider,
    AnsibleInventoryFilePathProvider, AnsibleLogDirPathProvider, AnsibleGroupVarsPathProvider,
    AnsiblePluginScriptPathProvider {

  Path getCollectionsPath();
}
