/*
 * Supplies the built-in variables for a source cluster as a list of named descriptors. Tool paths
 * come from ScanProperties, with path variables expanded by a substitutor built from the root
 * directory given at construction. The Hive metastore URI, Oozie URL and Spark history server
 * settings are fetched through the CmClient, using a basic-auth server built from the cluster's
 * source server. The metastore database password goes through the CredentialProvider when the
 * stored value is recognized as a credential value. Spark lookups are skipped, yielding null, when
 * the cluster lacks the matching service type.
 */
package com.wellerix.migration.cma.commons.sources.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.SourceBuiltInVarService;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDHSourceVarService implements SourceBuiltInVarService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CDHSourceVarService.class);

    /**
     * Used for every remote lookup; the shorter constructor fills it with a DefaultCmClient.
     */
    private final CmClient cmClient;
    private final CredentialProvider credentialProvider;
    private final ScanProperties scanProperties;
    /**
     * Used to build the path substitutor anew on each descriptor request.
     */
    private final String cmaRootDir;


    /**
     * Creates its own DefaultCmClient; use the other constructor to pass in a different CmClient.
     */
    public CDHSourceVarService(CredentialProvider credentialProvider, ScanProperties scanProperties, String cmaRootDir) {
        this(new DefaultCmClient(), credentialProvider, scanProperties, cmaRootDir);
    }

    public CDHSourceVarService(CmClient cmClient, CredentialProvider credentialProvider, ScanProperties scanProperties, String cmaRootDir) {
        this.cmClient = cmClient;
        this.credentialProvider = credentialProvider;
        this.scanProperties = scanProperties;
        this.cmaRootDir = cmaRootDir;
    }

    /**
     * Builds the same seventeen descriptors on every call. Fifteen of them take a lambda, so the
     * ScanProperties read, CM request or credential lookup inside it runs only when that supplier
     * is invoked.
     */
    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                                 StringSubstitutor stringSubstitutor, Set<String> components) {
        BuiltInVarDescriptorFactory factory = new BuiltInVarDescriptorFactory();
        // Shared by the five tool-path lambdas; each configured path has its variables replaced
        // through it before it is returned.
        final StringSubstitutor strSub = PathUtils.getPathVariableSubstitutor(cmaRootDir);

        // Only the five tool paths pass through strSub; cluster_scan_dir is used as configured.
        // The two client-opts entries pass a fixed string rather than a supplier, so they carry
        // the same heap and GC flags every time.
        return List.of(
                factory.create("cluster_scan_dir", () -> scanProperties.getClusterScanner().getPath()),
                factory.create("hive_metastore_uri", () -> getHiveMetastoreUri(sourceCluster)),
                factory.create("oozie_url", () -> getOozieURL(sourceCluster)),
                factory.create("oozie_exporter_tool_path", () -> strSub.replace(scanProperties.getOozieMigration().getOozieExporterToolPath())),
                factory.create("hive3parser_jar_dir", () -> strSub.replace(scanProperties.getHiveParser().getHive3parserToolPath())),
                factory.create("hbase_scanner_tool_path", () -> strSub.replace(scanProperties.getHBaseScanner().getHbaseScannerToolPath())),
                factory.create("cdh_discovery_tool_path", () -> strSub.replace(scanProperties.getDiscoveryTool().getCdhDiscoveryToolPath())),
                factory.create("spark_exporter_tool_path", () -> strSub.replace(scanProperties.getSparkMigration().getSparkExporterToolPath())),
                factory.create("spark2_history_url", () -> getSpark2HistoryURL(sourceCluster)),
                factory.create("spark3_history_url", () -> getSpark3HistoryURL(sourceCluster)),
                factory.create("spark2_history_max_age", () -> getSpark2HistoryMaxAge(sourceCluster)),
                factory.create("spark3_history_max_age", () -> getSpark3HistoryMaxAge(sourceCluster)),
                factory.create("spark2_history_spnego_enabled", () -> getSpark2HistorySpnegoEnabled(sourceCluster)),
                factory.create("spark3_history_spnego_enabled", () -> getSpark3HistorySpnegoEnabled(sourceCluster)),
                factory.create("hive_metastore_database_password", () -> getHiveMetastoreDatabasePassword(sourceCluster)),
                factory.create("hdfs_hadoop_client_opts", "-Xmx4g -Xms4g -XX:+UseG1GC"),
                factory.create("hive_hadoop_client_opts", "-Xmx4g -Xms4g -XX:+UseG1GC"));
    }

    /**
     * Returns the stored password as-is unless the provider marks it as a credential value. In
     * that case the real secret is looked up, and a missing credential gives an empty string
     * rather than null.
     */
    private String getHiveMetastoreDatabasePassword(SourceCluster sourceCluster) {
        if (credentialProvider.isCredentialValue(sourceCluster.getHiveMetastoreDatabasePassword())) {
            Credential credential = credentialProvider.getRealHiveMetastoreDatabasePassword(sourceCluster);
            return credential != null ? credential.getSecretKey() : "";
        }
        return sourceCluster.getHiveMetastoreDatabasePassword();
    }

    /**
     * Finds the service name of type HIVE and asks CM for its metastore URI. Unlike the Spark
     * helpers, it does not check first that the service is present. Each helper builds a fresh
     * server handle, so nothing is cached between descriptors.
     */
    private String getHiveMetastoreUri(SourceCluster sourceCluster) {
        return cmClient.getHiveMetastoreUri(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE"));
    }

    /**
     * Same pattern as the metastore lookup, for the OOZIE service.
     */
    private String getOozieURL(SourceCluster sourceCluster) {
        return cmClient.getOozieURL(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "OOZIE"));
    }

    /**
     * The Spark 2 and Spark 3 helpers differ only in the types they pass: SPARK_ON_YARN with
     * SPARK_YARN_HISTORY_SERVER, or SPARK3_ON_YARN with SPARK3_YARN_HISTORY_SERVER.
     */
    private String getSpark2HistoryURL(SourceCluster sourceCluster) {
        // Keeps CM from being queried for a Spark version the cluster does not run. For example, a
        // cluster with only SPARK3_ON_YARN gets null here and a URL from the Spark 3 helper.
        if(SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK_ON_YARN")) {
            return cmClient.getSparkHistoryURL(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK_ON_YARN"), "SPARK_YARN_HISTORY_SERVER");
        }
        return null;
    }

    private String getSpark3HistoryURL(SourceCluster sourceCluster) {
        if(SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK3_ON_YARN")) {
            return cmClient.getSparkHistoryURL(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK3_ON_YARN"), "SPARK3_YARN_HISTORY_SERVER");
        }
        return null;
    }

    /**
     * The value is passed on as the raw string from CM, with no parsing or unit conversion here.
     */
    private String getSpark2HistoryMaxAge(SourceCluster sourceCluster) {
        if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK_ON_YARN")) {
            String sparkHistoryMaxAge = cmClient.getSparkHistoryMaxAge(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK_ON_YARN"), "SPARK_YARN_HISTORY_SERVER");
            LOGGER.debug("Spark2 max age: " + sparkHistoryMaxAge);
            return sparkHistoryMaxAge;
        }
        return null;
    }

    private String getSpark3HistoryMaxAge(SourceCluster sourceCluster) {
        if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK3_ON_YARN")) {
            String sparkHistoryMaxAge = cmClient.getSparkHistoryMaxAge(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK3_ON_YARN"), "SPARK3_YARN_HISTORY_SERVER");
            LOGGER.debug("Spark3 max age: " + sparkHistoryMaxAge);
            return sparkHistoryMaxAge;
        }
        return null;
    }

    /**
     * Boxed Boolean, so null can mean the service is absent, which is distinct from a false SPNEGO
     * setting.
     */
    private Boolean getSpark2HistorySpnegoEnabled(SourceCluster sourceCluster) {
        if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK_ON_YARN")) {
            boolean sparkHistoryEnabled = cmClient.getSparkHistorySpnegoEnabled(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK_ON_YARN"), "SPARK_YARN_HISTORY_SERVER");
            LOGGER.debug("Spark2 spnego enabled: " + sparkHistoryEnabled);
            return sparkHistoryEnabled;
        }
        return null;
    }

    private Boolean getSpark3HistorySpnegoEnabled(SourceCluster sourceCluster) {
        if (SourceServiceUtils.getClusterServiceTypes(sourceCluster).contains("SPARK3_ON_YARN")) {
            boolean sparkHistoryEnabled = cmClient.getSparkHistorySpnegoEnabled(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()), sourceCluster.getClusterId(), SourceServiceUtils.findServiceNameByType(sourceCluster, "SPARK3_ON_YARN"), "SPARK3_YARN_HISTORY_SERVER");
            LOGGER.debug("Spark3 spnego enabled: " + sparkHistoryEnabled);
            return sparkHistoryEnabled;
        }
        return null;
    }
}
