/*
 * Supplies the CDE plugin's built-in variables. Only one is produced: a transition-level flag
 * telling whether CDE data is to be migrated. Source and target clusters contribute nothing. The
 * combined method delegates to the transition method when a transition is given, and every
 * descriptor is reported as enabled regardless of cluster services.
 */
package com.wellerix.migration.cma.master.core.vars.cde;

import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.CdePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.core.vars.BuiltInVars;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;

@CdePluginService
@Service
public class CdeVarService extends BasePluginService implements VarService, PluginService {

    public CdeVarService(PluginDetailsProvider pluginDetailsProvider) {
        super(pluginDetailsProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        // Without a transition there is nothing to derive, so no descriptors are returned. The
        // clusters, substitutor, service set and Kerberos provider are not consulted on either
        // path.
        if (transition == null) {
            return Collections.emptyList();
        }

        return getTransitionBuiltInVarDescriptors(transition, substitutor);
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        // A new factory is made on each call, and the substitutor argument is not used.
        var factory = new BuiltInVarDescriptorFactory();

        return List.of(factory.create(BuiltInVars.HAS_CDE_DATA_TO_MIGRATE.varName,
                () -> transition.getAdditionalParam() != null && transition.getAdditionalParam().isCdeDataToMigrate()));
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // No filtering by cluster services takes place, so every descriptor passes.
        return true;
    }
}
