/*
 * Keeps per-cluster pools of Hive JDBC connections in a concurrent map of blocking queues.
 * getConnection reuses a pooled connection that is still open, or otherwise builds a new one, with
 * Kerberos settings when the cluster has Kerberos enabled. Callers hand connections back through
 * releaseConnection, which pools only open ones. cleanConnections closes and drops every pooled
 * connection and also runs when the bean is destroyed.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.scanner.hive.domain.KerberosConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PreDestroy;

import lombok.AllArgsConstructor;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class HiveDbConnectionManager {

    private final ClusterProvider clusterProvider;
    private final ApplicationProperties applicationProperties;
    private final KerberosConfigProvider kerberosConfigProvider;

    /**
     * Queues are created lazily per cluster key and have no capacity limit, so every open
     * connection that is released is kept.
     */
    private final Map<ManagedClusterPK, BlockingQueue<Connection>> pools =
            new ConcurrentHashMap<>();

    @Transactional
    public Connection getConnection(ManagedClusterPK pk) {
        BlockingQueue<Connection> q =
                pools.computeIfAbsent(pk, k -> new LinkedBlockingQueue<>());
        // poll does not block and returns null when the pool is empty. A pooled connection that is
        // closed, or whose isClosed check throws, is dropped and replaced with a new one.
        Connection conn = q.poll();
        try {
            if (conn == null || conn.isClosed()) {
                conn = newConnection(pk);
            }
        } catch (SQLException e) {
            conn = newConnection(pk);
        }
        return conn;
    }

    /**
     * Null connections are ignored, and closed connections, or ones whose isClosed check throws,
     * are not pooled.
     */
    public void releaseConnection(ManagedClusterPK pk, Connection conn) {
        if (conn == null)
            return;
        try {
            if (!conn.isClosed()) {
                pools.computeIfAbsent(pk, k -> new LinkedBlockingQueue<>()).offer(conn);
            }
        } catch (SQLException ignored) {
        }
    }

    public void cleanConnections() {
        // Each queue is drained and every connection closed before the map is cleared, so later
        // calls start with new, empty pools.
        pools.values().forEach(q -> {
            Connection c;
            while ((c = q.poll()) != null) {
                closeQuietly(c);
            }
        });
        pools.clear();
    }

    /**
     * Looks up the cluster, builds a path substitutor rooted at the application home, and, when
     * Kerberos is enabled for the cluster, resolves the HIVE service principal for the Hive host
     * along with the keytab and krb5 config file.
     */
    private Connection newConnection(ManagedClusterPK pk) {
        Cluster cluster = clusterProvider.getCluster(pk.getServerId(), pk.getClusterId());
        StringSubstitutor sub = createStringSubstitutor(pk);
        final KerberosConfig kerberosConfig;

        if (kerberosConfigProvider.isKerberosEnabled(pk)) {
            ClusterClientService clusterClientService = DefaultClusterClientServiceProxy.create(cluster.getClusterTypeId());
            String principal = kerberosConfigProvider
                    .getPrincipal(HiveScannerUtils.getHiveHostName(clusterClientService, cluster), "HIVE");
            kerberosConfig = KerberosConfig.builder()
                    .enabled(true)
                    .keytab(kerberosConfigProvider.getKeytab(pk))
                    .kerberosConfigFile(kerberosConfigProvider.getKerberosConfigFile(pk))
                    .principal(principal)
                    .build();
        } else {
            kerberosConfig = KerberosConfig.builder().enabled(false).build();
        }

        HiveJdbcConnection.HiveJdbcConnectionConfiguration cfg =
                new HiveJdbcConnection.HiveJdbcConnectionConfiguration(
                        cluster, applicationProperties, sub, kerberosConfig);
        return createCMAJDBCConnection(cfg).establishJDBCConnection();
    }

    private void closeQuietly(Connection c) {
        try {
            c.close();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Package-private factory, so a subclass in this package can supply its own connection
     * builder.
     */
    HiveJdbcConnection createCMAJDBCConnection(HiveJdbcConnection.HiveJdbcConnectionConfiguration cfg) {
        return new HiveJdbcConnection(cfg);
    }

    /**
     * Resolves path variables for this cluster relative to the application home directory.
     */
    StringSubstitutor createStringSubstitutor(ManagedClusterPK sourcePK) {
        return PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), sourcePK);
    }

    /**
     * Runs on container shutdown and closes all pooled connections.
     */
    @PreDestroy
    public void destroy() {
        cleanConnections();
    }
}
