/*
 * Builds the Am2Cm plugin's built-in variables from three sources. Tool paths come from the
 * application properties and are expanded through the caller's StringSubstitutor. Per-target user
 * settings are read through TargetUserSettingProvider. Other descriptors take the AmbariClient and
 * source cluster. getBuiltInVarDescriptors is the entry point; most private helpers read one
 * setting or build one path, and the setting readers turn an absent value into null, or false for
 * the deploy flag. The infra Solr service name is picked once from the source cluster version and
 * handed to all four Solr descriptors, and isEnabledVarDescriptor later filters descriptors by the
 * services present in the cluster.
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

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring creates this bean and supplies the four collaborators through the constructor.
 */
@Service
public class Am2CmVarService extends BasePluginService implements VarService, PluginService {
  private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmVarService.class);
  private final TargetUserSettingProvider targetUserSettingProvider;
  private final ApplicationProperties applicationProperties;
  /**
   * The tool section of the application properties, taken once at construction; every tool-path
   * helper reads from this reference.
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
    // Cached here so the helpers need not call getTool on every lookup.
    this.toolProperties = applicationProperties.getTool();
    this.ambariClient = ambariClient;
  }

  @Override
  public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor substitutor, Set<String> clusterServices) {

    String targetClusterId = targetCluster.getClusterId();

    // Computed first because it is both a variable of its own and the base directory of the
    // cluster topology file.
    String configPath = getConfigPath(substitutor);

    // The target version feeds both parcel repo URLs, while the full version is used only for the
    // runtime parcel URL.
    TargetVersion version = targetUserSettingProvider.getTargetVersion(targetCluster.getTargetServerId(), targetClusterId);
    String fullVersion = targetUserSettingProvider.getTargetClusterFullVersion(targetCluster.getTargetServerId(), targetClusterId);

    // Called for its validation warning only; the result is not used
    getAccumuloTargetVersion(targetCluster.getTargetServerId(), targetClusterId);
    // Each of these setting reads yields null, or false for the deploy flag, when the user has not
    // set the value, and that result is stored as the variable's value unchanged.
    String accumuloFullVersion =  getCmClusterAccumuloFullVersion(targetCluster.getTargetServerId(), targetClusterId);
    String accmuloCsdPath = getCmClusterAccumuloCsdPath(targetCluster.getTargetServerId(), targetClusterId);
    String accumuloParcelPath = getCmClusterAccumuloParcelPath(targetCluster.getTargetServerId(), targetClusterId);
    boolean deployAccmulo = getDeployAccumulo(targetCluster.getTargetServerId(), targetClusterId);
    String paywallUser = getPaywallUser(targetCluster.getTargetServerId(), targetClusterId);
    String paywallPassword = getPaywallPassword(targetCluster.getTargetServerId(), targetClusterId);

    // Decided once so the four Solr descriptors below all agree on the service name, for example
    // "HDP3" gives AMBARI_INFRA_SOLR.
    String infraSolrServiceName = getInfraSolrServiceName(sourceCluster.getCurrentVersion());

    // A fresh factory per call; the descriptors it builds hold their values in suppliers made from
    // the locals above.
    Am2CmBuiltInVarDescriptorFactory builtInVarDescriptorFactory = new Am2CmBuiltInVarDescriptorFactory();
    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to give callers a
    // list they can add to or remove from.
    return new ArrayList<>(
        Arrays.asList(
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_SCRIPT_PATH, substitutor.replace(toolProperties.getPath())),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_DEPLOYMENT_TEMPLATE_FILE, getDeploymentTemplatePath(substitutor)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_SKIP_PRE_UPGRADE, Boolean.valueOf(toolProperties.getPreUpgradeCheck().isSkip())),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_USER_SETTINGS_FILE, getUserSettingsFile(substitutor)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CONFIG_PATH, configPath),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CLUSTER_TOPOLOGY_FILE, getClusterTopologyFile(substitutor, configPath)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_AMBARI_BLUEPRINT_FILE, getAmbariBlueprintFile(substitutor)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CM_BLUEPRINT_FILE, getCmBlueprintFile(substitutor)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.HDP_CONFIG_UPGRADE_SCRIPT_PATH, getHdpConfigUpgradeScriptPath(substitutor)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_CLDR_RUNTIME_REPO, ParcelUtils.getCldrRuntimeParcelRepoUrl(version, fullVersion)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_GPLEXTRAS_REPO, ParcelUtils.getGplextrasParcelRepoUrl(version)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.DEPLOY_ACCUMULO, Boolean.valueOf(deployAccmulo)),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_ACCUMULO_VERSION, accumuloFullVersion),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_ACCUMULO_REPO, accumuloParcelPath),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.ACCUMULO_CSD_URL, accmuloCsdPath),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PAYWALL_USER, paywallUser),
            builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PAYWALL_PASSWORD, paywallPassword),
            new DistributeGplExtrasParcelVarDescriptor(ambariClient, sourceCluster),
            new EtcServiceDirsVarDescriptor(clusterServices),
            new HdpVersionVarDescriptor(ambariClient, sourceCluster),
            new HdfsIsHAVarDescriptor(ambariClient, sourceCluster),
            new RangerIsHAVarDescriptor(ambariClient, sourceCluster),
            new OozieIsHAVarDescriptor(ambariClient, sourceCluster),
            new InfraSolrZKConnectionStringVarDescriptor(ambariClient, sourceCluster, infraSolrServiceName),
            new InfraSolrCollectionsVarDescriptor(ambariClient, sourceCluster, infraSolrServiceName, clusterServices),
            new InfraSolrServiceNameVarDescriptor(infraSolrServiceName, clusterServices),
            new InfraSolrClientScriptPathVarDescriptor(infraSolrServiceName, applicationProperties.getSolrClientTool(), substitutor),
            new KnoxPasswordSaltVarDescriptor()
        ));
  }

  private String getDeploymentTemplatePath(StringSubstitutor substitutor) {
    ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
    // The deployment template, user settings file, config directory and both blueprint files all
    // sit under the tool data path and differ only in the name taken from the properties.
    return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getDeploymentTemplate().getFileName());
  }

  private String getUserSettingsFile(StringSubstitutor substitutor) {
    ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
    return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getUserSetting().getFileName());
  }

  private String getConfigPath(StringSubstitutor substitutor) {
    ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
    return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getConfDir());
  }

  private String getClusterTopologyFile(StringSubstitutor substitutor, String configPath) {
    // Unlike its siblings, the topology file is resolved against the config path built earlier
    // rather than the data path.
    return PathUtils.getPath(substitutor, configPath, toolProperties.getData().getClusterTopology().getFileName());
  }

  private String getAmbariBlueprintFile(StringSubstitutor substitutor) {
    ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
    return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getAmbariBlueprint().getFileName());
  }

  private String getCmBlueprintFile(StringSubstitutor substitutor) {
    ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
    return PathUtils.getPath(substitutor, toolData.getPath(), toolData.getCmBlueprint().getFileName());
  }

  private String getHdpConfigUpgradeScriptPath(StringSubstitutor substitutor) {
    ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties = applicationProperties.getHdpUpgradeTool();
    // The configured value goes through Paths.get before substitution, so it must already parse as
    // a path on this platform; replace(Object) then substitutes variables in the path's string
    // form.
    return substitutor.replace(Paths.get(hdpUpgradeToolProperties.getPath()));
  }

  private static String getInfraSolrServiceName(String currentVersion) {
    // Spring's CollectionUtils.contains walks the iterator with null-safe equality, so "HDP3" or
    // "HDP7" selects AMBARI_INFRA_SOLR, while null or any other version, such as "HDP2", falls
    // back to AMBARI_INFRA.
    return CollectionUtils.contains(Arrays.asList("HDP3", "HDP7").listIterator(), currentVersion) ? AmbariServices.AMBARI_INFRA_SOLR.name() :
        AmbariServices.AMBARI_INFRA.name();
  }

  private String getCmClusterAccumuloFullVersion(Long targetServerId, String targetClusterId) {
    Object accumuloVersion = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId,
        targetClusterId,
        UserSettingKey.CLUSTER_ACCUMULO_FULL_VERSION.value,
        null
    );
    // toString lets any stored type through, so a numeric setting of 2 comes back as "2".
    return accumuloVersion != null ? accumuloVersion.toString() : null;
  }

  /**
   * Maps the Accumulo version setting to a known AccumuloTargetVersion; an unrecognised value is
   * logged as a warning and yields null, while an absent setting yields null with no warning.
   */
  private String getAccumuloTargetVersion(Long targetServerId, String targetClusterId) {
    Object accumuloVersion = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId,
        targetClusterId,
        UserSettingKey.CLUSTER_ACCUMULO_VERSION.value,
        null
    );
    if (accumuloVersion != null) {
      // A null result here means the setting has no matching AccumuloTargetVersion.
      AccumuloTargetVersion accumuloTargetVersion = AccumuloTargetVersion.getAccumuloTargetVersion(accumuloVersion.toString());
      if (accumuloTargetVersion == null) {
        LOGGER.warn("Invalid Accumulo version! value={}", accumuloVersion);
      }
      return accumuloTargetVersion != null ? accumuloTargetVersion.getVersion() : null;
    } else {
      return null;
    }
  }

  private boolean getDeployAccumulo(Long targetServerId, String targetClusterId) {
    Object deployAccumulo = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId,
        targetClusterId,
        UserSettingKey.DEPLOY_ACCUMULO.value,
        null
    );
    // Boolean.parseBoolean is case-insensitive and accepts only "true", so "TRUE" gives true but
    // "yes" or "1" gives false, the same as an absent setting.
    return deployAccumulo != null ? Boolean.parseBoolean(deployAccumulo.toString()) : false;
  }

  /**
   * Like the other setting readers, a null default is passed so an absent CSD path stays null.
   */
  private String getCmClusterAccumuloCsdPath(Long targetServerId, String targetClusterId) {
    Object accumuloCsdPath = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId,
        targetClusterId,
        UserSettingKey.ACCUMULO_CSD_PATH.value,
        null
    );
    return accumuloCsdPath != null ? accumuloCsdPath.toString() : null;
  }

  private String getCmClusterAccumuloParcelPath(Long targetServerId, String targetClusterId) {
    Object accumuloParcelPath = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId,
        targetClusterId,
        UserSettingKey.ACCUMULO_PARCEL_PATH.value,
        null
    );
    return accumuloParcelPath != null ? accumuloParcelPath.toString() : null;
  }

  private String getPaywallUser(Long targetServerId, String targetClusterId) {
    // The paywall credentials are read the same way as the Accumulo settings and passed on as
    // plain string variables.
    Object paywallUser = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId, targetClusterId,
        UserSettingKey.PAYWALL_USER.value,
        null
    );
    return paywallUser != null ? paywallUser.toString() : null;
  }

  private String getPaywallPassword(Long targetServerId, String targetClusterId) {
    Object paywallPassword = targetUserSettingProvider.getTargetUserSettingValue(
        targetServerId, targetClusterId,
        UserSettingKey.PAYWALL_PASSWORD.value,
        null
    );
    return paywallPassword != null ? paywallPassword.toString() : null;
  }

  @Override
  public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
    // A descriptor with no service is always enabled. Otherwise its service name is upper-cased
    // before the lookup, so clusterServices must hold upper-case names: a descriptor for "hdfs"
    // matches "HDFS" in the set, but a set holding "Hdfs" would not match.
    return varDescriptor.getServiceName() == null || clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
  }
}
