/*
 * Declares the lookups made against an Ambari server that manages a source cluster. These cover
 * cluster and host names, stack and repository versions, installed services, configuration values
 * and the hosts of specific components. Almost every method takes the SourceServer plus a cluster
 * name, so callers normally fetch names with getSourceClusterNames first and pass one back. The
 * constants name the service, config-type and property keys that implementations share. The JDBC
 * pattern pulls a database host out of connection URLs such as the Hive and Oozie JDBC properties
 * named below.
 */
package com.wellerix.migration.cma.commons.clients.ambari;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentInfoResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentsResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.ClusterStackVersion;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.RepositoryVersionsResponse;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import jakarta.ws.rs.client.Client;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public interface AmbariClient {

    Pattern HOST_FROM_JDBC_URL_PATTERN = Pattern.compile("^jdbc[:\\w]+[/@]+([^:/@]+)([:/]+|$)");
    String CLUSTERS = "clusters";
    String SERVICES = "services";
    String CONFIGURATIONS = "configurations";
    String STACK_VERSIONS = "stack_versions";
    String COMPONENTS = "components";
    String HOSTS = "hosts";
    String HOST_COMPONENTS = "host_components";
    /**
     * Service names are taken from the enum constant names, so renaming an AmbariServices constant
     * changes these strings too.
     */
    String HIVE_SERVICE = AmbariServices.HIVE.name();
    String HDFS_SERVICE = AmbariServices.HDFS.name();
    String KERBEROS_SERVICE = AmbariServices.KERBEROS.name();
    String RANGER_SERVICE = AmbariServices.RANGER.name();
    String RANGER_KMS_SERVICE = AmbariServices.RANGER_KMS.name();
    String OOZIE_SERVICE = AmbariServices.OOZIE.name();
    String ZOOKEEPER_SERVICE = AmbariServices.ZOOKEEPER.name();
    String AMBARI_INFRA_SOLR_SERVICE = AmbariServices.AMBARI_INFRA_SOLR.name();
    String AMBARI_INFRA_SERVICE = AmbariServices.AMBARI_INFRA.name();
    String OOZIE_JDBC_URL_CONFIG = "oozie.service.JPAService.jdbc.url";
    String OOZIE_SITE = "oozie-site";
    String HIVE_JDBC_URL_CONFIG = "javax.jdo.option.ConnectionURL";
    String HIVE_SITE = "hive-site";
    String HIVE_METASTORE_WAREHOUSE_DIR = "hive.metastore.warehouse.dir";
    String CORE_SITE = "core-site";
    String HDFS_SITE = "hdfs-site";
    String KERBEROS_ENV = "kerberos-env";
    String KDC_HOSTS = "kdc_hosts";
    String MASTER_KDC = "master_kdc";
    String ADMIN_PROPERTIES = "admin-properties";
    String RANGER_ENV = "ranger-env";
    String RANGER_SOLR_COLLECTION_NAME = "ranger_solr_collection_name";
    String KMS_PROPERTIES = "kms-properties";
    String IO_COMPRESSION_CODECS = "io.compression.codecs";
    String ZOO_CFG = "zoo.cfg";
    String ZK_CLIENT_PORT = "clientPort";
    String DB_HOST = "db_host";
    /**
     * NAMENODE, RANGER_ADMIN and OOZIE_SERVER are component names rather than service names;
     * HBASE_SERVICE is a literal instead of being read from the enum.
     */
    String NAMENODE = "NAMENODE";
    String DFS_NAMESERVICES = "dfs.nameservices";
    String REPOSITORY_VERSIONS = "repository_versions";
    String RANGER_ADMIN = "RANGER_ADMIN";
    String OOZIE_SERVER = "OOZIE_SERVER";
    String HBASE_SERVICE = "HBASE";
    String HBASE_SITE = "hbase-site";
    String HBASE_ROOTDIR = "hbase.rootdir";

    /**
     * Gives implementations a client bound to the given basic-auth server, with extra provider
     * classes to register; the checked exceptions are the same ones RestClient declares.
     */
    Client getAmbariRestClient(BasicAuthRestServer ambariServer,Class<?>... clientConfigs)
            throws KeyManagementException, NoSuchAlgorithmException;

    Set<String> getSourceClusterNames(SourceServer ambariServer);
    public Set<String> getSourceClusterHostNames(SourceServer ambariServer,String sourceClusterName);

    public Set<ClusterStackVersion> getClusterStackVersions(SourceServer ambariServer, String clusterName);

    /**
     * This overload returns a version string for the cluster, while the next one resolves full
     * repository details for an explicit stack name and stack version.
     */
    String getRepositoryVersion(SourceServer ambariServer, String clusterName);

    RepositoryVersionsResponse.RepositoryVersion getRepositoryVersion(SourceServer ambariServer, String clusterName, String stackName, String stackVersionName);

    Set<String> getClusterServices(SourceServer ambariServer, String clusterName);

    String getConfigValue(SourceServer ambariServer, String clusterName, String serviceName, String propertyType, String configName);

    /**
     * The default is typed Object so non-string values can be passed; how it becomes the returned
     * String is left to implementations.
     */
    String getConfigValue(SourceServer ambariServer, String clusterName, String serviceName, String propertyType, String configName, Object defaultValue);

    Map<String, String> getConfigValues(SourceServer ambariServer, String clusterName, String serviceName, String propertyType, Map<String, Object> relevantConfig);

    String getHiveJdbcUrl(SourceServer ambariServer, String clusterName);

    String getOozieJdbcUrl(SourceServer ambariServer, String clusterName);

    Set<String> getKDCHosts(SourceServer ambariServer, String clusterName);

    String getRangerSolrCollectionName(SourceServer ambariServer, String clusterName);

    String getRangerDbHost(SourceServer ambariServer, String clusterName);

    String getRangerKmsDbHost(SourceServer ambariServer, String clusterName);

    List<String> getRangerAdminHosts(SourceServer ambariServer, String clusterName);

    String getOozieDbHost(SourceServer ambariServer, String clusterName);

    String getActiveNameNodeHost(SourceServer ambariServer, String clusterName);

    ServiceComponentInfoResponse getServiceComponentInfo(SourceServer ambariServer, String clusterName, String serviceName, String componentName);

    List<String> getServiceComponentHosts(SourceServer ambariServer, String clusterName, String serviceName, String componentName);

    String getIoCompressionCodecs(SourceServer ambariServer, String clusterName);

    List<String> getZookeeperServerHosts(SourceServer ambariServer, String clusterName);

    String getZookeeperClientPort(SourceServer ambariServer, String clusterName);

    List<String> getOozieServerHosts(SourceServer ambariServer, String clusterName);

    String getAmbariInfraSolrZNode(SourceServer ambariServer, String clusterName);

    String getAmbariInfraZNode(SourceServer ambariServer, String clusterName);

    Collection<String> getAllHdfsHosts(SourceServer ambariServer, String clusterName);

    ServiceComponentsResponse getServiceComponents(SourceServer ambariServer, String clusterName, String serviceName);

    List<String> getNameNodeHosts(SourceServer ambariServer, String clusterName);

    boolean isHdfsHA(SourceServer ambariServer, String clusterName);

    String getHdfsNameserviceId(SourceServer ambariServer, String clusterName);

    String getServerRuntimeVersion(SourceServer ambariServer);

    String getClusterStatus(SourceServer ambariServer, String clusterName);

    String getClusterManagerLink(SourceServer ambariServer, String clusterName);
}
