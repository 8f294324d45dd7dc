/*
 * Serves every VarService call through a delegate resolved on each call. The delegate is the
 * plugin's VarService when the plugin service lookup succeeds. Failing that, it is a
 * SourceVarService built for the source cluster type when the source context has one, and a
 * DefaultVarService otherwise. If resolving the source cluster type throws
 * ClusterTypeIdNotFoundException, the default service is used instead. As the @Primary bean, this
 * proxy is what unqualified VarService injections get. Delegates are not cached, so each method
 * call may construct a new fallback service.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.DefaultVarService;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterTypeIdNotFoundException;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.ContextHelper;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.SourceVarService;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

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
    private static final Logger LOGGER = LoggerFactory.getLogger(VarServiceProxy.class);
    /**
     * Scan settings and the credential provider are held only so they can be passed to a
     * SourceVarService fallback.
     */
    private final ScanProperties scanProperties;
    private final CredentialProvider credentialProvider;
    /**
     * Spring fills this field after the constructor runs. It is therefore read only inside
     * getVarService at call time, never during construction.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    public VarServiceProxy(Context context, PluginServiceSelector pluginServiceSelector, ScanProperties scanProperties, CredentialProvider credentialProvider) {
        super(VarService.class, context, pluginServiceSelector, null);
        this.scanProperties = scanProperties;
        this.credentialProvider = credentialProvider;
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
        // Each overload here forwards its arguments untouched. The delegate is resolved freshly
        // per call, so behaviour can change if the plugin or the source context changes between
        // calls.
        return this.getVarService().getBuiltInVarDescriptors(generatorData);
    }

    /**
     * There are two fallback levels. The first catch handles a missing plugin id or service. The
     * inner catch handles a missing source cluster type while the source service is being built.
     * Any other exception reaches the caller.
     */
    private VarService getVarService() {
        try {
            return this.getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            try {
                // Example: with no plugin and a non-null source cluster type, a SourceVarService
                // is built from that type id, the scan properties, the cma.home directory and the
                // credential provider. A null type yields DefaultVarService.
                return this.context.getSourceContext().getClusterTypeId() != null ? new SourceVarService(ContextHelper.getSourceClusterTypeId(this.context), this.scanProperties, this.cmaRootDir, this.credentialProvider) : new DefaultVarService();
            } catch (ClusterTypeIdNotFoundException ex) {
                // The exception is passed as the final argument so SLF4J logs its stack trace at
                // debug level alongside the message.
                LOGGER.debug("Using the default implementation of {}", VarService.class, ex);
                return new DefaultVarService();
            }
        }
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, KerberosConfigProvider kerberosConfigProvider) {
        return this.getVarService().getBuiltInVarDescriptors(sourceCluster, targetCluster, transition, substitutor, kerberosConfigProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        return this.getVarService().getBuiltInVarDescriptors(sourceCluster, targetCluster, transition, substitutor, clusterServices, kerberosConfigProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        return this.getVarService().getSourceBuiltInVarDescriptors(cluster, substitutor, clusterServices, kerberosConfigProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor) {
        return this.getVarService().getTargetBuiltInVarDescriptors(cluster, substitutor);
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        return this.getVarService().getTransitionBuiltInVarDescriptors(transition, substitutor);
    }

    /**
     * Which descriptors count as enabled for the given cluster services depends entirely on the
     * delegate resolved for this call.
     */
    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        return this.getVarService().isEnabledVarDescriptor(varDescriptor, clusterServices);
    }
}
