/*
 * Abstract base for variable descriptors that work with both an AmbariClient and a
 * TargetUserSettingProvider. It stores the two in protected final fields, which subclasses use to
 * reach source-cluster configuration and target user settings.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

public abstract class Am2CmVarDescriptorBase implements VarDescriptor {
    protected final AmbariClient ambariClient;
    protected final TargetUserSettingProvider targetUserSettingProvider;

    protected Am2CmVarDescriptorBase(
            AmbariClient ambariClient, TargetUserSettingProvider targetUserSettingProvider) {
        this.ambariClient = ambariClient;
        this.targetUserSettingProvider = targetUserSettingProvider;
    }
}
