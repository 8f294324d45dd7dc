/*
 * Combines all the Ansible path providers into one type and adds an accessor for the collections
 * path.
 */
package com.wellerix.migration.cma.commons.ansible;

import java.nio.file.Path;

/**
 * Common interface for all Ansible path providers.
 */
public interface AnsiblePathProvider extends AnsibleDataDirPathProvider, AnsibleExtraVarsPathProvider,
        AnsibleInventoryFilePathProvider, AnsibleLogDirPathProvider, AnsibleGroupVarsPathProvider,
        AnsiblePluginScriptPathProvider {

    /**
     * No default is given here, so each implementer decides which properties and substitutor it
     * resolves with.
     */
    Path getCollectionsPath();

}
