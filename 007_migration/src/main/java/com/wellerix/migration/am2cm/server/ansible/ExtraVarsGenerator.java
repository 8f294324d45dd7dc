/*
 * Builds a JSON extra-vars file for one cluster transition. Values come from the source
 * AmbariCluster through AmbariClient, from CmUserSettingService for the target CmCluster, and from
 * ApplicationProperties paths that a caller-supplied StringSubstitutor resolves. The cluster-level
 * generate first fills the fixed fields of ExtraVarsData through its builder. It then adds
 * service-specific keys to the data's properties map, but only for services named in
 * clusterServices, and passes the result to the file-level generate, which serializes it with the
 * injected ObjectMapper. update reads an existing file back, replaces the Cloudera Manager
 * protocol and port, and rewrites it through that same writer.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSettingService;
import com.wellerix.migration.am2cm.server.cm.settings.TargetVersion;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.utils.ParcelUtils;
import com.wellerix.migration.am2cm.server.utils.PasswordUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring singleton whose only state is the four final collaborators injected through the
 * constructor. Each call builds its own ExtraVarsData, so calls share nothing but those
 * dependencies.
 */
@Component
public class ExtraVarsGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtraVarsGenerator.class);

    /**
     * Keys for the free-form properties map of ExtraVarsData. They are already snake_case, so they
     * sit beside the bean fields, which the naming strategy also writes in snake_case. The
     * per-service blocks in generate add each key only when its service is present, so the set of
     * keys in a file depends on the cluster.
     */
    public static final String HADOOP_RPC_PROTECTION = "hadoop_rpc_protection";
    public static final String NET_TOPOLOGY_SCRIPT_FILE_NAME = "net_topology_script_file_name";
    public static final String DFS_HA_PROXY_PROVIDER = "dfs_ha_proxy_provider";
    /**
     * Always written as false when the KERBEROS service is present, so this key never reflects the
     * Ambari Kerberos settings.
     */
    public static final String KERBEROS_USE_AD = "kerberos_use_ad";
    public static final String KERBEROS_REALM_NAME = "kerberos_realm_name";
    public static final String KERBEROS_ADMIN_USER = "kerberos_admin_user";
    public static final String KERBEROS_ADMIN_PASSWORD = "kerberos_admin_password";
    /**
     * Filled from the container_dn entry of the Ambari Kerberos properties, not from a domain
     * setting. It falls back to an empty string when that entry is absent.
     */
    public static final String KERBEROS_AD_DOMAIN = "kerberos_ad_domain";
    public static final String AD_DOMAIN = "ad_domain";
    public static final String KERBEROS_IS_ACTIVE = "kerberos_is_active";
    public static final String RANGER_DB_ROOT_USER = "ranger_db_root_user";
    public static final String RANGER_DB_ROOT_USER_PASSWORD = "ranger_db_root_user_password";
    public static final String RANGER_CREATE_DB_USER = "ranger_create_db_user";
    public static final String RANGER_ADMIN_MAX_HEAP_SIZE = "ranger_admin_max_heap_size";
    public static final String RANGER_KMS_DB_ROOT_USER = "ranger_kms_db_root_user";
    public static final String RANGER_KMS_DB_ROOT_USER_PASSWORD = "ranger_kms_db_root_user_password";
    public static final String RANGER_KMS_CREATE_DB_USER = "ranger_kms_create_db_user";
    public static final String OOZIE_DB_FLAVOR = "oozie_db_flavor";
    public static final String OOZIE_DATABASE_HOST_URL = "oozie_database_host_url";
    public static final String OOZIE_LOAD_BALANCER_URL = "oozie_load_balancer_url";
    public static final String OOZIE_DB_NAME = "oozie_db_name";
    public static final String OOZIE_DB_ROOT_USER = "oozie_db_root_user";
    public static final String OOZIE_DB_ROOT_USER_PASSWORD = "oozie_db_root_user_password";
    public static final String OOZIE_IS_HA = "oozie_is_ha";
    public static final String OOZIE_HA_KEYTAB_PATH = "oozie_ha_keytab_path";
    /**
     * Paired with KNOX_UI_PASSWORD_SALT, which gets a freshly generated value on every generate
     * call. Regenerating a file therefore changes the salt even if nothing else changed.
     */
    public static final String KNOX_GATEWAY_MASTER_SECRET = "knox_gateway_master_secret";
    public static final String KNOX_GATEWAY_ADMIN_GROUPS = "knox_gateway_knox_admin_groups";
    public static final String KNOX_GATEWAY_ADMIN_USERS = "knox_gateway_knox_admin_users";
    public static final String KNOX_UI_PASSWORD_SALT = "knox_ui_password_salt";
    public static final String ZK_DATA_DIR = "zk_data_dir";
    public static final String ATLAS_SERVICE_KEYTAB = "atlas_service_keytab";
    public static final String ATLAS_USER_NAME = "atlas_user_name";
    public static final String INFRA_SOLR_ZK_CONNECTION_STRING = "infra_solr_zk_connection_string";
    /**
     * Holds a comma-joined list of collection names built by getInfraSolrCollections, not a JSON
     * array.
     */
    public static final String INFRA_SOLR_COLLECTIONS = "infra_solr_collections";
    public static final String INFRA_SOLR_SERVICE_NAME = "infra_solr_service_name";
    public static final String AM2CM_SOLR_CLIENT_SCRIPT_PATH = "am2cm_solr_client_script_path";
    public static final String RANGER_DB_FLAVOR = "ranger_db_flavor";
    public static final String RANGER_KMS_DB_FLAVOR = "ranger_kms_db_flavor";
    public static final String RANGER_DB_NAME = "ranger_db_name";
    public static final String RANGER_KMS_DB_NAME = "ranger_kms_db_name";
    public static final String HDFS_USER_NAME = "hdfs_user_name";
    public static final String HDFS_SERVICE_KEYTAB = "hdfs_service_keytab";
    public static final String HDFS_SERVICE_PRINCIPAL = "hdfs_service_principal";
    public static final String HBASE_MASTER_KEYTAB = "hbase_master_keytab";
    public static final String HBASE_MASTER_PRINCIPAL = "hbase_master_principal";
    public static final String HBASE_MASTER_USER_NAME = "hbase_master_user_name";
    public static final String HBASE_SITE_ZOOKEEPER_ZNODE_PARENT = "hbase_site_zookeeper_znode_parent";
    /**
     * HDFS_IS_HA holds a boolean, unlike most neighbouring keys. The map is typed Object, so the
     * JSON gets a true/false literal rather than a string.
     */
    public static final String HDFS_NAMESERVICE_ID = "hdfs_nameservice_id";
    public static final String HDFS_IS_HA = "hdfs_is_ha";
    public static final String HDFS_NAMENODE_DIR = "hdfs_namenode_dir";
    public static final String HDFS_JOURNALNODE_DIR = "hdfs_journalnode_dir";
    public static final String HDFS_NN_KEYTAB = "hdfs_nn_keytab";
    public static final String HDFS_NN_PRINCIPAL = "hdfs_nn_principal";
    public static final String HDFS_DN_KEYTAB = "hdfs_dn_keytab";
    public static final String HDFS_DN_PRINCIPAL = "hdfs_dn_principal";
    public static final String HDFS_LOG_DIR_ROOT = "hdfs_log_dir_root";
    public static final String YARN_HBASE_MASTER_USER_NAME = "yarn_hbase_master_user_name";
    public static final String YARN_HBASE_MASTER_KEYTAB_FILE = "yarn_hbase_master_keytab_file";
    public static final String YARN_HBASE_MASTER_KERBEROS_PRINCIPAL = "yarn_hbase_master_kerberos_principal";
    public static final String YARN_ZOOKEEPER_ZNODE_PARENT = "yarn_zookeeper_znode_parent";
    public static final String HIVE_DB_FLAVOR = "hive_db_flavor";
    public static final String HIVE_DB_NAME = "hive_db_name";
    public static final String HIVE_DB_ROOT_USER = "hive_db_root_user";
    public static final String HIVE_DB_ROOT_USER_PASSWORD = "hive_db_root_user_password";
    public static final String HIVE_METASTORE_WAREHOUSE_DIR = "hive_metastore_warehouse_dir";
    public static final String HIVE_USER_NAME = "hive_user_name";
    public static final String HIVE_SERVICE_KEYTAB = "hive_service_keytab";

    /**
     * A path template whose ${AM2CM_ROOT} and ${transitionId} placeholders use the syntax that
     * StringSubstitutor replaces. Nothing in this class substitutes it; generate takes an
     * already-resolved transitionLogDir.
     */
    public static final String TRANSITION_LOG_DIR = "${AM2CM_ROOT}/data/${transitionId}/logs";
    /**
     * Set to true only when Ambari reports more than one Ranger admin host. OOZIE_IS_HA follows
     * the same host-count rule for Oozie servers.
     */
    public static final String RANGER_IS_HA = "ranger_is_ha";
    public static final String RANGER_HA_SPNEGO_KEYTAB_PATH = "ranger_ha_spnego_keytab_path";

    /**
     * Used for both writing (pretty-printed) and reading back in update. Its configuration must
     * match between the two, or round-tripped files lose or rename keys.
     */
    private final ObjectMapper objectMapper;
    private final CmUserSettingService cmUserSettingService;
    private final ApplicationProperties applicationProperties;
    private final AmbariClient ambariClient;

    @Builder
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPropertyOrder(alphabetic = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExtraVarsData {

        /**
         * An empty string rather than null, so a built object that never sets this still writes a
         * string value.
         */
        @Builder.Default
        private String transitionLogDir = "";
        /**
         * An int, so generate must parse the string port from AmbariServer. 8080 is used only when
         * nothing sets it.
         */
        @Builder.Default
        private int ambariPort = 8080;
        @Builder.Default
        private String ambariProtocol = "http";
        @Builder.Default
        private String ambariUsername = "admin";
        @Builder.Default
        private String ambariPassword = "admin";
        @Builder.Default
        private String ambariClusterName = "cl1";
        @Builder.Default
        private String clouderaManagerAdminUsername = "admin";
        @Builder.Default
        private String clouderaManagerAdminPassword = "admin";
        @Builder.Default
        private String clouderaManagerProtocol = "http";
        @Builder.Default
        private int clouderaManagerPort = 7180;
        @Builder.Default
        private String clusterName = "Cluster 1";
        @Builder.Default
        private String am2cmScriptPath = "/am2cm";
        @Builder.Default
        private String am2cmSourceVersion = "HDP2";
        /**
         * This default and the parcel defaults below are computed once, when the class
         * initializes, from TargetVersion.CDP_718. generate overrides all of them with values for
         * the cluster's chosen target version.
         */
        @Builder.Default
        private String am2cmTargetVersion = "7.1.8";
        @Builder.Default
        private String am2cmDeploymentTemplateFile = "dt.json";
        /**
         * Defaults to true here. generate replaces it with the configured pre-upgrade-check skip
         * flag.
         */
        @Builder.Default
        private boolean am2cmSkipPreUpgrade = true;
        @Builder.Default
        private String am2cmUserSettingsFile = "user-settings.ini";
        @Builder.Default
        private String am2cmConfigPath = "conf";
        /**
         * An empty default. generate derives the real value from the substituted config directory
         * plus the topology file name.
         */
        @Builder.Default
        private String am2cmClusterTopologyFile = "";
        @Builder.Default
        private String am2cmAmbariBlueprintFile = "am-blueprint.json";
        @Builder.Default
        private String am2cmCmBlueprintFile = "cm-blueprint.json";
        @Builder.Default
        private String ansibleUser = "root";
        @Builder.Default
        private String ansibleSshPrivateKeyFile = "";
        private String hdpConfigUpgradeScriptPath = "";
        @Builder.Default
        private String parcelCldrRuntimeVersion = TargetVersion.CDP_718.fullVersion;
        @Builder.Default
        private String parcelCldrRuntimeRepo = ParcelUtils.getCldrRuntimeParcelRepoUrl(TargetVersion.CDP_718);
        @Builder.Default
        private String parcelGplextrasVersion = TargetVersion.CDP_718.gplVersion;
        @Builder.Default
        private String parcelGplextrasRepo = ParcelUtils.getGplextrasParcelRepoUrl(TargetVersion.CDP_718);
        /**
         * Becomes true only when the source cluster's compression codecs list the LZO codec; see
         * isHdpConfiguredWithLzo.
         */
        @Builder.Default
        private boolean distributeGplextrasParcel = false;
        /**
         * A Set built from a stream, so its iteration order, and thus the JSON array order, is not
         * fixed.
         */
        private Set<String> etcServiceDirs;
        private String hdpVersion;

        /**
         * These annotations mark the map as Jackson's any-getter and any-setter: on write its
         * entries appear as top-level keys, and on read any key not matching a declared field is
         * collected here. update relies on that to keep the per-service keys when it reads a file
         * and writes it back. A per-service key spelled like a bean field's snake-case name would
         * collide with that field.
         */
        @JsonAnyGetter
        @JsonAnySetter
        @JsonIgnore
        @JsonPropertyOrder(alphabetic = true)
        @Builder.Default
        private Map<String, Object> properties = new HashMap<>();
    }

    public ExtraVarsGenerator(ObjectMapper objectMapper,
                              CmUserSettingService cmUserSettingService,
                              ApplicationProperties applicationProperties,
                              AmbariClient ambariClient) {
        this.objectMapper = objectMapper;
        this.cmUserSettingService = cmUserSettingService;
        this.applicationProperties = applicationProperties;
        this.ambariClient = ambariClient;
    }

    /**
     * Spring applies the transaction only when this is called through the bean proxy. The nested
     * call to the file-level generate at the end is a plain self-call. Every CmUserSettingService
     * and AmbariClient lookup runs before anything is written. An exception from any lookup
     * therefore leaves an existing file untouched.
     */
    @Transactional
    public void generate(String extraVarsFile,
                         AmbariCluster ambariCluster,
                         CmCluster cmCluster,
                         String sshKeyFile,
                         StringSubstitutor substitutor,
                         Set<String> clusterServices,
                         String transitionLogDir) {
        String cmClusterId = cmCluster.getClusterId();
        // The target version drives the runtime and GPL parcel repository URLs below. The full and
        // GPL version strings feed the parcel version fields separately.
        TargetVersion targetVersion = cmUserSettingService.getTargetVersion(cmCluster.getCmServerId(), cmClusterId);
        String clusterFullVersion = cmUserSettingService.getCmClusterFullVersion(cmCluster.getCmServerId(), cmClusterId);
        String clusterGplVersion = cmUserSettingService.getCmClusterGplVersion(cmCluster.getCmServerId(), cmClusterId);
        AmbariServer ambariServer = ambariCluster.getAmbariServer();
        CmServer cmServer = cmCluster.getCmServer();
        ApplicationProperties.ToolProperties toolProperties = applicationProperties.getTool();

        // Paths.get joins the configured data directory and file name, and substitutor.replace
        // then resolves placeholders in the joined path's string form. For example, a data path of
        // /opt/tool/data and a file name of dt.json yield /opt/tool/data/dt.json. The placeholders
        // are substituted after joining.
        String dtPath = substitutor.replace(Paths.get(toolProperties.getData().getPath(), toolProperties.getData().getDeploymentTemplate().getFileName()));
        String usPath = substitutor.replace(Paths.get(toolProperties.getData().getPath(), toolProperties.getData().getUserSetting().getFileName()));
        String configPath = substitutor.replace(Paths.get(toolProperties.getData().getPath(), toolProperties.getData().getConfDir()));
        // Joins onto configPath, which has already been substituted, so the topology file always
        // lives under the resolved config directory. The other files sit directly under the data
        // path.
        String clusterTopologyFile = substitutor.replace(Paths.get(configPath, toolProperties.getData().getClusterTopology().getFileName()));
        String amBlueprintFile = substitutor.replace(Paths.get(toolProperties.getData().getPath(), toolProperties.getData().getAmbariBlueprint().getFileName()));
        String cmBlueprintFile = substitutor.replace(Paths.get(toolProperties.getData().getPath(), toolProperties.getData().getCmBlueprint().getFileName()));

        ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties = applicationProperties.getHdpUpgradeTool();
        String hdpConfigUpgradeScriptPath = substitutor.replace(Paths.get(hdpUpgradeToolProperties.getPath()));
        String ambariClusterId = ambariCluster.getClusterId();

        // These settings are fetched whether or not their services are present. Only the matching
        // service block below puts them into the map.
        String rangerDBAPassword = cmUserSettingService.getRangerDBAPassword(cmCluster.getCmServerId(), cmClusterId);
        String rangerKmsDBAPassword = cmUserSettingService.getRangerKmsDBAPassword(cmCluster.getCmServerId(), cmClusterId);
        String oozieJdbcUrl = cmUserSettingService.getOozieJdbcUrl(cmCluster.getCmServerId(), cmClusterId);
        String knoxGatewayMasterPassword = cmUserSettingService.getKnoxGatewayMasterPassword(cmCluster.getCmServerId(), cmClusterId);
        String cmClusterName = cmUserSettingService.getCmClusterName(cmCluster.getCmServerId(), cmClusterId);
        // Written into hdp_version. This is the only repository-version lookup against Ambari in
        // this method.
        String repositoryVersion = ambariClient.getRepositoryVersion(ambariServer, ambariClusterId);

        // Integer.parseInt throws NumberFormatException if the Ambari server's port string is not
        // numeric. That exception is not caught here and propagates out before any file is
        // written.
        ExtraVarsData extraVars = ExtraVarsData.builder()
                .transitionLogDir(transitionLogDir)
                .ambariPort(Integer.parseInt(ambariServer.getPort()))
                .ambariClusterName(ambariClusterId)
                .ambariUsername(ambariServer.getUsername())
                .ambariPassword(ambariServer.getPassword())
                .ambariProtocol(ambariServer.getProtocol())
                .clouderaManagerPort(cmServer.getPort())
                .clouderaManagerProtocol(cmServer.getProtocol())
                .clouderaManagerAdminUsername(cmServer.getAdminUser())
                .clouderaManagerAdminPassword(cmServer.getAdminPwd())
                .clusterName(cmClusterName)
                .am2cmScriptPath(substitutor.replace(toolProperties.getPath()))
                .am2cmDeploymentTemplateFile(dtPath)
                .am2cmSourceVersion(ambariCluster.getSourceVersion())
                .am2cmTargetVersion(targetVersion.getVersion())
                .am2cmSkipPreUpgrade(toolProperties.getPreUpgradeCheck().isSkip())
                .am2cmUserSettingsFile(usPath)
                .am2cmConfigPath(configPath)
                .am2cmClusterTopologyFile(clusterTopologyFile)
                .am2cmAmbariBlueprintFile(amBlueprintFile)
                .am2cmCmBlueprintFile(cmBlueprintFile)
                .hdpConfigUpgradeScriptPath(hdpConfigUpgradeScriptPath)
                .parcelCldrRuntimeVersion(clusterFullVersion)
                .parcelCldrRuntimeRepo(ParcelUtils.getCldrRuntimeParcelRepoUrl(targetVersion))
                .parcelGplextrasVersion(ParcelUtils.getGplextrasParcelVersion(clusterGplVersion))
                .parcelGplextrasRepo(ParcelUtils.getGplextrasParcelRepoUrl(targetVersion))
                .distributeGplextrasParcel(isHdpConfiguredWithLzo(ambariServer, ambariClusterId))
                .etcServiceDirs(getEtcServiceDirs(clusterServices))
                .hdpVersion(repositoryVersion)
                .build();

        // Each service block asks Ambari for its values only when clusterServices contains that
        // service's enum name. A cluster without HDFS makes none of these calls and gets none of
        // the hdfs_* keys. Matching is exact on the enum name string.
        if (clusterServices.contains(AmbariServices.HDFS.name())) {
            String hadoopRpcProtection = ambariClient.getHadoopRpcProtection(ambariServer, ambariClusterId);
            String netTopologyScriptFileName = ambariClient.getNetTopologyScriptFileName(ambariServer, ambariClusterId);
            String dfsClientFailoverProxyProvider = ambariClient.getDfsClientFailoverProxyProvider(ambariServer, ambariClusterId);
            extraVars.getProperties().put(ExtraVarsGenerator.HADOOP_RPC_PROTECTION, hadoopRpcProtection);
            extraVars.getProperties().put(ExtraVarsGenerator.NET_TOPOLOGY_SCRIPT_FILE_NAME, netTopologyScriptFileName);
            extraVars.getProperties().put(ExtraVarsGenerator.DFS_HA_PROXY_PROVIDER, dfsClientFailoverProxyProvider);
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_USER_NAME, ambariClient.getHdfsServiceUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_SERVICE_KEYTAB, ambariClient.getHdfsServiceUserKeytab(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_SERVICE_PRINCIPAL, ambariClient.getHdfsServiceUserPrincipal(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_NAMESERVICE_ID, ambariClient.getHdfsNameserviceId(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_IS_HA, ambariClient.isHdfsHA(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_NAMENODE_DIR, ambariClient.getHdfsNamenodeDir(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_JOURNALNODE_DIR, ambariClient.getHdfsJournalnodeEditDir(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_NN_KEYTAB, ambariClient.getHdfsNNKeytab(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_NN_PRINCIPAL, ambariClient.getHdfsNNPrincipal(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_DN_KEYTAB, ambariClient.getHdfsDNKeytab(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_DN_PRINCIPAL, ambariClient.getHdfsDNPrincipal(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HDFS_LOG_DIR_ROOT, ambariClient.getHdfsLogDirPrefix(ambariServer, ambariClusterId));
        }

        // HBase master values are read under their own keys. The YARN block below writes a
        // separate set of keys for the YARN-side HBase master.
        if (clusterServices.contains(AmbariServices.HBASE.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.HBASE_MASTER_KEYTAB, ambariClient.getHbaseMasterKeytab(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HBASE_MASTER_PRINCIPAL, ambariClient.getHbaseMasterPrincipal(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HBASE_MASTER_USER_NAME, ambariClient.getHbaseMasterUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HBASE_SITE_ZOOKEEPER_ZNODE_PARENT, ambariClient.getHbaseSiteZookeeperZnodeParent(ambariServer, ambariClusterId));
        }

        if (clusterServices.contains(AmbariServices.KERBEROS.name())) {
            // Starts empty so the realm and AD-domain lookups below can fall back to "" through
            // getOrDefault. The admin user and password also start as empty strings.
            Map<String, String> kerberosProperties = new HashMap<>();
            String kerberosAdminUser = "";
            String kerberosAdminPassword = "";
            if (clusterServices.contains(AmbariServices.KERBEROS.name())) {
                kerberosProperties.putAll(ambariClient.getKerberosProperties(ambariServer, ambariClusterId));
                kerberosAdminUser = cmUserSettingService.getKerberosAdminUser(cmCluster.getCmServerId(), cmClusterId);
                kerberosAdminPassword = cmUserSettingService.getKerberosAdminPassword(cmCluster.getCmServerId(), cmClusterId);
            }
            // With the KERBEROS service present, use_ad is written as false and is_active as true.
            // The AD domain key takes the Ambari container_dn value.
            extraVars.getProperties().put(ExtraVarsGenerator.KERBEROS_USE_AD, false);
            extraVars.getProperties().put(ExtraVarsGenerator.KERBEROS_REALM_NAME, kerberosProperties.getOrDefault("realm", ""));
            extraVars.getProperties().put(ExtraVarsGenerator.KERBEROS_AD_DOMAIN, kerberosProperties.getOrDefault("container_dn", ""));
            extraVars.getProperties().put(ExtraVarsGenerator.KERBEROS_ADMIN_USER, kerberosAdminUser);
            extraVars.getProperties().put(ExtraVarsGenerator.KERBEROS_ADMIN_PASSWORD, kerberosAdminPassword);
            extraVars.getProperties().put(ExtraVarsGenerator.KERBEROS_IS_ACTIVE, true);
        }

        // The Ranger KMS flavor and database name are written in this Ranger block, not in the
        // RANGER_KMS block. A cluster with RANGER but without RANGER_KMS still gets those two
        // keys.
        if (clusterServices.contains(AmbariServices.RANGER.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_DB_ROOT_USER, ambariClient.getRangerDBAUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_DB_ROOT_USER_PASSWORD, rangerDBAPassword);
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_CREATE_DB_USER, ambariClient.getRangerCreateDbUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_ADMIN_MAX_HEAP_SIZE, ambariClient.getRangerAdminMaxHeapSize(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_DB_FLAVOR, ambariClient.getRangerDbFlavor(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_KMS_DB_FLAVOR, ambariClient.getRangerKmsDbFlavor(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_DB_NAME, ambariClient.getRangerDbName(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_KMS_DB_NAME, ambariClient.getRangerKmsDbName(ambariServer, ambariClusterId));
            // more than one admin host means Ranger runs in HA
            boolean isHA =  ambariClient.getRangerAdminHosts(ambariServer, ambariClusterId).size() > 1;
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_IS_HA, isHA);
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_HA_SPNEGO_KEYTAB_PATH, ambariClient.getRangerHAKeytab(ambariServer, ambariClusterId));
        }
        // Uses the KMS DBA password fetched near the top of the method, together with the KMS DBA
        // user and create-user flag from Ambari.
        if (clusterServices.contains(AmbariServices.RANGER_KMS.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_KMS_DB_ROOT_USER, ambariClient.getRangerKmsDBAUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_KMS_DB_ROOT_USER_PASSWORD, rangerKmsDBAPassword);
            extraVars.getProperties().put(ExtraVarsGenerator.RANGER_KMS_CREATE_DB_USER, ambariClient.getRangerKmsCreateDbUser(ambariServer, ambariClusterId));
        }

        if (clusterServices.contains(AmbariServices.OOZIE.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_DB_FLAVOR, ambariClient.getOozieDbType(ambariServer, ambariClusterId));
            // The database host URL comes from the stored Oozie JDBC URL setting, not from Ambari.
            // The load-balancer URL comes from Ambari's Oozie base URL.
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_DATABASE_HOST_URL, oozieJdbcUrl);
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_LOAD_BALANCER_URL, ambariClient.getOozieBaseUrl(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_DB_NAME, ambariClient.getOozieDbName(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_DB_ROOT_USER, ambariClient.getOozieDbRootUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_DB_ROOT_USER_PASSWORD, cmUserSettingService.getOozieDbRootPassword(cmCluster.getCmServerId(), cmClusterId));
            // HA is inferred only from the number of Oozie server hosts. One host gives false, and
            // two or more give true.
            boolean isHA =  ambariClient.getOozieServerHosts(ambariServer, ambariClusterId).size() > 1;
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_IS_HA, isHA);
            extraVars.getProperties().put(ExtraVarsGenerator.OOZIE_HA_KEYTAB_PATH, ambariClient.getOozieHAKeytab(ambariServer, ambariClusterId));
        }

        if (clusterServices.contains(AmbariServices.KNOX.name())) {
            // A new salt is generated on every call, so it differs between files generated for the
            // same cluster.
            extraVars.getProperties().put(ExtraVarsGenerator.KNOX_UI_PASSWORD_SALT, PasswordUtils.genSalt16());
            extraVars.getProperties().put(ExtraVarsGenerator.KNOX_GATEWAY_MASTER_SECRET, knoxGatewayMasterPassword);
            extraVars.getProperties().put(ExtraVarsGenerator.KNOX_GATEWAY_ADMIN_GROUPS, ambariClient.getKnoxGatewayAdminGroups(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.KNOX_GATEWAY_ADMIN_USERS, ambariClient.getKnoxGatewayAdminUsers(ambariServer, ambariClusterId));
        }

        if (clusterServices.contains(AmbariServices.ZOOKEEPER.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.ZK_DATA_DIR, ambariClient.getZookeeperDataDir(ambariServer, ambariClusterId));
        }

        if (clusterServices.contains(AmbariServices.ATLAS.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.ATLAS_SERVICE_KEYTAB, ambariClient.getAtlasServiceKeytab(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.ATLAS_USER_NAME, ambariClient.getAtlasServiceUser(ambariServer, ambariClusterId));
        }

        // Either infra service name enables this block. That guard keeps the two helper calls
        // below from reaching their "neither service" exceptions.
        if (clusterServices.contains(AmbariServices.AMBARI_INFRA_SOLR.name())
                || clusterServices.contains(AmbariServices.AMBARI_INFRA.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.INFRA_SOLR_ZK_CONNECTION_STRING, getInfraSolrZkConnectionString(clusterServices, ambariServer, ambariClusterId));
            // The collection list depends on ATLAS and RANGER presence as well. With neither
            // present, this writes an empty string.
            extraVars.getProperties().put(ExtraVarsGenerator.INFRA_SOLR_COLLECTIONS, getInfraSolrCollections(clusterServices, ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.INFRA_SOLR_SERVICE_NAME, getInfraSolrServiceName(clusterServices));
            ApplicationProperties.Am2CmSolrClientToolProperties am2CmSolrClientTool = applicationProperties.getSolrClientTool();
            // The client script path is resolved through the same substitutor as the other tool
            // paths.
            extraVars.getProperties().put(ExtraVarsGenerator.AM2CM_SOLR_CLIENT_SCRIPT_PATH, substitutor.replace(am2CmSolrClientTool.getPath()));
        }

        if (clusterServices.contains(AmbariServices.HIVE.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_DB_FLAVOR, ambariClient.getHiveDbFlavor(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_DB_NAME, ambariClient.getHiveDbName(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_DB_ROOT_USER, ambariClient.getHiveDbRootUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_DB_ROOT_USER_PASSWORD, cmUserSettingService.getHiveMetastoreDbPassword(cmCluster.getCmServerId(), cmClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_METASTORE_WAREHOUSE_DIR, ambariClient.getHiveMetastoreWarehouseDir(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_USER_NAME, ambariClient.getHiveServiceUser(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.HIVE_SERVICE_KEYTAB, ambariClient.getHiveServiceUserKeytab(ambariServer, ambariClusterId));
            // This key has no constant, so it is spelled only here.
            extraVars.getProperties().put("hive_jdbc_url", cmUserSettingService.getHiveJdbcUrl(cmCluster.getCmServerId(), cmClusterId));
        }

        // Writes the YARN-side HBase master keytab and principal and the YARN znode parent.
        // YARN_HBASE_MASTER_USER_NAME is declared above but not written by this block.
        if (clusterServices.contains(AmbariServices.YARN.name())) {
            extraVars.getProperties().put(ExtraVarsGenerator.YARN_HBASE_MASTER_KEYTAB_FILE, ambariClient.getYarnHbaseMasterKeytabFile(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.YARN_HBASE_MASTER_KERBEROS_PRINCIPAL, ambariClient.getYarnHbaseMasterKerberosPrincipal(ambariServer, ambariClusterId));
            extraVars.getProperties().put(ExtraVarsGenerator.YARN_ZOOKEEPER_ZNODE_PARENT, ambariClient.getYarnZookeeperZnodeParent(ambariServer, ambariClusterId));
        }

        // Without automatic SSH setup, ansible_user keeps its root default and the private key
        // file stays an empty string. With it, both come from the CM server's SSH user and the
        // caller's key path.
        if (cmServer.isAutoConfigureSsh()) {
            extraVars.setAnsibleUser(cmServer.getSshUser());
            extraVars.setAnsibleSshPrivateKeyFile(sshKeyFile);
        }
        // Delegates the write. IO failures there surface as ApiException after all lookups have
        // succeeded.
        generate(extraVarsFile, extraVars);
    }

    /**
     * StringUtils.contains returns false for a null codec string, so a missing setting means "no
     * LZO" rather than an error. This is a substring match, so the class name anywhere in a
     * comma-separated list counts.
     */
    boolean isHdpConfiguredWithLzo(AmbariServer ambariServer, String clusterId) {
        String ioCompressionCodecs = ambariClient.getIoCompressionCodecs(ambariServer, clusterId);
        return StringUtils.contains(ioCompressionCodecs, "com.hadoop.compression.lzo.LzoCodec");
    }

    /**
     * Builds host:port pairs for every ZooKeeper server, all with the same client port, and
     * appends the infra Solr chroot. For example, hosts zk1 and zk2, port 2181 and a blank znode
     * give zk1:2181,zk2:2181/infra-solr.
     */
    String getInfraSolrZkConnectionString(Set<String> clusterServices, AmbariServer ambariServer, String ambariClusterId) {
        String clientPort = ambariClient.getZookeeperClientPort(ambariServer, ambariClusterId);
        String infraSolrZNode;
        // AMBARI_INFRA_SOLR is checked first, so its znode wins when both service names are
        // present.
        if (clusterServices.contains(AmbariServices.AMBARI_INFRA_SOLR.name())) {
            infraSolrZNode = ambariClient.getAmbariInfraSolrZNode(ambariServer, ambariClusterId);
        } else if (clusterServices.contains(AmbariServices.AMBARI_INFRA.name())) {
            infraSolrZNode = ambariClient.getAmbariInfraZNode(ambariServer, ambariClusterId);
        } else {
            throw new ApiException(String.format("Neither service %1$s nor %2$s is installed in the cluster", AmbariServices.AMBARI_INFRA_SOLR.name(), AmbariServices.AMBARI_INFRA.name()));
        }

        // A blank or null znode from Ambari falls back to /infra-solr. A non-blank value is
        // appended as-is, so it must already start with a slash to form a valid chroot.
        if (StringUtils.isBlank(infraSolrZNode)) {
            infraSolrZNode = "/infra-solr";
        }

        // An empty host list yields an empty quorum, so the result is only the znode, such as
        // /infra-solr.
        String zookeeperQuorum = ambariClient.getZookeeperServerHosts(ambariServer, ambariClusterId)
                .stream()
                .map(host -> String.format("%1$s:%2$s", host, clientPort))
                .collect(Collectors.joining(","));

        return zookeeperQuorum + infraSolrZNode;
    }

    /**
     * With ATLAS and RANGER present and no Ranger collection name in Ambari, the result is
     * fulltext_index,edge_index,vertex_index,ranger_audits. The three Atlas names are fixed here,
     * not read from Ambari.
     */
    String getInfraSolrCollections(Set<String> clusterServices, AmbariServer ambariServer, String ambariClusterId) {
        List<String> collections = new ArrayList<>();
        if (clusterServices.contains(AmbariServices.ATLAS.name())) {
            collections.addAll(Arrays.asList("fulltext_index", "edge_index", "vertex_index"));
        }

        if (clusterServices.contains(AmbariServices.RANGER.name())) {
            String rangerSolrCollection = ambariClient.getRangerSolrCollectionName(ambariServer, ambariClusterId);
            // A blank Ranger collection name falls back to ranger_audits, so the Ranger entry is
            // never empty.
            if (StringUtils.isBlank(rangerSolrCollection)) {
                rangerSolrCollection = "ranger_audits";
            }
            collections.add(rangerSolrCollection);
        }

        return String.join(",", collections);
    }

    /**
     * Uses the same preference order as the znode lookup, so the service name and the znode always
     * come from the same service.
     */
    String getInfraSolrServiceName(Set<String> clusterServices) {
        if (clusterServices.contains(AmbariServices.AMBARI_INFRA_SOLR.name())) {
            return AmbariServices.AMBARI_INFRA_SOLR.name();
        } else if (clusterServices.contains(AmbariServices.AMBARI_INFRA.name())) {
            return AmbariServices.AMBARI_INFRA.name();
        } else {
            throw new ApiException(String.format("Neither service %1$s nor %2$s is installed in the cluster", AmbariServices.AMBARI_INFRA_SOLR.name(), AmbariServices.AMBARI_INFRA.name()));
        }
    }

    /**
     * Drops every service whose name starts with AMBARI, then maps each remaining name to its
     * config directory. Collecting into a Set merges duplicates: HDFS, YARN and MAPREDUCE2 all
     * become one /etc/hadoop. For example, {HDFS, YARN, HIVE, RANGER, AMBARI_METRICS} gives
     * {/etc/hadoop, /etc/hive, /etc/ranger/admin}.
     */
    Set<String> getEtcServiceDirs(Set<String> clusterServices) {
        return clusterServices.stream()
                .filter(service -> !service.startsWith("AMBARI"))
                .map(service -> {
                    if (Objects.equals(service, AmbariServices.RANGER.name())) {
                        return "/etc/ranger/admin";
                    } else if (Objects.equals(service, AmbariServices.RANGER_KMS.name())) {
                        return "/etc/ranger/kms";
                    } else if (Objects.equals(service, AmbariServices.HDFS.name())
                            || Objects.equals(service, AmbariServices.YARN.name())
                            || Objects.equals(service, AmbariServices.MAPREDUCE2.name())) {
                        return "/etc/hadoop";
                    } else {
                        // Any other service maps to its lower-cased name under /etc, so ZOOKEEPER
                        // becomes /etc/zookeeper. Multi-word names such as RANGER_KMS only avoid a
                        // literal /etc/ranger_kms through the branch above.
                        return String.format("/etc/%s", service.toLowerCase());
                    }
                })
                .collect(Collectors.toSet());
    }

    /**
     * Overwrites the file completely with the pretty-printed JSON of the given data. Serialization
     * errors are IOException subclasses, so they are also wrapped in ApiException, along with
     * file-system errors.
     */
    public void generate(String extraVarsFile, ExtraVarsData extraVarsData)   {
        try {
            Path extraVarsFilePath = Paths.get(extraVarsFile);
            // Files.createFile needs the parent directory to exist; if it does not, the resulting
            // IOException is reported as a generation failure. If the file already exists,
            // FileWriter below truncates it before writing.
            if (!Files.exists(extraVarsFilePath)) {
                Files.createFile(extraVarsFilePath);
            }
            try (FileWriter fileWriter = new FileWriter(extraVarsFile)) {
                // Serializes the whole object before writing. A serialization failure therefore
                // leaves an existing file at zero length, because FileWriter has already truncated
                // it, rather than half-written.
                String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(extraVarsData);
                fileWriter.write(json);
            }
        } catch (IOException e) {
            // Logs with the exception as the last argument so the stack trace is kept, then
            // rethrows as ApiException with the same cause for the caller.
            LOGGER.error("An error occurred while generating the {} extra-vars file!", extraVarsFile, e);
            throw new ApiException(String.format("An error occurred while generating the %s extra-vars file!", extraVarsFile), e);
        }
    }

    /**
     * Only the Cloudera Manager protocol and port are refreshed. Every other field and any
     * per-service key read back through the any-setter is written out unchanged. The substitutor
     * argument is not used by this method.
     */
    public void update(String extraVarsFile, CmServer cmServer, StringSubstitutor substitutor) {
        try {
            // Fails with an IOException, reported as an update error, if the file is missing or is
            // not valid JSON for ExtraVarsData.
            ExtraVarsData extraVarsData = objectMapper.readValue(Paths.get(extraVarsFile).toFile(), ExtraVarsData.class);
            extraVarsData.setClouderaManagerProtocol(cmServer.getProtocol());
            extraVarsData.setClouderaManagerPort(cmServer.getPort());
            // Reuses the file-level generate, so the rewrite follows the same create, truncate and
            // serialize steps. An IOException there is thrown as ApiException with the generation
            // message, not the update message.
            generate(extraVarsFile, extraVarsData);
        } catch (IOException e) {
            LOGGER.error("An error occurred while updating the {} extra-vars file!", extraVarsFile, e);
            throw new ApiException(String.format("An error occurred while updating the %s extra-vars file!", extraVarsFile), e);
        }
    }
}
