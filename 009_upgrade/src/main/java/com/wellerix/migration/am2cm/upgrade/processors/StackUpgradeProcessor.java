/*
 * Upgrades a cluster's stored configurations from the current stack version to the target one, in
 * two passes driven by execute. Behind an experimental flag, it merges the current, target and
 * user Kerberos descriptors, collects the properties each config type should hold, and writes them
 * into the cluster's desired configs, creating any type that is missing. It then reads the
 * non-rolling upgrade pack and the config upgrade pack from the current stack's StackInfo. It
 * walks the tasks of the "Upgrade service configs" group, handing each configure task's change
 * definition to ConfigConverter. Missing packs or a missing group abort the run with a
 * ConfigConvertException.
 */
package com.wellerix.migration.am2cm.upgrade.processors;

import com.wellerix.migration.am2cm.upgrade.CommandLineManager;
import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.converters.ConfigConvertException;
import com.wellerix.migration.am2cm.upgrade.converters.ConfigConverter;
import com.wellerix.migration.am2cm.upgrade.parsers.KerberosUserDescriptorParser;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.controller.AmbariManagementController;
import org.apache.ambari.server.stack.StackManager;
import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.StackId;
import org.apache.ambari.server.state.StackInfo;
import org.apache.ambari.server.state.kerberos.KerberosConfigurationDescriptor;
import org.apache.ambari.server.state.kerberos.KerberosDescriptor;
import org.apache.ambari.server.state.kerberos.KerberosDescriptorFactory;
import org.apache.ambari.server.state.kerberos.KerberosDescriptorUpdateHelper;
import org.apache.ambari.server.state.stack.ConfigUpgradePack;
import org.apache.ambari.server.state.stack.UpgradePack;
import org.apache.ambari.server.state.stack.upgrade.ClusterGrouping;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition;
import org.apache.ambari.server.state.stack.upgrade.ConfigureTask;
import org.apache.ambari.server.state.stack.upgrade.Direction;
import org.apache.ambari.server.state.stack.upgrade.Task;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StackUpgradeProcessor implements UpgradeProcessor {
  private static final Logger LOGGER = LoggerFactory.getLogger(StackUpgradeProcessor.class);
  private final StackManager stackManager;
  private final ConfigConverter configConverter;
  private final StackId currentStackVersion;
  private final StackId targetStackVersion;
  private final AmbariMetaInfo ambariMetaInfo;
  private final KerberosUserDescriptorParser kerberosUserDescriptorParser;
  private final Cluster cluster;
  private final AmbariManagementController ambariManagementController;

  /**
   * Shared command-line singleton; execute reads the experimental feature flags from it.
   */
  private final CommandLineManager commandLineManager = CommandLineManager.getCommandLineManager();

  public StackUpgradeProcessor(StackManager stackManager, Cluster cluster, StackId currentStackVersion, StackId targetStackVersion, AmbariMetaInfo ambariMetaInfo, KerberosUserDescriptorParser kerberosUserDescriptorParser, AmbariManagementController ambariManagementController) {
    this.stackManager = stackManager;
    this.cluster = cluster;
    // The converter is bound to the same cluster whose desired configs this class updates.
    this.configConverter = new ConfigConverter(cluster);
    this.currentStackVersion = currentStackVersion;
    this.targetStackVersion = targetStackVersion;
    this.ambariMetaInfo = ambariMetaInfo;
    this.kerberosUserDescriptorParser = kerberosUserDescriptorParser;
    this.ambariManagementController = ambariManagementController;
  }

  @Override
  public void execute() throws UpgradeException {
    // Flags are matched by their string name, so the Kerberos pass runs only when
    // KERBEROS_DESCRIPTORS was passed on the command line; the change-definition pass always runs.
    if (commandLineManager.getExperimentalFeatureFlags()
        .contains(CommandLineManager.ExperimentalFeatureFlags.KERBEROS_DESCRIPTORS.name))
      upgradeConfigsBasedOnKerberosDescriptors();
    updateConfigsBasedOnChangeDefinitions();
    LOGGER.info("Done");
  }

  private void upgradeConfigsBasedOnKerberosDescriptors() throws UpgradeException {
    Map<String, Map<String, String>> configsToUpdate = getUpdatedConfigsBasedOnKerberosDescriptors();
    updateDesiredConfigs(configsToUpdate);
  }

  private Map<String, Map<String, String>> getUpdatedConfigsBasedOnKerberosDescriptors() throws UpgradeException {
    // Substituted for any null configuration entry so that getProperties can still be called on it
    // inside the stream.
    KerberosConfigurationDescriptor dummyKerberosConfigurationDescriptor = new KerberosConfigurationDescriptor(Collections.emptyMap());
    try {
      KerberosDescriptor previousDescriptor = ambariMetaInfo.getKerberosDescriptor(currentStackVersion.getStackName(), currentStackVersion.getStackVersion(), false);
      KerberosDescriptor newDescriptor = ambariMetaInfo.getKerberosDescriptor(targetStackVersion.getStackName(), targetStackVersion.getStackVersion(), false);

      KerberosDescriptorFactory kerberosDescriptorFactory = new KerberosDescriptorFactory();
      // The user descriptor comes from kerberosUserDescriptorParser, and the next line merges it
      // with the current and target stack descriptors.
      KerberosDescriptor userDescriptor = kerberosDescriptorFactory.createInstance(kerberosUserDescriptorParser.parse());
      KerberosDescriptor kerberosDescriptor = KerberosDescriptorUpdateHelper.updateUserKerberosDescriptor(previousDescriptor, newDescriptor, userDescriptor);

      // Flattens services to components to configurations, keyed by config type; null component or
      // configuration maps count as empty, and null components are dropped.
      return kerberosDescriptor.getServices().values()
          .stream()
          .map(kerberosServiceDesc -> Optional.ofNullable(kerberosServiceDesc.getComponents()).orElse(Collections.emptyMap()).entrySet())
          .flatMap(Collection::stream)
          .map(Map.Entry::getValue)
          .filter(Objects::nonNull)
          .map(componentDesc -> Optional.ofNullable(componentDesc.getConfigurations()).orElse(Collections.emptyMap()).entrySet())
          .flatMap(Collection::stream)
          .map(entry -> new ImmutablePair<>(entry.getKey(), Optional.ofNullable(entry.getValue()).orElse(dummyKerberosConfigurationDescriptor).getProperties()))
          .collect(Collectors.toMap(Pair::getKey, Pair::getValue, (o1, o2) -> {
            // When two components declare the same config type, their property maps are merged,
            // and the later value wins for a shared key; for example {a=1,b=2} merged with {b=3}
            // gives {a=1,b=3}.
            o2.forEach((key, value) -> o1.merge(key, value, (v1, v2) -> v2));
            return o1;
          }));
    } catch (IOException e) {
      // I/O failures while loading or parsing descriptors are rethrown as UpgradeException, so
      // execute stops before the change-definition pass.
      throw new UpgradeException("Error while processing KerberosDescriptors...", e);
    }
  }

  private void updateDesiredConfigs(Map<String, Map<String, String>> configsToUpdate) {
    configsToUpdate.forEach((key, value) -> {
      Config desiredConfigByType = cluster.getDesiredConfigByType(key);
      // A config type absent from the cluster is created empty on the current stack version. Its
      // tag carries the current millisecond time.
      if (desiredConfigByType == null) {
        LOGGER.debug("Adding {} to Desired Configs, as it was non-existent", key);
        desiredConfigByType = ambariManagementController.createConfig(cluster, currentStackVersion, key, new HashMap<>(),
            "kerberos_desc_update_" + System.currentTimeMillis(), Collections.emptyMap());
      }
      LOGGER.debug("Updating properties of {}", key);
      // Writes each merged property map onto that type's desired config object.
      desiredConfigByType.updateProperties(value);
    });
  }

  private void updateConfigsBasedOnChangeDefinitions() {
    final ConfigUpgradePack configUpgradePack = loadConfigUpgradePack();
    // Maps each change-definition ID to its definition, so a configure task's ID selects its
    // change.
    final Map<String, ConfigUpgradeChangeDefinition> configUpgradeChangeDefinitions = configUpgradePack.enumerateConfigChangesByID();
    for (Task task : getTasks()) {
      Task.Type type = task.getType();
      if (type == Task.Type.CONFIGURE) {
        ConfigureTask configureTask = (ConfigureTask) task;
        String configureTaskId = configureTask.getId();
        LOGGER.info("apply configure action {}", configureTaskId);
        // A task ID with no matching definition yields null here, and that null is passed on to
        // the converter.
        ConfigUpgradeChangeDefinition changeDefinition = configUpgradeChangeDefinitions.get(configureTaskId);
        Map<String, String> newValues = configConverter.execute(changeDefinition);
        // The converter's result is only logged here.
        LOGGER.trace("newValues = {}", newValues);
      } else if (type == Task.Type.SERVER_ACTION) {
        // Server actions are logged and skipped, and tasks of any other type are passed over
        // without a log line.
        LOGGER.info("skip server action {}", task);
      }
    }
  }

  private ConfigUpgradePack loadConfigUpgradePack() {
    StackInfo stack = getCurrentStack();
    return stack.getConfigUpgradePack();
  }

  private StackInfo getCurrentStack() {
    return stackManager.getStack(currentStackVersion.getStackName(), currentStackVersion.getStackVersion());
  }

  private List<Task> getTasks() {
    UpgradePack upgradePack = loadUpgradePack();
    // Takes the first upgrade-direction group whose name contains "Upgrade service configs" and
    // casts it to ClusterGrouping. If there is none, it throws ConfigConvertException. Otherwise
    // it returns the task of each execution stage, in stage order.
    return upgradePack.getGroups(Direction.UPGRADE).stream()
        .filter(grouping -> StringUtils.contains(grouping.name, "Upgrade service configs"))
        .map(ClusterGrouping.class::cast)
        .findFirst()
        .orElseThrow(() -> new ConfigConvertException("Missing config upgrade group!!!")).executionStages.stream()
        .map(executeStage -> executeStage.task)
        .collect(Collectors.toList());
  }

  /**
   * The pack is read from the current stack and keyed by the target version, for example
   * "nonrolling-upgrade-3.1". An absent key throws a ConfigConvertException.
   */
  private UpgradePack loadUpgradePack() {
    StackInfo stack = getCurrentStack();
    String packName = "nonrolling-upgrade-" + targetStackVersion.getStackVersion();
    return Optional.ofNullable(stack.getUpgradePacks().get(packName))
        .orElseThrow(() -> new ConfigConvertException("Missing upgrade pack " + packName + "!!!"));
  }

}
