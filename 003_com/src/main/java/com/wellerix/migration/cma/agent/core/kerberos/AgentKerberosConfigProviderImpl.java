/*
 * Supplies Kerberos settings for the agent by placing agent-local configuration in front of the
 * inherited provider. Every override reads AgentKerberosProperties first. The enabled flag is ORed
 * with the inherited answer. A configured principal or keytab replaces the inherited value, and
 * the superclass is asked only when that local value is null. The ClusterProvider is injected
 * lazily and passed unchanged to the superclass constructor.
 */
package com.wellerix.migration.cma.agent.core.kerberos;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProviderImpl;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;

import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Component
public class AgentKerberosConfigProviderImpl extends KerberosConfigProviderImpl implements KerberosConfigProvider {

    /**
     * Bound from the cma.agent.kerberos.* settings; when its values are set, they take precedence
     * over the cluster-derived values for every method below.
     */
    private final AgentKerberosProperties agentKerberosProperties;

    public AgentKerberosConfigProviderImpl(AgentKerberosProperties agentKerberosProperties,
                                           ApplicationProperties applicationProperties,
                                           @Lazy ClusterProvider clusterProvider,
                                           Context context) {
        super(applicationProperties, clusterProvider, context);

        this.agentKerberosProperties = agentKerberosProperties;
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isKerberosEnabled() {
        // Short-circuits: if the agent flag is true, the inherited lookup is never made; if it is
        // false, the inherited answer decides.
        return agentKerberosProperties.enabled() || super.isKerberosEnabled();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isKerberosEnabled(ManagedClusterPK managedClusterId) {
        // Same precedence per cluster: a true agent flag enables Kerberos for any managed cluster
        // id, whatever the inherited check would say.
        return agentKerberosProperties.enabled() || super.isKerberosEnabled(managedClusterId);
    }

    @Override
    @Transactional(readOnly = true)
    public String getPrincipal(String hostname, String clusterServiceType) {
        return getPrincipal(() -> super.getPrincipal(hostname, clusterServiceType));
    }

    private String getPrincipal(Supplier<String> defaultPrincipal) {
        return Optional.ofNullable(agentKerberosProperties.principal())
                .map(principal -> principal.replace("_HOST", HostUtils.getHostname()))
                .orElseGet(defaultPrincipal);
    }

    @Override
    @Transactional(readOnly = true)
    public String getPrincipal(ManagedClusterPK managedClusterId, String hostname, String clusterServiceType) {
        return getPrincipal(() -> super.getPrincipal(managedClusterId, hostname, clusterServiceType));
    }

    @Override
    @Transactional(readOnly = true)
    public String getKeytab() {
        // A configured keytab is returned unchanged; the inherited keytab is fetched only when it
        // is null.
        return Optional.ofNullable(agentKerberosProperties.keytab())
                .orElseGet(() -> super.getKeytab());
    }

    @Override
    public String getKeytab(ManagedClusterPK managedClusterId) {
        // The single agent keytab applies to every managed cluster id, so the id only matters when
        // no local keytab is configured.
        return Optional.ofNullable(agentKerberosProperties.keytab())
                .orElseGet(() -> super.getKeytab(managedClusterId));
    }

}
