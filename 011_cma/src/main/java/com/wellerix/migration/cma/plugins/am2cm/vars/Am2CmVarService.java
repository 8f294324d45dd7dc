/*
 * Supplies the built-in variables for this plugin: a fixed list derived from the source cluster,
 * nothing for the target cluster, and a transition list built from tool paths, parcel repositories
 * and per-transition user settings. getBuiltInVarDescriptors concatenates the three lists in
 * source, target, transition order, and builds a fake transition when none is supplied. Path
 * values are resolved with the caller's token substitutor while the list is built. Most setting
 * and parcel values are wrapped in lambdas that read transition user settings only when invoked.
 * isEnabledVarDescriptor filters descriptors against the set of services present on the cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.clients.ambari.AmbariServices;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.ParcelUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.commons.utils.VarUtils;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;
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

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class Am2CmVarService extends BasePluginService implements VarService, PluginService {
    private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmVarService.class);

    /**
     * Supplies the transition type id and additional parameter used to build a fake transition
     * when none is given.
     */
    private final Context context;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final ApplicationProperties applicationProperties;
    /**
     * Tool section of applicationProperties, read once in the constructor and used by every
     * tool-data path helper. The solr client and HDP upgrade tool settings are still read from
     * applicationProperties at call time.
     */
    private final ApplicationProperties.ToolProperties toolProperties;
    /**
     * Passed to the source descriptors, which query the source cluster through it.
     */
    private final Am2CmAmbariClient am2CmAmbariClient;

    public Am2CmVarService(PluginDetailsProvider pluginDetailsProvider,
                           Context context,
                           TransitionUserSettingProvider transitionUserSettingProvider,
                           ApplicationProperties applicationProperties,
                           Am2CmAmbariClient am2CmAmbariClient) {
        super(pluginDetailsProvider);
        this.context = context;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.applicationProperties = applicationProperties;
        this.toolProperties = applicationProperties.getTool();
        this.am2CmAmbariClient = am2CmAmbariClient;
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster,
                                                               Transition transition, StringSubstitutor defaultTokenSubstitutor, Set<String> clusterServices) {

        // A null transition is replaced by a fake one built from the current transition context,
        // so the transition list below always has a transition whose id it can capture.
        if (transition == null) {
            transition = VarUtils.createFakeTransition(context.getTransitionContext().getTransitionTypeId(),
                    sourceCluster, targetCluster, context.getTransitionContext().getTransitionAdditionalParam());
        }

        // Result order is source descriptors, then the always-empty target list, then transition
        // descriptors.
        return Stream.concat(
                Stream.concat(
                getSourceBuiltInVarDescriptors(sourceCluster, defaultTokenSubstitutor, clusterServices).stream(),
                getTargetBuiltInVarDescriptors(targetCluster, defaultTokenSubstitutor).stream()),
                getTransitionBuiltInVarDescriptors(transition, defaultTokenSubstitutor).stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                                     StringSubstitutor defaultTokenSubstitutor,
                                                                     Set<String> clusterServices) {
        // Plain lambda shared by the four Infra Solr descriptors; it reads the cluster's current
        // version and recomputes the service name on each get instead of caching it.
        Supplier<String> infraSolrServiceNameSupplier = () -> getInfraSolrServiceName(sourceCluster.getCurrentVersion());

        // Fixed list of ten descriptors from List.of, so callers cannot modify it; clusterServices
        // is handed to the descriptors that depend on which services exist.
        return List.of(
                new DistributeGplExtrasParcelVarDescriptor(am2CmAmbariClient, sourceCluster),
                new EtcServiceDirsVarDescriptor(clusterServices),
                new HdpVersionVarDescriptor(am2CmAmbariClient, sourceCluster),
                new HdfsIsHAVarDescriptor(am2CmAmbariClient, sourceCluster),
                new RangerIsHAVarDescriptor(am2CmAmbariClient, sourceCluster),
                new OozieIsHAVarDescriptor(am2CmAmbariClient, sourceCluster),
                new InfraSolrZKConnectionStringVarDescriptor(am2CmAmbariClient, sourceCluster, infraSolrServiceNameSupplier),
                new InfraSolrCollectionsVarDescriptor(am2CmAmbariClient, sourceCluster, infraSolrServiceNameSupplier, clusterServices),
                new InfraSolrServiceNameVarDescriptor(infraSolrServiceNameSupplier, clusterServices),
                new InfraSolrClientScriptPathVarDescriptor(infraSolrServiceNameSupplier, applicationProperties.getSolrClientTool(), defaultTokenSubstitutor)
        );
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(TargetCluster targetCluster, StringSubstitutor defaultTokenSubstitutor) {
        // No target-cluster built-ins exist for this plugin; an empty immutable list keeps the
        // concatenation in getBuiltInVarDescriptors uniform.
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor defaultTokenSubstitutor) {
        // transition must not be null here; its id is captured by every lambda below.
        Long transitionId = transition.getId();
        // targetVersion and clusterFullVersion are plain lambdas, so each parcel URL lambda
        // fetches the settings again whenever it is invoked.
        Supplier<TargetVersion> targetVersion = () -> transitionUserSettingProvider.getTargetVersion(transitionId);
        Supplier<String> clusterFullVersion = () -> transitionUserSettingProvider.getTargetClusterFullVersion(transitionId);
        // configPath is reused by the topology lambda, so the topology file is always built under
        // the same configured conf directory.
        Supplier<String> configPath = () -> getConfigPath(defaultTokenSubstitutor);

        // A new factory per call, built with no arguments, so it gets nothing from this service's
        // fields.
        Am2CmBuiltInVarDescriptorFactory builtInVarDescriptorFactory = new Am2CmBuiltInVarDescriptorFactory();

        // String and boolean entries, such as the script path and the skip flag, are computed now
        // while the list is built. Lambda entries perform their user-setting or parcel lookups
        // only when called. The Accumulo and paywall values all come from the transition's user
        // settings, keyed by transition id.
        return List.of(
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_SCRIPT_PATH, defaultTokenSubstitutor.replace(toolProperties.getPath())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_DEPLOYMENT_TEMPLATE_FILE, getDeploymentTemplatePath(defaultTokenSubstitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_SKIP_PRE_UPGRADE, toolProperties.getPreUpgradeCheck().isSkip()),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_USER_SETTINGS_FILE, getUserSettingsFile(defaultTokenSubstitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CONFIG_PATH, configPath),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CLUSTER_TOPOLOGY_FILE, () -> getClusterTopologyFile(defaultTokenSubstitutor, configPath.get())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_AMBARI_BLUEPRINT_FILE, getAmbariBlueprintFile(defaultTokenSubstitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.AM2CM_CM_BLUEPRINT_FILE, getCmBlueprintFile(defaultTokenSubstitutor)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.HDP_CONFIG_UPGRADE_SCRIPT_PATH, getHdpConfigUpgradeScriptPath(defaultTokenSubstitutor)),
                new KnoxPasswordSaltVarDescriptor(),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_CLDR_RUNTIME_REPO, () -> ParcelUtils.getCldrRuntimeParcelRepoUrl(targetVersion.get(), clusterFullVersion.get())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_GPLEXTRAS_REPO, () -> ParcelUtils.getGplextrasParcelRepoUrl(targetVersion.get())),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.DEPLOY_ACCUMULO, () -> getDeployAccumulo(transitionId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_ACCUMULO_VERSION, () -> getCmClusterAccumuloFullVersion(transitionId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PARCEL_ACCUMULO_REPO, () -> getCmClusterAccumuloParcelPath(transitionId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.ACCUMULO_CSD_URL, () -> getCmClusterAccumuloCsdPath(transitionId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PAYWALL_USER, () -> getPaywallUser(transitionId)),
                builtInVarDescriptorFactory.create(Am2CmBuiltInVar.PAYWALL_PASSWORD, () -> getPaywallPassword(transitionId))
        );
    }

    /**
     * Joins the tool data directory with the deployment template file name via PathUtils.getPath,
     * resolving tokens with the given substitutor. The next helpers follow the same pattern with
     * different file names.
     */
    private String getDeploymentTemplatePath(StringSubstitutor stringSubstitutor) {
        ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(stringSubstitutor,
                toolData.getPath(),
                toolData.getDeploymentTemplate().getFileName());
    }

    private String getUserSettingsFile(StringSubstitutor stringSubstitutor) {
        ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(stringSubstitutor,
                toolData.getPath(),
                toolData.getUserSetting().getFileName());
    }

    /**
     * Unlike the file helpers, returns the conf directory under the tool data path, which
     * getClusterTopologyFile then extends.
     */
    private String getConfigPath(StringSubstitutor stringSubstitutor) {
        ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(stringSubstitutor,
                toolData.getPath(),
                toolData.getConfDir());
    }

    /**
     * Takes the resolved conf directory rather than the tool data path, so the topology file is
     * placed inside the conf directory instead of directly under the tool data path.
     */
    private String getClusterTopologyFile(StringSubstitutor stringSubstitutor, String configPath) {
        return PathUtils.getPath(stringSubstitutor,
                configPath,
                toolProperties.getData().getClusterTopology().getFileName());
    }

    private String getAmbariBlueprintFile(StringSubstitutor stringSubstitutor) {
        ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(stringSubstitutor,
                toolData.getPath(),
                toolData.getAmbariBlueprint().getFileName());
    }

    private String getCmBlueprintFile(StringSubstitutor stringSubstitutor) {
        ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
        return PathUtils.getPath(stringSubstitutor,
                toolData.getPath(),
                toolData.getCmBlueprint().getFileName());
    }

    /**
     * Parses the configured HDP upgrade tool path with Path.of and passes the Path to
     * StringSubstitutor.replace, which substitutes tokens in its string form. No tool-data
     * directory is prepended.
     */
    private String getHdpConfigUpgradeScriptPath(StringSubstitutor stringSubstitutor) {
        ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties = applicationProperties.getHdpUpgradeTool();
        return stringSubstitutor.replace(
                Path.of(hdpUpgradeToolProperties.getPath())
        );
    }

    /**
     * Exact, case-sensitive match: "HDP3" or "HDP7" yields the AMBARI_INFRA_SOLR name, while any
     * other version, e.g. "HDP2" or "hdp3", yields AMBARI_INFRA.
     */
    private static String getInfraSolrServiceName(String currentVersion) {
        return CollectionUtils.contains(Arrays.asList("HDP3", "HDP7").listIterator(), currentVersion)
                ? AmbariServices.AMBARI_INFRA_SOLR.name() : AmbariServices.AMBARI_INFRA.name();
    }

    /**
     * A missing setting yields false; otherwise Boolean.parseBoolean accepts "true" in any case,
     * so "TRUE" gives true and "yes" or "1" give false.
     */
    private boolean getDeployAccumulo(Long transitionId) {
        Object targetUserSettingValue = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId,
                UserSettingKey.DEPLOY_ACCUMULO.value,
                null
        );

        if (targetUserSettingValue != null) {
            return Boolean.parseBoolean(targetUserSettingValue.toString());
        }

        return false;
    }

    /**
     * The setting is read with a null default, so an absent value returns null rather than
     * throwing; present values are converted with toString.
     */
    private String getCmClusterAccumuloFullVersion(Long transitionId) {
        Object targetUserSettingValue = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId,
                UserSettingKey.CLUSTER_ACCUMULO_FULL_VERSION.value,
                null
        );

        if (targetUserSettingValue != null) {
            return targetUserSettingValue.toString();
        }

        return null;
    }

    /**
     * Same lookup as the version getter, for the CSD path; null when the transition has no such
     * setting.
     */
    private String getCmClusterAccumuloCsdPath(Long transitionId) {
        Object targetUserSettingValue = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId,
                UserSettingKey.ACCUMULO_CSD_PATH.value,
                null
        );

        if (targetUserSettingValue != null) {
            return targetUserSettingValue.toString();
        }

        return null;
    }

    /**
     * Parcel path setting for Accumulo, returned as its string form, or null when unset.
     */
    private String getCmClusterAccumuloParcelPath(Long transitionId) {
        Object targetUserSettingValue = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId,
                UserSettingKey.ACCUMULO_PARCEL_PATH.value,
                null
        );

        if (targetUserSettingValue != null) {
            return targetUserSettingValue.toString();
        }

        return null;
    }

    /**
     * Returns the paywall user setting as a string, or null when the transition lacks it.
     */
    private String getPaywallUser(Long transitionId) {
        Object targetUserSettingValue = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId,
                UserSettingKey.PAYWALL_USER.value,
                null
        );

        if (targetUserSettingValue != null) {
            return targetUserSettingValue.toString();
        }

        return null;
    }

    /**
     * Password setting read like the user; null when absent, so the built-in variable's value is
     * null.
     */
    private String getPaywallPassword(Long transitionId) {
        Object targetUserSettingValue = transitionUserSettingProvider.getTransitionUserSettingValue(
                transitionId,
                UserSettingKey.PAYWALL_PASSWORD.value,
                null
        );

        if (targetUserSettingValue != null) {
            return targetUserSettingValue.toString();
        }

        return null;
    }

    /**
     * Descriptors without a service name are always enabled. Otherwise the service name is
     * upper-cased before the lookup, so clusterServices must hold upper-case names: "hdfs" matches
     * only if "HDFS" is in the set.
     */
    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        return (varDescriptor.getServiceName() == null) ||
                clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
    }
}
