/*
 * Spring component that implements VarService by forwarding each of its four calls, arguments
 * unchanged, to the VarService obtained through getPluginService() from the base proxy, which is
 * built with the service type, the context and the plugin service selector. Being @Primary, it is
 * the bean injected where a VarService is required when other VarService beans also exist, so such
 * callers go through this proxy.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class VarServiceProxy extends PluginServiceProxy<VarService> implements VarService {

    public VarServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        // The VarService class token tells the base proxy which plugin service type to look up;
        // the context and selector are passed through as given.
        super(VarService.class, context, pluginServiceSelector);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
        return getPluginService().getBuiltInVarDescriptors(generatorData);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor substitutor) {
        return getPluginService().getBuiltInVarDescriptors(sourceCluster, targetCluster, substitutor);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor substitutor, final Set<String> clusterServices) {
        // The set of cluster service names is handed on as given; this overload differs from the
        // previous one only by that set.
        return getPluginService().getBuiltInVarDescriptors(sourceCluster, targetCluster, substitutor, clusterServices);
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, final Set<String> clusterServices) {
        return getPluginService().isEnabledVarDescriptor(varDescriptor, clusterServices);
    }
}
