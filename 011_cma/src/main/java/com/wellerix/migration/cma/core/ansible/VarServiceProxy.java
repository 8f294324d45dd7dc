/*
 * Picks the VarService that lists built-in Ansible variables for the current context and forwards
 * every call to it. Each public method first calls getVarService, which prefers a plugin-provided
 * service. Otherwise it builds one from the context: a SourceVarService when a source type id is
 * set, a TargetVarService when only a target type id is set, else a DefaultVarService. The scan
 * properties, credential provider and root directory held here are used only to construct those
 * fallbacks. As the @Primary bean, it is what Spring injects for VarService.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.DefaultVarService;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.ContextHelper;
import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.sources.SourceTypeIdNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceVarService;
import com.wellerix.migration.cma.commons.targets.TargetTypeIdNotFoundException;
import com.wellerix.migration.cma.commons.targets.TargetVarService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class VarServiceProxy extends PluginServiceProxy<VarService> implements VarService {

    /**
     * Used only to log, at debug level, the switch to the default service when a type id cannot be
     * resolved.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(VarServiceProxy.class);
    private final ScanProperties scanProperties;
    private final CredentialProvider credentialProvider;

    /**
     * Filled by field injection after the constructor has run, so it is set by the time
     * getVarService uses it but not inside the constructor; it goes to both the source and target
     * fallback services.
     */
    @Value("${AM2CM_ROOT}")
    private String cmaRootDir;

    public VarServiceProxy(Context context, PluginServiceSelector pluginServiceSelector,
                           ScanProperties scanProperties, InstanceServiceSelector instanceServiceSelector,
                           CredentialProvider credentialProvider) {
        super(VarService.class, context, pluginServiceSelector, instanceServiceSelector);
        this.scanProperties = scanProperties;
        this.credentialProvider = credentialProvider;
    }


    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
        VarService varService = getVarService();
        return varService.getBuiltInVarDescriptors(generatorData);
    }

    /**
     * Nothing is cached in this class: the context is read on every call, and the fallback branch
     * builds a new service object each time.
     */
    private VarService getVarService() {
        VarService varService;
        try {
            varService = getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            try {
                // The checks run in order, so a context with both a source and a target type id
                // gets a SourceVarService, and the target branch is reached only when no source
                // type id is set.
                if (context.getSourceContext().getSourceTypeId() != null) {
                    varService = new SourceVarService(ContextHelper.getSourceTypeId(context),
                                                      scanProperties, cmaRootDir, credentialProvider);
                } else if (context.getTargetContext().getTargetTypeId() != null) {
                    varService = new TargetVarService(ContextHelper.getTargetTypeId(context), cmaRootDir);
                } else {
                    varService = new DefaultVarService();
                }
            } catch (SourceTypeIdNotFoundException | TargetTypeIdNotFoundException ex) {
                // The exception comes after the argument that fills the single placeholder, so
                // SLF4J logs it as a throwable with its stack trace.
                LOGGER.debug("Using the default implementation of {}", VarService.class, ex);
                varService = new DefaultVarService();
            }
        }
        return varService;
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                               TargetCluster targetCluster,
                                                               Transition transition,
                                                               StringSubstitutor substitutor) {
        VarService varService = getVarService();
        return varService.getBuiltInVarDescriptors(sourceCluster, targetCluster, transition, substitutor);
    }

    /**
     * Same as the four-argument overload, with clusterServices passed through unchanged to the
     * resolved service.
     */
    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                               TargetCluster targetCluster,
                                                               Transition transition,
                                                               StringSubstitutor substitutor,
                                                               Set<String> clusterServices) {
        VarService varService = getVarService();
        return varService.getBuiltInVarDescriptors(sourceCluster, targetCluster, transition, substitutor, clusterServices);
    }

    /**
     * The source, target and transition variants each forward to the same-named method of the
     * resolved service, so they share the same fallback rules.
     */
    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                                     StringSubstitutor substitutor,
                                                                     Set<String> clusterServices) {
        VarService varService = getVarService();
        return varService.getSourceBuiltInVarDescriptors(sourceCluster, substitutor, clusterServices);
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(TargetCluster targetCluster,
                                                                     StringSubstitutor substitutor) {
        VarService varService = getVarService();
        return varService.getTargetBuiltInVarDescriptors(targetCluster, substitutor);
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition,
                                                                         StringSubstitutor substitutor) {
        VarService varService = getVarService();
        return varService.getTransitionBuiltInVarDescriptors(transition, substitutor);
    }

    /**
     * Hands the enabled check for one descriptor, against the cluster's service names, to
     * whichever service getVarService resolves.
     */
    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        VarService varService = getVarService();
        return varService.isEnabledVarDescriptor(varDescriptor, clusterServices);
    }
}
