/*
 * Resolves Kerberos settings for managed clusters on instances that are not agents. The
 * no-argument variants take the managed cluster from the current Context's source context, while
 * the explicit-id variants load the cluster through ClusterProvider. Keytab and krb5 paths come
 * from the configured data path and file names, with path variables filled in from the home
 * directory and cluster id. Principals are found by matching a service's principal name against
 * that cluster's keytab entries.
 */
package com.wellerix.migration.cma.master.commons.kerberos;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Component
public class KerberosConfigProviderImpl implements KerberosConfigProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(KerberosConfigProviderImpl.class);
    private final String cmaHomeDir;
    private final ApplicationProperties.DataSourceProperties clusterData;
    private final ApplicationProperties.StorageCommandExecutionProperties storageCommandExecutionProperties;

    private final ClusterProvider clusterProvider;
    private final Context context;

    /**
     * The ClusterProvider is injected as a lazy proxy and is resolved only when a method first
     * calls it; the home directory string is captured once here.
     */
    public KerberosConfigProviderImpl(ApplicationProperties applicationProperties, @Lazy ClusterProvider clusterProvider, Context context) {
        this.cmaHomeDir = applicationProperties.getHome();
        this.clusterData = applicationProperties.getCluster().getData();
        this.clusterProvider = clusterProvider;
        this.storageCommandExecutionProperties = applicationProperties.getStorageCommandExecution();
        this.context = context;
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isKerberosEnabled() {
        ManagedCluster managedCluster = getManagedCluster();

        // A cluster whose kerberized flag is null counts as not kerberized.
        return Optional
                .ofNullable(managedCluster.getCluster().getKerberized())
                .orElse(false);
    }

    /**
     * Shared by every no-argument variant: reads the managed cluster from the current source
     * context and throws ApiException if it or its Cluster is null, so callers can dereference
     * both.
     */
    protected ManagedCluster getManagedCluster() {
        ManagedCluster managedCluster = context.getSourceContext().getManagedCluster();
        validateManagedCluster(managedCluster);
        return managedCluster;
    }

    private static void validateManagedCluster(ManagedCluster managedCluster) {
        if (managedCluster == null || managedCluster.getCluster() == null) {
            throw new ApiException("ManagedCluster or Cluster is not available in the context.");
        }
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isKerberosEnabled(@NotNull ManagedClusterPK managedClusterId) {
        // The explicit-id variants bypass the context and load the cluster by server id and
        // cluster id.
        Cluster cluster = clusterProvider.getCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());

        return Optional
                .ofNullable(cluster.getKerberized())
                .orElse(false);
    }

    @Override
    @Transactional(readOnly = true)
    public String getPrincipal(String hostname, String clusterServiceType) {
        ManagedCluster managedCluster = getManagedCluster();
        return getPrincipalInternal(managedCluster.getManagedClusterId(), hostname, clusterServiceType);
    }

    @Override
    @Transactional(readOnly = true)
    public String getPrincipal(ManagedClusterPK managedClusterId, String hostname, String clusterServiceType) {
        return getPrincipalInternal(managedClusterId, hostname, clusterServiceType);
    }

    /**
     * Returns null rather than throwing when the service has no principal name or the keytab
     * lookup fails, and logs both cases. With a null hostname the host component is not checked,
     * so any keytab entry whose name starts with the service's principal name may be returned.
     */
    private String getPrincipalInternal(ManagedClusterPK managedClusterId, String hostname, String clusterServiceType) {
        Cluster cluster = clusterProvider.getCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());
        Optional<String> principalName = KerberosUtils.getPrincipalForService(clusterServiceType, cluster);

        // getPrincipalForService already drops null and empty names; isBlank also rejects names
        // made only of whitespace.
        if (principalName.isEmpty() || StringUtils.isBlank(principalName.get())) {
            LOGGER.error("Principal name for '{}' service is not defined in the cluster configuration.", clusterServiceType);
            return null;
        }

        String keytab = getKeytab(managedClusterId);
        try {
            return KerberosUtils.getPrincipalFromKeytab(keytab, principalName.get(), hostname);
        } catch (Exception e) {
            LOGGER.error("Failed to get principal from keytab '{}' for user '{}' with hostname '{}'", keytab, principalName.get(), hostname, e);
            return null;
        }
    }

    @Override
    @Transactional(readOnly = true)
    public String getKeytab() {
        ManagedCluster managedCluster = getManagedCluster();
        return getKeytab(managedCluster.getManagedClusterId());
    }

    @Override
    public String getKeytab(ManagedClusterPK managedClusterId) {
        // Joins the configured data path and keytab file name, then fills in path variables from
        // the home directory and cluster id; it only builds a string and reads no cluster data.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, managedClusterId);
        return pathVariableSubstitutor.replace(Path.of(clusterData.getPath(), clusterData.getKeytabFileName()));
    }

    @Override
    @Transactional(readOnly = true)
    public String getKerberosConfigFile() {
        ManagedCluster managedCluster = getManagedCluster();
        return getKerberosConfigFile(managedCluster.getManagedClusterId());
    }

    @Override
    public String getKerberosConfigFile(ManagedClusterPK managedClusterId) {
        // Built the same way as the keytab path, but using the krb5 config file name.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, managedClusterId);
        return pathVariableSubstitutor.replace(Path.of(clusterData.getPath(), clusterData.getKrb5ConfFileName()));
    }

    @Override
    @Transactional(readOnly = true)
    public String getMigrationUserName(ManagedClusterPK managedClusterId) {
        // Both branches use the configured service name upper-cased, so a setting of hdfs matches
        // a service of type HDFS. The kerberized branch passes no hostname, so the principal may
        // belong to any host. A null kerberized flag takes the process-user branch, and either
        // branch returns null when nothing matches.
        Cluster cluster = clusterProvider.getCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());

        return  Boolean.TRUE.equals(cluster.getKerberized())?
         // Kerberized cluster: get the storage command execution user from the keytab
        getPrincipalInternal(managedClusterId,
                null,
                this.storageCommandExecutionProperties.getMigrateWithUserOfService().toUpperCase())
        :
        // Non-kerberized cluster: get the storage command execution user from the service's process user
        KerberosUtils.getProcessUserForService(
                        this.storageCommandExecutionProperties.getMigrateWithUserOfService(), cluster)
                        .orElse(null);
    }
}
