/*
 * Defines Kerberos lookups for a managed cluster: whether it is kerberized, its principal, keytab
 * path, krb5 config path and migration user. Every query except the migration user name has two
 * forms, one without a cluster id and one that takes an explicit ManagedClusterPK.
 */
package com.wellerix.migration.cma.master.commons.kerberos;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.validation.constraints.NotNull;

public interface KerberosConfigProvider {

    boolean isKerberosEnabled();

    boolean isKerberosEnabled(@NotNull ManagedClusterPK managedClusterId);

    String getPrincipal(String hostname, @NotNull String clusterServiceType);

    String getPrincipal(@NotNull ManagedClusterPK managedClusterId, String hostname, @NotNull String clusterServiceType);

    String getKeytab();

    String getKeytab(@NotNull ManagedClusterPK managedClusterId);

    String getKerberosConfigFile();

    String getKerberosConfigFile(@NotNull ManagedClusterPK managedClusterId);

    String getMigrationUserName(@NotNull ManagedClusterPK managedClusterId);
}
