/*
 * Shared base for storage scanners that run Hadoop client calls as a cluster's migration user.
 * createHadoopConfig gathers, per managed cluster, the client configuration folder, the Kerberos
 * files and the user name into a HadoopAuthConfig. loginAndDoAs then loads or reuses the matching
 * Hadoop Configuration, installs it for UserGroupInformation and runs the caller's action as the
 * logged-in user. Loaded configurations are cached in a concurrent map keyed by HadoopAuthConfig
 * and evicted once their last authentication is older than SESSION_TIMEOUT.
 */
package com.wellerix.migration.cma.master.core.scanner;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;

public abstract class BaseStorageScanner {
  private final ApplicationProperties applicationProperties;
  protected final ClusterProvider clusterProvider;
  private final KerberosConfigProvider kerberosConfigProvider;
  protected final HadoopUtils hadoopUtils;
  /**
   * Cache of loaded configurations. Because HadoopAuthConfig equality ignores lastAuthTime, a
   * freshly built config for the same cluster and user finds the existing entry.
   */
  protected Map<HadoopAuthConfig, Configuration> hadoopConfigurations = new ConcurrentHashMap<>();
  public static final int SESSION_TIMEOUT = 60 * 60 * 1000; // 60 minutes

  protected BaseStorageScanner(ApplicationProperties applicationProperties, ClusterProvider clusterProvider, KerberosConfigProvider kerberosConfigProvider) {
    this.applicationProperties = applicationProperties;
    this.clusterProvider = clusterProvider;
    this.kerberosConfigProvider = kerberosConfigProvider;
    this.hadoopUtils = new HadoopUtils(kerberosConfigProvider);
  }

  /**
   * @param managedClusterId
   * @return hadoop platform authentication configs
   */
  public HadoopAuthConfig createHadoopConfig(ManagedClusterPK managedClusterId) {
    Cluster cluster = clusterProvider.getCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());
    String clusterVersion = cluster.getCurrentVersion();
    // Resolves path variables for this cluster against the application home. This turns the
    // configured data path, joined with the client-conf folder name, into a concrete folder.
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), managedClusterId);
    String serviceClientConfFolderFullPath = pathVariableSubstitutor.replace(
            Path.of(applicationProperties.getCluster().getData().getPath(),applicationProperties.getCluster().getData().getServiceClientConfFolderName()));

    String scanWithUserName = kerberosConfigProvider.getMigrationUserName(managedClusterId);
    // A blank migration user stops the config from being built. The message is formatted in two
    // passes. The first fills in the service name, the principal-or-process-user phrase and a
    // question that still holds '%s'; the second puts the service name into that question. A null
    // kerberized flag is worded as non-kerberized.
    if (StringUtils.isBlank(scanWithUserName)) {
      String serviceName = applicationProperties.getStorageCommandExecution().getMigrateWithUserOfService().toUpperCase();
      throw new ApiException("'%s' service %s is not available on the cluster. %s You can overwrite the existing service user by setting 'CMA_MIGRATE_WITH_USER_OF_SERVICE' environment variable.".formatted(serviceName,Boolean.TRUE.equals(cluster.getKerberized()) ? "principal (on a kerberized cluster)" : "process user (on a non-kerberized cluster)",
              Boolean.TRUE.equals(cluster.getKerberized()) ? "Is Kerberos-Enabled on the '%s' service?" : "Is the '%s' service installed on the cluster?").formatted(serviceName));
    }

    return HadoopAuthConfig.builder()
            .managedClusterId(managedClusterId)
            .clusterVersion(clusterVersion)
            .hadoopConfFolder(serviceClientConfFolderFullPath)
            .isKerberized(cluster.getKerberized())
            .keytabFilePath(kerberosConfigProvider.getKeytab(managedClusterId))
            .krb5ConfPath(kerberosConfigProvider.getKerberosConfigFile(managedClusterId))
            .hadoopPrincipalName(scanWithUserName)
            .build();
  }

  public <C> List<C> loginAndDoAs(HadoopAuthConfig hadoopAuthConfig, PrivilegedExceptionAction<List<C>> action) throws IOException, InterruptedException {
    // Drops entries whose key was last authenticated more than 3,600,000 ms ago. A key stamped at
    // t is kept at t + 3,600,000 and removed at t + 3,600,001, so the next step reloads its
    // configuration.
    hadoopConfigurations.keySet().removeIf(key -> System.currentTimeMillis() - key.getLastAuthTime() > SESSION_TIMEOUT);

    if (!hadoopConfigurations.containsKey(hadoopAuthConfig)) {
      hadoopConfigurations.put(hadoopAuthConfig, hadoopUtils.getHadoopConfiguration(hadoopAuthConfig));
    }

    // UserGroupInformation keeps its configuration in static state. It is therefore set on every
    // call before logging in, so login uses this cluster's configuration rather than whichever one
    // was installed last.
    UserGroupInformation.setConfiguration(hadoopConfigurations.get(hadoopAuthConfig));

    // Each call logs in again (from the keytab on kerberized clusters) and runs the action as that
    // user.
    return hadoopUtils.login(hadoopAuthConfig).doAs(action);
  }
}
