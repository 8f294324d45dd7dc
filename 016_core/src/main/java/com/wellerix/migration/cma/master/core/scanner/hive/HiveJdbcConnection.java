/*
 * Opens one JDBC connection to Hive for a cluster. It picks a ZooKeeper-based or a direct URL
 * assembler, depending on whether the cluster's HIVE_ON_TEZ::zookeeper_service value is present
 * and not "none". That assembler is wrapped in TLS, Kerberos and HTTP transport decorators, and a
 * keytab login is done when the cluster is flagged kerberized. The assembled URL is then handed to
 * DriverManager, and failures at each stage surface as HiveScannerException.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.core.scanner.hive.domain.KerberosConfig;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.commons.text.StringSubstitutor;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;

@AllArgsConstructor
public class HiveJdbcConnection {

    /**
     * Lombok's NonNull makes the generated constructor throw NullPointerException when given a
     * null configuration.
     */
    @NonNull
    private HiveJdbcConnectionConfiguration hiveJdbcConnectionConfiguration;

    HiveURLAssembler.HiveURLAssemblerConfiguration createHiveURLAssemblerConfiguration(ClusterClientService clusterClientService) {
        return new HiveURLAssembler.HiveURLAssemblerConfiguration(
                clusterClientService,
                hiveJdbcConnectionConfiguration
        );
    }

    HiveURLAssembler createSimpleHiveURLAssembler(HiveURLAssembler.HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration) {
        return new SimpleHiveURLAssembler(hiveURLAssemblerConfiguration);
    }

    /**
     * Wraps in a fixed order: TLS innermost, then Kerberos, with HTTP transport outermost. The
     * same chain is applied to both the ZooKeeper and the direct assembler.
     */
    HiveURLAssembler decorateSimpleHiveURLAssembler(HiveURLAssembler.HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration,
                                                    HiveURLAssembler hiveURLAssembler) {

        hiveURLAssembler = new TLSDecorator(
                hiveURLAssemblerConfiguration,
                hiveURLAssembler
        );
        hiveURLAssembler = new KerberosDecorator(
                hiveURLAssemblerConfiguration,
                hiveURLAssembler
        );
        hiveURLAssembler = new HttpTransportDecorator(
                hiveURLAssemblerConfiguration,
                hiveURLAssembler
        );
        return hiveURLAssembler;
    }

    /**
     * The ZooKeeper assembler gets its own ZookeeperDecorator before the common decorators are
     * added on top.
     */
    HiveURLAssembler createZookeeperHiveURLAssembler(HiveURLAssembler.HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration) {

        return new ZookeeperDecorator(
                hiveURLAssemblerConfiguration,
                new ZookeeperHiveURLAssembler(
                        hiveURLAssemblerConfiguration
                )
        );
    }


    Connection establishJDBCConnection() {
        Cluster cluster = hiveJdbcConnectionConfiguration.cluster();
        ClusterClientService clusterClientService = DefaultClusterClientServiceProxy.create(cluster.getClusterTypeId());

        HiveURLAssembler.HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration =
                createHiveURLAssemblerConfiguration(clusterClientService);

        HiveURLAssembler hiveURLAssembler;
        if (isZookeeperBased(
                cluster,
                hiveURLAssemblerConfiguration.clusterClientService())) {
            hiveURLAssembler = createZookeeperHiveURLAssembler(hiveURLAssemblerConfiguration);
        } else {
            hiveURLAssembler = createSimpleHiveURLAssembler(hiveURLAssemblerConfiguration);
        }

        hiveURLAssembler =
                decorateSimpleHiveURLAssembler(
                        hiveURLAssemblerConfiguration,
                        hiveURLAssembler
                );
        // The login is decided by the cluster's kerberized flag, where null counts as false, not
        // by the enabled field of kerberosConfig.
        if (Boolean.TRUE.equals(cluster.getKerberized())) {
            kerberosLogin(hiveJdbcConnectionConfiguration.kerberosConfig());
        }


        // Declared outside the try so the error message can include it; it is still empty if the
        // failure happens before the URL is built.
        String hiveUrl = "";

        try {
            // buildAssembler is called on the outermost decorator, so every wrapper in the chain
            // contributes to the final URL.
            hiveUrl = hiveURLAssembler.buildAssembler().buildHiveUrl();
            return DriverManager.getConnection(hiveUrl);
        } catch (SQLException e) {
            throw new HiveScannerException("Connection to Hive using URL %s failed.".formatted(hiveUrl), e);
        }
    }

    /**
     * A missing value becomes "none". Any other value, of any type, counts as ZooKeeper-based, and
     * any exception from the lookup is wrapped.
     */
    private boolean isZookeeperBased(Cluster cluster, ClusterClientService clusterClientService) {
        try {
            Object zookeeperBased = Optional.ofNullable(clusterClientService
                            .getConfigValue(
                                    cluster.getServer(),
                                    cluster.getClusterId(),
                                    "HIVE_ON_TEZ::zookeeper_service")
                    )
                    .orElse("none");
            return !Objects.equals(zookeeperBased, "none");
        } catch (Exception e) {
            throw new HiveScannerException("Could not determine if Hive is configured with Zookeeper.", e);
        }
    }

    private void kerberosLogin(KerberosConfig kerberosConfig) {
        String krb5ConfPath = kerberosConfig.kerberosConfigFile();
        String kerberosPrincipal = kerberosConfig.principal();
        String keytabPath = kerberosConfig.keytab();

        kerberosLogin(krb5ConfPath, keytabPath, kerberosPrincipal);
    }

    /**
     * The system property and UserGroupInformation.setConfiguration are both process-wide and are
     * set before the login, so the keytab login uses Kerberos and this krb5 file. The login then
     * replaces the process login user, which affects other Hadoop calls in the same JVM.
     */
    private void kerberosLogin(String krb5ConfPath, String keytabPath, String kerberosPrincipal) {

        Configuration conf = createConfiguration();
        conf.set("hadoop.security.authentication", "kerberos");
        System.setProperty("java.security.krb5.conf", krb5ConfPath);

        UserGroupInformation.setConfiguration(conf);
        try {
            UserGroupInformation.loginUserFromKeytab(
                    kerberosPrincipal,
                    keytabPath
            );
        } catch (IOException ioException) {
            String errorMessage = "Could not log into Kerberos with the provided credentials. Principal: %s Keytab path: %s".formatted(kerberosPrincipal, keytabPath);
            throw new HiveScannerException(errorMessage, ioException);
        }
    }

    private static Configuration createConfiguration() {
        return new Configuration();
    }

    /**
     * Carries the cluster, properties, path substitutor and Kerberos settings needed to build a
     * connection; it is also passed into the URL assembler configuration.
     */
    record HiveJdbcConnectionConfiguration(
            Cluster cluster,
            ApplicationProperties applicationProperties,
            StringSubstitutor stringSubstitutor,
            KerberosConfig kerberosConfig
    ) {
    }

}
