/*
 * Holds the master's configuration tree bound under the cma prefix: ports, home and data folders,
 * LDAP and SSL switches, Ansible working-directory layouts for sources, targets and transitions,
 * external tool locations, definition-file locations and storage job limits. Each section is a
 * nested @Data class, so Lombok supplies the getters and setters the binder calls, and the
 * top-level fields name the keys. Most defaults are path or file-name templates whose ${...}
 * tokens stay as literal text here; nothing in these classes substitutes them. The only computed
 * values are resolveKeystorePath and the group_vars default built with Path.of. Several Ansible
 * classes implement shared interfaces, so source, target and transition layouts can be read
 * through one type.
 */
package com.wellerix.migration.cma.master.commons;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.properties.AnsibleCollectionsProperties;
import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.master.commons.properties.AnsiblePythonProperties;
import com.wellerix.migration.cma.master.commons.properties.DefaultAnsibleProperties;
import com.wellerix.migration.cma.master.commons.properties.ExtraVarProperties;
import com.wellerix.migration.cma.master.commons.properties.GroupVarsProperties;
import com.wellerix.migration.cma.master.commons.properties.InventoryProperties;
import com.wellerix.migration.cma.master.commons.properties.LogProperties;
import com.wellerix.migration.cma.master.commons.properties.SshProperties;
import com.wellerix.migration.cma.master.commons.properties.TransitionAnsibleProperties;
import com.wellerix.migration.cma.master.commons.properties.VirtualEnvProperties;

import java.nio.file.Path;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under the cma prefix. Relaxed binding maps field names to kebab-case
 * keys, e.g. hdpUpgradeTool becomes cma.hdp-upgrade-tool. Every nested section is created up
 * front, so the binder fills the existing object. A section that sets only some keys keeps the
 * field defaults for the rest.
 */
@Data
@ConfigurationProperties(prefix = "cma")
public class ApplicationProperties {

    /**
     * No default, so this stays null unless cma.home is configured. The same holds for conf.dir,
     * data.dir, bin.path and instance.id.
     */
    private String home;
    /**
     * Bound from cma.port. The SSL section has its own port field with default 8093, at
     * cma.ssl.port, so the two ports are set independently.
     */
    private int port = 8090;
    private ConfProperties conf = new ConfProperties();
    private DataProperties data = new DataProperties();
    /**
     * The instance id has no default and stays null unless cma.instance.id is set. The type falls
     * back to STANDALONE.
     */
    private InstanceProperties instance = new InstanceProperties();
    private BinProperties bin = new BinProperties();
    private SslProperties ssl = new SslProperties();
    private LdapProperties ldap = new LdapProperties();
    private AnsibleProperties ansible = new AnsibleProperties();
    private CmProperties cm = new CmProperties();
    private ToolProperties tool = new ToolProperties();
    private HdpUpgradeToolProperties hdpUpgradeTool = new HdpUpgradeToolProperties();
    private ConfigDiffToolProperties configDiffTool = new ConfigDiffToolProperties();
    /**
     * The key follows the field name, not the class name: cma.solr-client-tool.
     */
    private Am2CmSolrClientToolProperties solrClientTool = new Am2CmSolrClientToolProperties();
    private TransitionProperties transition = new TransitionProperties();
    private SourceProperties source = new SourceProperties();
    private TargetProperties target = new TargetProperties();
    /**
     * The key is cma.command (singular), even though the type and its defaults use "commands".
     */
    private CommandsProperties command = new CommandsProperties();
    private TooltipProperties tooltip = new TooltipProperties();
    private DataMaskingProperties dataMasking = new DataMaskingProperties();
    /**
     * Directory of the extension jars; when unset, ${cma.home}/extensions is used.
     */
    private String extensionsDir;
    private ClusterProperties cluster = new ClusterProperties();
    private StorageTemplateProperties storageTemplate = new StorageTemplateProperties();
    private RmAppAccessProperties rmAppAccess = new RmAppAccessProperties();
    private StorageCommandExecutionProperties storageCommandExecution = new StorageCommandExecutionProperties();
    private InternalKeystoreProperties internalKeystore = new InternalKeystoreProperties();
    private VaultInstanceProperties vaultInstance = new VaultInstanceProperties();
    private RMPolicyProperties rmPolicyProperties = new RMPolicyProperties();

    @Data
    public static class ConfProperties {
        private String dir;
        private String envFilePath;
    }

    @Data
    public static class DataProperties {
        private String dir;
    }

    @Data
    public static class InstanceProperties {
        private String id;
        private CmaInstanceType type = CmaInstanceType.STANDALONE;
        HeartbeatProperties heartbeat = new HeartbeatProperties();

        @Data
        public static class HeartbeatProperties {
            long period = 15000;
        }
    }

    @Data
    public static class BinProperties {
        private String path;
    }

    @Data
    public static class SslProperties {
        /**
         * Primitive boolean with no initializer, so it is false unless cma.ssl.display-settings is
         * set. LdapProperties and RmAppAccessProperties have a field of the same name, which binds
         * under their own prefixes.
         */
        private boolean displaySettings;
        private int port = 8093;
    }

    @Data
    public static class LdapProperties {
        /**
         * cma.ldap.enabled and cma.ldap.embedded.enabled are separate flags, and both default to
         * false. Turning on one does not turn on the other.
         */
        private boolean enabled = false;
        private boolean displaySettings;
        private EmbeddedLdapAdditionalProperties embedded = new EmbeddedLdapAdditionalProperties();

        @Data
        public static class EmbeddedLdapAdditionalProperties {
            private boolean enabled = false;
            /**
             * The {0} markers in userDn and groupFilterDn are kept as literal text. This class
             * does not fill them.
             */
            private String userDn = "uid={0},ou=people";
            private String groupSearchDn = "ou=groups";
            private String groupFilterDn = "(uniqueMember={0})";
            private boolean anonymousReadOnly = true;
            private String passwordAttribute = "userPassword";
        }
    }

    @Data
    public static class AnsibleProperties implements AnsibleEnvProperties {
        /**
         * Contains two tokens, ${AM2CM_ROOT} and ${pluginScriptDir}, so the value is a template
         * and not a usable path as it stands.
         */
        private String path = "${AM2CM_ROOT}/${pluginScriptDir}";
        private SourceAnsibleData sourceData = new SourceAnsibleData();
        private TargetAnsibleData targetData = new TargetAnsibleData();
        private TransitionAnsibleData transitionData = new TransitionAnsibleData();
        /**
         * Defaults to false. Bound from cma.ansible.use-dev-ansible-dirs.
         */
        private boolean useDevAnsibleDirs = false;
        /**
         * Name of the ansible directory that the ${ansibleDirName} path variable stands for.
         */
        private String dirName = "cma-ansible";
        private MasterAnsibleData masterData = new MasterAnsibleData();
        private PythonProperties python = new PythonProperties();
        private CollectionsProperties collections = new CollectionsProperties();

        @Data
        public static class SourceAnsibleData implements DefaultAnsibleProperties {
            /**
             * The template holds two tokens, one for the source id and one for the command
             * execution id. Once both are filled, each pair of values gets its own directory under
             * ${cma.data.dir}/sources.
             */
            private String path = "${cma.data.dir}/sources/${sourceId}/${sourceCommandExecutionId}";
            /**
             * A bare relative name, not a path. The source, target and transition sections each
             * carry the same default.
             */
            private String collectionsDir = "collections";
            private SourceInventory inventory = new SourceInventory();
            private SourceExtraVar extraVar = new SourceExtraVar();
            private SourceLog log = new SourceLog();
            private SourceGroupVars groupVars = new SourceGroupVars();
            private SourceSshProperties ssh = new SourceSshProperties();
        }

        /**
         * Working directory of the master's own runs (scan reports it imports).
         */
        @Data
        public static class MasterAnsibleData {
            private String path = "${cma.data.dir}/master";
        }

        @Data
        public static class TargetAnsibleData implements DefaultAnsibleProperties {
            private String path = "${cma.data.dir}/targets/${targetId}/${targetCommandExecutionId}";
            private String collectionsDir = "collections";
            private TargetInventory inventory = new TargetInventory();
            private TargetExtraVar extraVar = new TargetExtraVar();
            private TargetLog log = new TargetLog();
            private TargetGroupVars groupVars = new TargetGroupVars();
            private TargetSshProperties ssh = new TargetSshProperties();
        }

        @Data
        public static class TransitionAnsibleData implements TransitionAnsibleProperties {
            /**
             * Unlike the source and target templates, this one has only the transition id token,
             * with no per-command level beneath it.
             */
            private String path = "${cma.data.dir}/transitions/${transitionId}";
            private String collectionsDir = "collections";
            private TransitionPluginInventory inventory = new TransitionPluginInventory();
            private TransitionPluginExtraVar extraVar = new TransitionPluginExtraVar();
            private TransitionLog log = new TransitionLog();
            private TransitionPluginGroupVars groupVars = new TransitionPluginGroupVars();
            /**
             * The transition section holds both SSH key settings, under the field names
             * targetSshProperties and sourceSshProperties. Their keys are therefore
             * cma.ansible.transition-data.target-ssh-properties.key-file-name and
             * cma.ansible.transition-data.source-ssh-properties.key-file-name, not the
             * ssh.key-file-name used by source-data and target-data.
             */
            private TargetSshProperties targetSshProperties = new TargetSshProperties();
            private SourceSshProperties sourceSshProperties = new SourceSshProperties();
        }

        @Data
        public static class SourceInventory implements InventoryProperties {
            private String fileName = "inventory.ini";
        }

        @Data
        public static class TargetInventory implements InventoryProperties {
            private String fileName = "inventory.ini";
        }

        @Data
        public static class TransitionPluginInventory implements InventoryProperties {
            @Deprecated
            private String path = "${pluginDataDir}";
            /**
             * This file name already begins with ${pluginDataDir}, so it is a full template on its
             * own. The source and target inventories use a bare "inventory.ini" instead.
             */
            private String fileName = "${pluginDataDir}/inventory.ini";
        }

        @Data
        public static class SourceExtraVar implements ExtraVarProperties {
            /**
             * A bare file name. Compare TransitionPluginExtraVar, whose fileName carries the
             * ${pluginDataDir} prefix.
             */
            private String fileName = "vars.json";
        }

        @Data
        public static class TargetExtraVar implements ExtraVarProperties {
            private String fileName = "vars.json";
        }

        @Data
        public static class TransitionPluginExtraVar implements ExtraVarProperties {
            @Deprecated
            private String path = "${pluginDataDir}";
            private String fileName = "${pluginDataDir}/vars.json";
        }

        @Data
        public static class SourceLog implements LogProperties {
            /**
             * A relative folder name, "logs". The target and transition log sections use the same
             * default.
             */
            private String path = "logs";
            /**
             * The name is built from three tokens, and the out and err names differ only in their
             * suffix. For example, with source "s1", command type "scan" and command 7, the filled
             * names would be s1-scan-7-command.out and s1-scan-7-command.err.
             */
            private String outFileName = "${sourceId}-${commandTypeId}-${commandId}-command.out";
            private String errorFileName = "${sourceId}-${commandTypeId}-${commandId}-command.err";
            private String collectionInstallOutFileName = "${sourceId}-collection-install-command.out";
            private String collectionInstallErrorFileName = "${sourceId}-collection-install-command.err";
        }

        @Data
        public static class TargetLog implements LogProperties {
            private String path = "logs";
            private String outFileName = "${targetId}-${commandTypeId}-${commandId}-command.out";
            private String errorFileName = "${targetId}-${commandTypeId}-${commandId}-command.err";
            private String collectionInstallOutFileName = "${targetId}-collection-install-command.out";
            private String collectionInstallErrorFileName = "${targetId}-collection-install-command.err";
        }

        @Data
        public static class TransitionLog implements LogProperties {
            private String path = "logs";
            /**
             * This uses the transition step id token where the source and target logs use the
             * command type id.
             */
            private String outFileName = "${transitionId}-${transitionStepId}-${commandId}-command.out";
            private String errorFileName = "${transitionId}-${transitionStepId}-${commandId}-command.err";
            private String collectionInstallOutFileName = "${transitionId}-collection-install-command.out";
            private String collectionInstallErrorFileName = "${transitionId}-collection-install-command.err";
        }

        @Data
        public static class SourceGroupVars implements GroupVarsProperties {
            private String path = "group_vars";
            /**
             * Note the trailing slash, which the path fields above do not have.
             */
            private String srcGroupVarsPath = "inventories/group_vars/";
        }

        @Data
        public static class TargetGroupVars implements GroupVarsProperties {
            private String path = "group_vars";
            private String srcGroupVarsPath = "inventories/group_vars/";
        }

        @Data
        public static class TransitionPluginGroupVars implements GroupVarsProperties {
            /**
             * This default is computed when the object is created. Path.of joins the two parts
             * with the platform separator, so on Unix it is "${pluginDataDir}/group_vars". The
             * other group_vars paths in this class are fixed strings.
             */
            private String path = Path.of("${pluginDataDir}", "group_vars").toString();
            private String srcGroupVarsPath = "inventories/group_vars/";
        }

        @Data
        public static class SourceSshProperties implements SshProperties {
            private String keyFileName = "source-ssh-key.pem";
        }

        @Data
        public static class TargetSshProperties implements SshProperties {
            private String keyFileName = "target-ssh-key.pem";
        }

        @Data
        public static class PythonProperties implements AnsiblePythonProperties {
            private VirtualEnv virtualEnv = new VirtualEnv();

            @Data
            public static class VirtualEnv implements VirtualEnvProperties {
                /**
                 * A boxed Boolean, unlike the primitive flags elsewhere in this class. It defaults
                 * to true.
                 */
                private Boolean enabled = true;
                private String path = "${AM2CM_ROOT}/venv";
            }
        }

        @Data
        public static class CollectionsProperties implements AnsibleCollectionsProperties{
            /**
             * The directory name "cma-ansible" is written out literally here, so changing
             * cma.ansible.dir-name does not change this default.
             */
            private String commonsCollectionsPath = "${cma.home}/cma-ansible/collections/ansible_collections/cma/commons";
        }
    }

    @Data
    public static class CmProperties {
        /**
         * The plain and secured endpoints are two separate pairs: protocol and port ("http",
         * 7180), and securedProtocol and securedPort ("https", 7183). Nothing in this class
         * chooses between them.
         */
        private String protocol = "http";
        private String securedProtocol = "https";
        private int port = 7180;
        private int securedPort = 7183;
        private String adminUser = "admin";
        private String adminPwd = "admin";
        private String cmDbType = "mysql";
        private String cmDbName = "scm";
        private String cmDbUser = "scm";
        /**
         * Defaults to false. Bound from cma.cm.install-cm.
         */
        private boolean installCm = false;
        private Ssh ssh = new Ssh();

        @Data
        public static class Ssh {
            /**
             * Bound from cma.cm.ssh.user, cma.cm.ssh.port and cma.cm.ssh.auto-configure. The
             * defaults are root, 22 and true.
             */
            private String user = "root";
            private int port = 22;
            private boolean autoConfigure = true;
        }
    }

    @Data
    public static class ToolProperties {
        /**
         * The tool directory template and scriptFile are separate values. The script name is not
         * part of the path.
         */
        private String path = "${AM2CM_ROOT}/cma-tools/am2cm-tool";
        private String scriptFile = "cma.sh";
        private ToolData data = new ToolData();
        private PreUpgradeCheck preUpgradeCheck = new PreUpgradeCheck();

        @Data
        public static class ToolData {
            /**
             * The template nests ${pluginDataDir} below ${transitionId} under the data directory.
             * confDir, tmpDir and the out and err files are bare names.
             */
            private String path = "${cma.data.dir}/${transitionId}/${pluginDataDir}";
            private String confDir = "conf";
            private String tmpDir = "tmp";
            private UserSetting userSetting = new UserSetting();
            private DeploymentTemplate deploymentTemplate = new DeploymentTemplate();
            private ClusterTopology clusterTopology = new ClusterTopology();
            private AmbariBlueprint ambariBlueprint = new AmbariBlueprint();
            private CmBlueprint cmBlueprint = new CmBlueprint();
            private String outFile = "am2cm-tool.out";
            private String errorFile = "am2cm-tool.err";
        }

        @Data
        public static class UserSetting {
            /**
             * The transition id is the prefix. For example, transition 42 would give
             * "42-user-settings.ini" once the token is filled.
             */
            private String fileName = "${transitionId}-user-settings.ini";
        }

        @Data
        public static class DeploymentTemplate {
            private String fileName = "${transitionId}-deployment-template.json";
        }

        @Data
        public static class PreUpgradeCheck {
            /**
             * Lombok strips the "is" prefix for boolean fields: the accessors are
             * isSkip()/setSkip(), so the bound key is cma.tool.pre-upgrade-check.skip, not
             * is-skip. Defaults to true, so the check is skipped unless set to false.
             */
            private boolean isSkip = true;
        }

        @Data
        public static class ClusterTopology {
            private String fileName = "cluster-topology.yml";
        }

        @Data
        public static class AmbariBlueprint {
            private String fileName = "am-blueprint.json";
        }

        @Data
        public static class CmBlueprint {
            private String fileName = "cm-blueprint.yml";
        }
    }

    @Data
    public static class TransitionProperties {
        /**
         * Like the cluster, storage template, source, target, command and tooltip sections, this
         * pairs a filesystem directory template (path) with a classpath folder name (classpath).
         * The startup test points cma.transition.path at the classpath "transitions" folder on
         * disk.
         */
        private String path = "${AM2CM_ROOT}/cma-server/config/transitions";
        private String classpath = "transitions";
        private PluginProperties plugin = new PluginProperties();
        /**
         * Still bound at cma.transition.definition.file-name, even though it is marked deprecated.
         */
        @Deprecated
        private DefinitionProperties definition = new DefinitionProperties();
        @Deprecated
        private VarsDefinitionProperties varsDefinition = new VarsDefinitionProperties();
        private AmbariClientCacheProperties ambariClientCache = new AmbariClientCacheProperties();
        /**
         * The field names keep the "Properties" suffix, so the keys are
         * cma.transition.fs-location-properties.* and
         * cma.transition.hql-transition-properties.path.
         */
        private FSLocationProperties fsLocationProperties = new FSLocationProperties();
        private HqlTransitionProperties hqlTransitionProperties = new HqlTransitionProperties();

        @Data
        public static class PluginProperties {
            private String fileName = "plugin.yml";
        }

        @Data
        public static class DefinitionProperties {
            @Deprecated
            private String fileName = "transition-definition.yml";
        }

        @Data
        public static class VarsDefinitionProperties {
            @Deprecated
            private String fileName = "vars-definition.yml";
        }

        @Data
        public static class AmbariClientCacheProperties {
            private String path = "${cma.data.dir}/cache";
        }

        /**
         * Directory under a transition's data directory where rewritten Hive SQL files go.
         */
        @Data
        public static class HqlTransitionProperties {
            private String path = "hql";
        }
    }

    /**
     * URI prefixes that mark a location as HDFS or Ozone.
     */
    @Data
    public static class FSLocationProperties {
        private String hdfsPathPrefix = "hdfs://";
        private String ozonePathPrefix = "ofs://";
    }

    /**
     * Where the clusters definition file lives, and the cluster data kept under cma.data.dir.
     */
    @Data
    public static class ClusterProperties {
        /**
         * The key prefix is cma.cluster, and the nested data section binds at cma.cluster.data.*.
         */
        private String path = "${AM2CM_ROOT}/cma-server/config/clusters";
        private String classpath = "clusters";
        private String fileName = "clusters-definition.yml";
        private DataSourceProperties data = new DataSourceProperties();
    }

    /**
     * Per-cluster data directory and the files kept in it.
     */
    @Data
    public static class DataSourceProperties {
        /**
         * One directory per ${clusterId}. The four names below are bare file or folder names.
         */
        private String path = "${cma.data.dir}/clusters/${clusterId}";
        private String keytabFileName = "cma.keytab";
        private String trustStoreFileName = "truststore.jks";
        private String serviceClientConfFolderName = "client-config";
        private String krb5ConfFileName = "krb5.conf";
    }

    @Data
    public static class StorageTemplateProperties {
        private String path = "${AM2CM_ROOT}/cma-server/config/storage-templates";
        private String classpath = "storage-templates";
        private String fileName = "storage-layout-templates.yml";
    }

    /**
     * Credentials of the Replication Manager application; when url, username and password are
     * set, the credential is created at start-up.
     */
    @Data
    public static class RmAppAccessProperties {
        /**
         * None of these four fields has a default, so each stays null (or false) until configured
         * under cma.rm-app-access.
         */
        private String url;
        private String username;
        private String password;
        private boolean displaySettings;
    }

    /**
     * Limits for splitting storage scans and migrations into jobs.
     */
    @Data
    public static class StorageCommandExecutionProperties {
        /**
         * These are boxed Integers, bound from cma.storage-command-execution.max-items-per-job,
         * max-items-for-split and ozone-list-status-batch-size.
         */
        private Integer maxItemsPerJob = 1000;
        private Integer maxItemsForSplit = 10000;
        private Integer ozoneListStatusBatchSize = 1000;
        /**
         * The service type whose user runs storage commands: its principal on a kerberized
         * cluster, its process user otherwise.
         */
        private String migrateWithUserOfService = "HDFS";
    }

    /**
     * The secret store used when no Vault is configured: a keystore file under cma.data.dir.
     */
    @Data
    public static class InternalKeystoreProperties {
        /**
         * Has no default. The startup test supplies it with cma.internal-keystore.password.
         */
        private String password;
        private String fileName = "internal-keystore.p12";

        /**
         * The keystore file inside the given data directory.
         */
        public String resolveKeystorePath(String dataDir) {
            // Joins the two values with the platform separator. For example, "/srv/cma/data" gives
            // "/srv/cma/data/internal-keystore.p12". A null dataDir makes Path.of throw
            // NullPointerException.
            return java.nio.file.Path.of(dataDir, fileName).toString();
        }
    }

    @Data
    public static class VaultInstanceProperties {
        /**
         * The namespace has no default. binPath is a template rooted at ${AM2CM_ROOT}.
         */
        private String namespace;
        private String binPath = "${AM2CM_ROOT}/vault/vault";
    }

    /**
     * Where the replication policy files of a transition are written: a folder under the
     * transition's workspace and one file per policy type.
     */
    @Data
    public static class RMPolicyProperties {
        /**
         * A relative folder name. The three file names that follow are bare names, one per policy
         * type, for HDFS, Hive and HBase.
         */
        private String path = "rm-policies";
        private String hdfsRmPolicyFile = "hdfs-policies.json";
        private String hiveRmPolicyFile = "hive-policies.json";
        private String hbaseRmPolicyFile = "hbase-policies.json";
    }

    @Data
    public static class SourceProperties {
        /**
         * Bound at cma.source.*, alongside the directory and classpath pair used by the other
         * definition sections.
         */
        private String path = "${AM2CM_ROOT}/cma-server/config/sources";
        private String classpath = "sources";
        private String fileName = "sources-definition.yml";
    }

    @Data
    public static class TargetProperties {
        private String path = "${AM2CM_ROOT}/cma-server/config/targets";
        private String classpath = "targets";
        private String fileName = "targets-definition.yml";
    }

    @Data
    public static class CommandsProperties {
        /**
         * Bound at cma.command.path, because the top-level field is named command.
         */
        private String path = "${AM2CM_ROOT}/cma-server/config/commands";
        private String classpath = "commands";
        private CommandsDefinitionProperties commandsDefinition = new CommandsDefinitionProperties();

        @Data
        public static class CommandsDefinitionProperties {
            private String fileName = "commands-definition.yml";
            private SettingsDefinitionProperties settingsDefinition = new SettingsDefinitionProperties();

            @Data
            public static class SettingsDefinitionProperties {
                /**
                 * Three levels deep, bound at
                 * cma.command.commands-definition.settings-definition.file-name.
                 */
                private String fileName = "commands-settings-definition.yml";
            }
        }
    }

    @Data
    public static class HdpUpgradeToolProperties {
        /**
         * Like the tool and diff sections, this names a directory template, a script and the out
         * and err file names, all as separate values.
         */
        private String path = "${AM2CM_ROOT}/cma-tools/am2cm-upgrade";
        private String scriptFile = "hdp-config-upgrade.sh";
        private String outFile = "hdp-configs-summary.out";
        private String errorFile = "hdp-configs-summary.err";
    }

    @Data
    public static class ConfigDiffToolProperties {
        private String path = "${AM2CM_ROOT}/cma-tools/am2cm-diff";
        private String scriptFile = "am2cm-diff.sh";
        private String outFile = "configs-summary-diff.out";
        private String errorFile = "configs-summary-diff.err";
    }

    @Data
    public static class Am2CmSolrClientToolProperties {
        /**
         * This section has only a directory template and no script or output file names, unlike
         * the other tool sections.
         */
        private String path = "${AM2CM_ROOT}/cma-tools/am2cm-solr-client";
    }

    @Data
    public static class TooltipProperties {
        private String path = "${AM2CM_ROOT}/cma-server/config/tooltips";
        private String classpath = "tooltips";
        /**
         * A bare file name, looked up under the tooltip path or classpath folder.
         */
        private String fileName = "en-US.yml";
    }

    @Data
    public static class DataMaskingProperties {
        /**
         * Defaults to false. Bound from cma.data-masking.enabled.
         */
        private boolean enabled = false;
    }
}
