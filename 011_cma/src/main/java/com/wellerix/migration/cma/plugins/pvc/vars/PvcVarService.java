/*
 * Variable service for the plugin that contributes no built-in variables of any kind. Its only
 * real logic is filtering descriptors by the services present on the cluster.
 */
package com.wellerix.migration.cma.plugins.pvc.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;

@Service
public class PvcVarService extends BasePluginService implements VarService, PluginService {
    public PvcVarService(PluginDetailsProvider pluginDetailsProvider) {
        super(pluginDetailsProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                               TargetCluster targetCluster,
                                                               Transition transition, StringSubstitutor substitutor, Set<String> clusterServices) {
        // Collections.emptyList is immutable, so a caller that tries to add to the result gets
        // UnsupportedOperationException; the same holds for the three methods below.
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                                     StringSubstitutor substitutor, Set<String> clusterServices) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(TargetCluster targetCluster,
                                                                     StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // A descriptor without a service name is always enabled. Otherwise it is enabled only when
        // its upper-cased service name is present in clusterServices, so that set is matched
        // against upper-case names.
        return varDescriptor.getServiceName() == null ||
                clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
    }
}
