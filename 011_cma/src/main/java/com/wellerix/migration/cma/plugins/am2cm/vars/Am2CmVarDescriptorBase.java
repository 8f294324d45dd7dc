/*
 * Abstract base for variable descriptors that need the Ambari client and transition user settings.
 * It only stores both collaborators, which the subclass constructor hands in, as protected final
 * fields for subclasses to query.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

public abstract class Am2CmVarDescriptorBase implements VarDescriptor {

    protected final Am2CmAmbariClient am2CmAmbariClient;
    protected final TransitionUserSettingProvider transitionUserSettingProvider;

    protected Am2CmVarDescriptorBase(Am2CmAmbariClient am2CmAmbariClient,
                                     TransitionUserSettingProvider transitionUserSettingProvider) {
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
    }

}
