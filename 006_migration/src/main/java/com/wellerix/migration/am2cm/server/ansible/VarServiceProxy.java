/*
 * Routes every VarService call to whichever implementation the plugin mechanism provides, and
 * falls back to the built-in DefaultVarService when the lookup throws
 * PluginServiceNotFoundException. All four public methods go through getVarService, so the choice
 * between plugin and default is made again on every call rather than once at startup. Arguments
 * and results pass through unchanged.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.DefaultVarService;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * When more than one VarService bean exists, Spring injects this one wherever a VarService is
 * requested without a qualifier, so callers get the plugin lookup and its fallback instead of a
 * fixed implementation.
 */
@Primary
@Component
public class VarServiceProxy extends PluginServiceProxy<VarService> implements VarService {

    private static final Logger LOGGER = LoggerFactory.getLogger(VarServiceProxy.class);



    public VarServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(VarService.class, context, pluginServiceSelector);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
        return getVarService().getBuiltInVarDescriptors(generatorData);
    }

    /**
     * Nothing is cached here: each call repeats the plugin lookup, and a missing plugin yields a
     * fresh DefaultVarService with only a debug log line, so it is not treated as an error. Any
     * other exception from the lookup reaches the caller.
     */
    private VarService getVarService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            LOGGER.debug("Using the default implementation of {}", VarService.class);
            return new DefaultVarService();
        }
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor defaultSubstitutor) {
        return getVarService().getBuiltInVarDescriptors(sourceCluster, targetCluster, defaultSubstitutor);
    }

    /**
     * Differs from the overload above only in the extra selectedClusterServices set.
     */
    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor defaultSubstitutor, Set<String> selectedClusterServices) {
        return getVarService().getBuiltInVarDescriptors(sourceCluster, targetCluster, defaultSubstitutor, selectedClusterServices);
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> selectedClusterServices) {
        return getVarService().isEnabledVarDescriptor(varDescriptor, selectedClusterServices);
    }
}
