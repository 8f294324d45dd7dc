/*
 * Supplies the Am2Cm plugin's built-in Ansible variables for one source and target cluster pair,
 * and decides which variable descriptors apply to a cluster's services. Tool-configuration paths
 * are resolved with the caller's StringSubstitutor, some while the list is built and others inside
 * suppliers. Values from target user settings are read through TargetUserSettingProvider only when
 * their supplier runs. Fixed variables come from Am2CmBuiltInVarDescriptorFactory. The rest come
 * from dedicated descriptor classes that share the AmbariClient and the source cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.cm.settings.AccumuloTargetVersion;
import com.wellerix.migration.am2cm.server.cm.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.utils.ParcelUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.am2cm.sources.AmbariServices;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.DistributeGplExtrasParcelVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.EtcServiceDirsVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.HdfsIsHAVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.HdpVersionVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.InfraSolrClientScriptPathVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.InfraSolrCollectionsVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.InfraSolrServiceNameVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.InfraSolrZKConnectionStringVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.KnoxPasswordSaltVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.OozieIsHAVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.descriptors.RangerIsHAVarDescriptor;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class Am2CmVarService extends BasePluginService implements VarService, PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmVarService.class);

    private final TargetUserSettingProvider targetUserSettingProvider;
    private final ApplicationProperties applicationProperties;
    /**
     * Tool properties are fetched once in the constructor, and every tool path helper below reuses
     * them.
     */
    private final ApplicationProperties.ToolProperties toolProperties;
    private final AmbariClient ambariClient;

    public Am2CmVarService(
            PluginDetailsProvider pluginDetailsProvider,
            TargetUserSettingProvider targetUserSettingProvider,
            ApplicationProperties applicationProperties,
            AmbariClient ambariClient) {
        super(pluginDetailsProvider);
        this.targetUserSettingProvider = targetUserSettingProvider;
        this.applicationProperties = applicationProperties;
        this.toolProperties = this.applicationProperties.getTool();
        this.ambariClient = ambariClient;
    }

    /**
     * Builds a new list on each call. Entries given a plain value are computed right here, so
     * configuration or substitution errors surface at once: script path, deployment template, skip
     * flag, user settings file, both blueprints and the upgrade script path. Supplier entries
     * defer their work until read.
     */
    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor substitutor,
                                                               Set<String> clusterServices) {

        String targetClusterId = targetCluster.getClusterId();

        // The cluster topology entry calls this supplier too, so the topology file is resolved
        // under the same config directory. Each get() recomputes the path.
        final Supplier<String> configPathSupplier = () -> getConfigPath(substitutor);
        // This supplier and the next query the provider again on every get(). The runtime repo
        // entry calls both, while the GPL extras entry calls only the version supplier.
        final Supplier<TargetVersion> targetVersionSupplier = () -> targetUserSettingProvider.getTargetVersion(targetCluster.getTargetServerId(), targetClusterId);
        final Supplier<String> clusterFullVersionSupplier = () -> targetUserSettingProvider.getTargetClusterFullVersion(targetCluster.getTargetServerId(), targetClusterId);
        // All four Infra Solr descriptors share this supplier, so they derive the service name
        // from the source cluster's current version in the same way.
        final Supplier<String> infraSolrServiceNameSupplier = () -> getInfraSolrServiceName(sourceCluster.getCurrentVersion());

        final Am2CmBuiltInVarDescriptorFactory builtInVarDescriptorFactory = new Am2CmBuiltInVarDescriptorFactory();

        // Copying into an ArrayList makes the returned list resizable, unlike the fixed-size view
        // from Arrays.asList.
        return new ArrayList<>(Arrays.asList(
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_SCRIPT_PATH, substitutor.replace(toolProperties.getPath())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_DEPLOYMENT_TEMPLATE_FILE, getDeploymentTemplatePath(substitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_SKIP_PRE_UPGRADE, toolProperties.getPreUpgradeCheck().isSkip()),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_USER_SETTINGS_FILE, getUserSettingsFile(substitutor)),

                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CONFIG_PATH, configPathSupplier),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CLUSTER_TOPOLOGY_FILE, () -> getClusterTopologyFile(substitutor, configPathSupplier.get())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_AMBARI_BLUEPRINT_FILE, getAmbariBlueprintFile(substitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CM_BLUEPRINT_FILE, getCmBlueprintFile(substitutor)),

                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.HDP_CONFIG_UPGRADE_SCRIPT_PATH, getHdpConfigUpgradeScriptPath(substitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_CLDR_RUNTIME_REPO, () -> ParcelUtils.getCldrRuntimeParcelRepoUrl(targetVersionSupplier.get(), clusterFullVersionSupplier.get())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_GPLEXTRAS_REPO, () -> ParcelUtils.getGplextrasParcelRepoUrl(targetVersionSupplier.get())),

                // Deploy Accumulo
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.DEPLOY_ACCUMULO, () -> getDeployAccumulo(targetCluster.getTargetServerId(), targetClusterId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_ACCUMULO_VERSION, () -> getCmClusterAccumuloFullVersion(targetCluster.getTargetServerId(), targetClusterId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_ACCUMULO_REPO, () -> getCmClusterAccumuloParcelPath(targetCluster.getTargetServerId(), targetClusterId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.ACCUMULO_CSD_URL, () -> getCmClusterAccumuloCsdPath(targetCluster.getTargetServerId(), targetClusterId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PAYWALL_USER, () -> getPaywallUser(targetCluster.getTargetServerId(), targetClusterId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PAYWALL_PASSWORD, () -> getPaywallPassword(targetCluster.getTargetServerId(), targetClusterId)),

                new DistributeGplExtrasParcelVarDescriptor(ambariClient, sourceCluster),
                new EtcServiceDirsVarDescriptor(clusterServices),
                new HdpVersionVarDescriptor(ambariClient, sourceCluster),
                new HdfsIsHAVarDescriptor(ambariClient, sourceCluster),
                new RangerIsHAVarDescriptor(ambariClient, sourceCluster),
                new OozieIsHAVarDescriptor(ambariClient, sourceCluster),
                new InfraSolrZKConnectionStringVarDescriptor(ambariClient, sourceCluster, infraSolrServiceNameSupplier),
                new InfraSolrCollectionsVarDescriptor(ambariClient, sourceCluster, infraSolrServiceNameSupplier, clusterServices),
                new InfraSolrServiceNameVarDescriptor(infraSolrServiceNameSupplier, clusterServices),
                new InfraSolrClientScriptPathVarDescriptor(infraSolrServiceNameSupplier, applicationProperties.getSolrClientTool(), substitutor),
                new KnoxPasswordSaltVarDescriptor()
        ));
    }

    /**
     * Joins the tool data directory with the deployment template file name through PathUtils,
     * applying the substitutor. The user settings, Ambari blueprint and CM blueprint helpers below
     * follow the same pattern.
     */
    private String getDeploymentTemplatePath(StringSubstitutor substitutor) {
        final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getDeploymentTemplate().getFileName());
    }

    private String getUserSettingsFile(StringSubstitutor substitutor) {
        final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getUserSetting().getFileName());
    }

    /**
     * Returns the configuration directory itself rather than a file inside it. The topology file
     * is later located within this directory.
     */
    private String getConfigPath(StringSubstitutor substitutor) {
        final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getConfDir());
    }

    /**
     * Unlike the other helpers, the parent here is the already-resolved config path passed in, not
     * the tool data path.
     */
    private String getClusterTopologyFile(StringSubstitutor substitutor, String configPath) {
        return PathUtils.getPath(substitutor, configPath, toolProperties.getData().getClusterTopology().getFileName());
    }

    private String getAmbariBlueprintFile(StringSubstitutor substitutor) {
        final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getAmbariBlueprint().getFileName());
    }

    private String getCmBlueprintFile(StringSubstitutor substitutor) {
        final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getCmBlueprint().getFileName());
    }

    /**
     * Paths.get parses the configured HDP upgrade tool path, and replace() substitutes
     * placeholders in its string form. The result is not joined with the tool data directory.
     */
    private String getHdpConfigUpgradeScriptPath(StringSubstitutor substitutor) {
        final ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties = applicationProperties.getHdpUpgradeTool();
        return substitutor.replace(Paths.get(hdpUpgradeToolProperties.getPath()));
    }

    /**
     * Chooses AMBARI_INFRA_SOLR for exactly "HDP3" or "HDP7" and AMBARI_INFRA for anything else,
     * including null. For example, "HDP2" or "hdp3" gives AMBARI_INFRA, because the comparison
     * uses equals.
     */
    private static String getInfraSolrServiceName(String currentVersion) {
        return CollectionUtils.contains(Arrays.asList("HDP3", "HDP7").listIterator(), currentVersion) ?
                AmbariServices.AMBARI_INFRA_SOLR.name() : AmbariServices.AMBARI_INFRA.name();
    }

    private String getAccumuloTargetVersion(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.CLUSTER_ACCUMULO_VERSION.value, null);
        if (value != null) {
            AccumuloTargetVersion targetVersion = AccumuloTargetVersion.getAccumuloTargetVersion(value.toString());
            if (targetVersion == null) {
                LOGGER.warn("Invalid Accumulo version! value={}", value);
            }
            return targetVersion != null ? targetVersion.getVersion() : null;
        }
        return null;
    }

    /**
     * Defaults to false when the setting is absent. Boolean.parseBoolean returns true only for
     * "true" in any letter case, so a stored "yes" or "1" yields false.
     */
    private boolean getDeployAccumulo(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.DEPLOY_ACCUMULO.value, null);
        if (value != null) {
            return Boolean.parseBoolean(value.toString());
        }
        return false;
    }

    /**
     * Returns the stored setting's string form, or null when it is unset. The CSD path, parcel
     * path and paywall helpers below do the same with their own keys.
     */
    private String getCmClusterAccumuloFullVersion(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.CLUSTER_ACCUMULO_FULL_VERSION.value, null);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    private String getCmClusterAccumuloCsdPath(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.ACCUMULO_CSD_PATH.value, null);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    private String getCmClusterAccumuloParcelPath(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.ACCUMULO_PARCEL_PATH.value, null);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    private String getPaywallUser(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.PAYWALL_USER.value, null);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    private String getPaywallPassword(Long targetServerId, String clusterId) {
        Object value = targetUserSettingProvider.getTargetUserSettingValue(targetServerId, clusterId, UserSettingKey.PAYWALL_PASSWORD.value, null);
        if (value != null) {
            return value.toString();
        }
        return null;
    }


    /**
     * A descriptor with no service name applies to every cluster. Otherwise its service name is
     * upper-cased before the lookup, which assumes clusterServices holds upper-case names. For
     * example, "hdfs" matches when the set contains "HDFS" but not "Hdfs".
     */
    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        return varDescriptor.getServiceName() == null || clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
    }
}
