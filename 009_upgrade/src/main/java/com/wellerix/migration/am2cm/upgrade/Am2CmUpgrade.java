/*
 * Command-line entry for the config upgrade. It parses the options and sets the log folder, then
 * loads the upgrade settings, the stack definitions and the cluster's configs, checks the source
 * and target stacks, and keeps a copy of every desired config. After that it runs the stack
 * upgrade processor, moves the cluster to the target stack, generates the blueprint, and finally
 * compares the kept copy with the upgraded configs to write a JSON summary. The Cluster object is
 * the shared state: the blueprint generator and the summary both read the upgraded configs from
 * it, so the order of the steps matters. Every UpgradeException, AmbariException or unchecked
 * exception ends the run with exit code 1.
 */
package com.wellerix.migration.am2cm.upgrade;

import com.wellerix.migration.am2cm.upgrade.blueprint.BlueprintGenerator;
import com.wellerix.migration.am2cm.upgrade.filters.IgnoredConfigTypesFilter;
import com.wellerix.migration.am2cm.upgrade.filters.IgnoredConfigsFilter;
import com.wellerix.migration.am2cm.upgrade.parsers.ConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.KerberosUserDescriptorParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceConfiguration;
import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfiguration;
import com.wellerix.migration.am2cm.upgrade.processors.StackUpgradeProcessor;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.wellerix.migration.common.configsummary.ConfigSummaryService;
import com.wellerix.migration.common.configsummary.model.ConfigChangeType;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.wellerix.migration.common.configsummary.model.HdpConfigSummary;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.ambari.server.AmbariException;
import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.controller.AmbariManagementController;
import org.apache.ambari.server.stack.StackManager;
import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.StackId;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * am2cm-upgrade: reads the cluster from Ambari, upgrades its configs to the target stack through
 * the current stack's upgrade pack, then writes the target blueprint and the HDP configs summary.
 */
public class Am2CmUpgrade {
  /**
   * File name of the summary, joined onto the folder given for config summary exports.
   */
  public static final String HDP_CONFIGS_SUMMARY_JSON = "hdp_configs_summary.json";

  public static void main(String[] args) {
    // System.exit passes the exit code on to the shell; tests call run directly and so keep their
    // JVM.
    System.exit(run(args));
  }

  /**
   * Returns the exit code: 0 when done, 1 on bad options or a failed step.
   */
  public static int run(String[] args) {
    final CommandLineManager commandLineManager = CommandLineManager.getCommandLineManager();
    try {
      commandLineManager.parseArgs(args);
    } catch (ParseException e) {
      System.err.println(e.getMessage());
      return 1;
    }
    // Read by logback.xml, so it is set before the first logger is made.
    System.setProperty("am2cm.upgrade.log.dir", Utils.getLogDir());
    final Logger logger = LoggerFactory.getLogger(Am2CmUpgrade.class);
    try {
      // The config folder is cleared before any parser below runs.
      if (commandLineManager.isReloadAmbariData()) {
        Utils.clearConfigDir();
      }
      final UpgradeConfiguration upgradeConfiguration =
          (UpgradeConfiguration) new UpgradeConfigParser(commandLineManager.getConfigFile()).parse();
      final ServiceConfigParser serviceConfigParser = new ServiceConfigParser(commandLineManager.getServiceConfigFile());
      final StackManager stackManager = new StackManager(Paths.get(Utils.getAm2CmHomeDir(), "stacks"));
      final AmbariMetaInfo ambariMetaInfo = new AmbariMetaInfo(stackManager);
      final AmbariManagementController ambariManagementController = new AmbariManagementController(ambariMetaInfo);

      final Cluster cluster = new ConfigParser().parse();
      final StackId currentStack = cluster.getCurrentStackVersion();
      // The target keeps the current stack name and takes only its version from the options.
      final StackId targetStack = new StackId(currentStack.getStackName(), commandLineManager.getTargetVersion());
      // Checked before any config is changed, so a mismatch stops the run with the cluster's
      // configs untouched.
      checkStacks(commandLineManager.getSourceVersion(), currentStack, targetStack, ambariMetaInfo);
      final Map<String, Map<String, String>> originalConfigs = new HashMap<>();
      // Each property map is copied, so the snapshot keeps the pre-upgrade values for the summary
      // even after the upgrade changes the cluster's configs.
      cluster.getDesiredConfigs().forEach((type, config) -> originalConfigs.put(type, new HashMap<>(config.getProperties())));

      logger.info("Upgrading the configs of cluster {} from {} to {}", cluster.getClusterName(), currentStack, targetStack);
      // The processor is given currentStack explicitly, and it runs before the cluster is switched
      // to the target stack on the next line.
      new StackUpgradeProcessor(stackManager, cluster, currentStack, targetStack, ambariMetaInfo,
          new KerberosUserDescriptorParser(), ambariManagementController).execute();
      cluster.setCurrentStackVersion(targetStack);
      // Runs after the stack switch, so the blueprint is built from the upgraded configs and the
      // target stack.
      new BlueprintGenerator(serviceConfigParser, cluster, upgradeConfiguration, ambariManagementController).generate();
      writeConfigsSummary((ServiceConfiguration) serviceConfigParser.parse(), upgradeConfiguration, originalConfigs, cluster,
          Paths.get(commandLineManager.getDirForConfigSummariesExport(), HDP_CONFIGS_SUMMARY_JSON).toString());
      return 0;
    } catch (UpgradeException | AmbariException | RuntimeException e) {
      logger.error("am2cm-upgrade failed: {}", e.getMessage());
      logger.debug("Cause", e);
      return 1;
    }
  }

  /**
   * -sv, when given, must name the cluster's stack (HDP3 for HDP-3.1); both stacks need a definition.
   */
  private static void checkStacks(String sourceVersion, StackId currentStack, StackId targetStack, AmbariMetaInfo ambariMetaInfo)
      throws UpgradeException, AmbariException {
    // The stack name plus the major version; for example, stack "S" at version "3.1" gives "S3",
    // and because the comparison ignores case, "-sv s3" also matches.
    final String clusterSourceVersion = currentStack.getStackName() + currentStack.getStackVersion().split("\\.")[0];
    if (sourceVersion != null && !sourceVersion.equalsIgnoreCase(clusterSourceVersion)) {
      throw new UpgradeException(String.format("The source version %s doesn't match the cluster's stack %s", sourceVersion, currentStack));
    }
    // The returned stacks are discarded; the calls only make the run fail with an AmbariException
    // when either stack has no definition.
    ambariMetaInfo.getStack(currentStack.getStackName(), currentStack.getStackVersion());
    ambariMetaInfo.getStack(targetStack.getStackName(), targetStack.getStackVersion());
  }

  /**
   * One summary per service of the service config file whose config types the upgrade changed,
   * listing the keys added, changed or deleted; ignored config types and keys are left out.
   */
  private static void writeConfigsSummary(ServiceConfiguration serviceConfiguration, UpgradeConfiguration upgradeConfiguration,
                                          Map<String, Map<String, String>> originalConfigs, Cluster cluster, String summaryFile) {
    final IgnoredConfigTypesFilter ignoredConfigTypesFilter = new IgnoredConfigTypesFilter(upgradeConfiguration.getIgnoredConfigTypes());
    final IgnoredConfigsFilter ignoredConfigsFilter = new IgnoredConfigsFilter(upgradeConfiguration.getIgnoredConfigs());
    final List<ConfigSummary> summaries = new ArrayList<>();
    serviceConfiguration.getConfigTypesByService().forEach((service, configTypes) -> {
      // One summary per service from the service config file, filled by the loop below.
      final HdpConfigSummary summary = new HdpConfigSummary(service, null, new ArrayList<>());
      // Ignored config types are skipped as a whole before any of their keys is compared.
      configTypes.stream().filter(ignoredConfigTypesFilter::isConfigTypeEnabled).forEach(configType -> {
        // A type that did not exist before the upgrade counts as empty, so all its keys show as
        // ADDED; a type that the upgrade removed shows all its keys as DELETED.
        final Map<String, String> original = originalConfigs.getOrDefault(configType, Collections.emptyMap());
        final Config config = cluster.getDesiredConfigByType(configType);
        final Map<String, String> upgraded = config == null ? Collections.emptyMap() : config.getProperties();
        // The TreeSet forms the union of old and new keys in sorted order, so each service's
        // entries come out sorted by key.
        final Set<String> keys = new TreeSet<>(original.keySet());
        keys.addAll(upgraded.keySet());
        keys.stream().filter(key -> ignoredConfigsFilter.isConfigEnabled(configType, key)).forEach(key -> {
          final String before = original.get(key);
          final String after = upgraded.get(key);
          // A key that maps to null counts as absent on either side.
          if (before == null) {
            summary.addConfig(key, null, key, after, ConfigChangeType.ADDED);
          } else if (after == null) {
            summary.addConfig(key, before, null, null, ConfigChangeType.DELETED);
          } else if (!Objects.equals(before, after)) {
            summary.addConfig(key, before, key, after, ConfigChangeType.CHANGED);
          }
        });
      });
      // Services without a single change are left out of the file.
      if (!summary.getConfigs().isEmpty()) {
        summaries.add(summary);
      }
    });
    // The summary file is written even when no service changed, with an empty list.
    new ConfigSummaryService().generateConfigsSummaryJson(summaries, summaryFile);
  }
}
