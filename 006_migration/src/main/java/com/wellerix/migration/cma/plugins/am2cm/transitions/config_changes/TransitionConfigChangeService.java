/*
 * Saves a submitted set of config changes for a transition and applies them to two INI files in
 * the tool's conf data directory. executeChange picks the ignore-list file and loads it into
 * Properties. It then lets processConfigChanges route each change either into those Properties or
 * into a custom config-mapping map, which that method writes itself, and finally writes the ignore
 * list back. Both methods resolve paths through ToolService's substitutor for the transition held
 * in Context, after checking that it matches the change's transition id. processConfigChanges also
 * sets static Cache fields from that transition before reading the mapping data.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.plugins.am2cm.tool.ToolService;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.ConfigChange;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.TransitionConfigChange;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TargetRelease;
import com.wellerix.migration.common.Utils;
import com.wellerix.migration.common.mappings.ConfigMappingReader;
import com.wellerix.migration.common.mappings.ConfigMappingWriter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionConfigChangeService extends BasePluginService implements PluginService {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(TransitionConfigChangeService.class);

  /**
   * Used as the log message and as the prefix of every ApiException message thrown here.
   */
  public static final String ERROR_WHILE_PROCESSING_THE_CHANGES =
      "An error occurred while processing the config changes: ";
  private final TransitionConfigChangeRepository transitionConfigChangesRepository;
  private final ToolService toolService;
  /**
   * Source of the transition currently being worked on; getTransitionFromContext compares it with
   * each submitted change.
   */
  private final Context context;

  public TransitionConfigChangeService(PluginDetailsProvider pluginDetailsProvider,
      TransitionConfigChangeRepository configSummaryRepository, ToolService toolService,
      Context context) {
    super(pluginDetailsProvider);
    this.transitionConfigChangesRepository = configSummaryRepository;
    this.toolService = toolService;
    this.context = context;
  }

  /**
   * Per the repository contract, an unknown or unused transition id gives an empty list, not null.
   */
  @Transactional
  public List<TransitionConfigChange> getTransitionConfigChanges(Long transitionId) {
    return transitionConfigChangesRepository.findAllByTransitionId(transitionId);
  }

  /**
   * Execute the given {@link TransitionConfigChange} and persist it on database
   * If the transition exists then the transitionConfigChange will be executed and will write
   * the custom .ini properties changes
   *
   * @param transitionConfigChange The {@link TransitionConfigChange} with the
   * {@link ConfigChange} present on a transition
   * @return the saved TransitionConfigChange
   */
  @Transactional
  public TransitionConfigChange executeTransitionConfigChange(
      TransitionConfigChange transitionConfigChange) {
    // The save and the file changes share one transaction. An ApiException from the context check
    // or from a failed file read or write rolls the save back.
    TransitionConfigChange change = transitionConfigChangesRepository
        .saveAndFlush(transitionConfigChange);

    // Works from the argument as passed in, while the caller gets back the entity returned by
    // saveAndFlush.
    executeChange(transitionConfigChange);

    return change;
  }

  private void executeChange(TransitionConfigChange transitionConfigChanges) {
    // Throws ApiException before any file is touched when the context holds no transition or a
    // different one.
    Transition transition = getTransitionFromContext(transitionConfigChanges);
    StringSubstitutor pathVariableSubstitutor = toolService
        .getPathVariableSubstitutor(transition);
    Path toolConfDataPath = Paths.get(pathVariableSubstitutor
        .replace(toolService.getDataConfPath()));
    // Example: target version "7.1.7" gives "717", and a SaaS migration makes it "717-saas", so
    // the file looked for is service-ignore-config-717-saas.ini.
    String customIniPostfix = transition.getTargetVersion().replace(".", "");
    if (transition.getType().equals(TransitionTypes.SAAS_MIGRATION)) {
      customIniPostfix += "-saas";
    }
    String ignoreConfigCustomIniFile = String.format("service-ignore-config-%s.ini",
        customIniPostfix);
    File ignoreFile = Paths.get(toolConfDataPath.toString(), ignoreConfigCustomIniFile).toFile();
    // Falls back to the generic ignore file, and that file is the one written back below.
    if (!ignoreFile.exists()) {
      ignoreFile = Paths.get(toolConfDataPath.toString(), "service-ignore-config.ini").toFile();
    }
    Properties ignoreProperties = new Properties();
    // If the fallback file is also missing, FileReader throws FileNotFoundException, an
    // IOException, which is turned into an ApiException.
    try (FileReader reader = new FileReader(ignoreFile)) {
      ignoreProperties.load(reader);
      // Edits ignoreProperties in memory only; the mapping file is written inside this call,
      // before the ignore file is rewritten on the next line.
      processConfigChanges(transitionConfigChanges, ignoreProperties);
      writePropertiesToFile(ignoreFile, ignoreProperties);
    } catch (IOException e) {
      LOGGER.error(ERROR_WHILE_PROCESSING_THE_CHANGES, e);
      throw new ApiException(ERROR_WHILE_PROCESSING_THE_CHANGES + e.getMessage());
    }
  }

  /**
   * Checks the transition again, so it holds the same precondition as executeChange.
   */
  private void processConfigChanges(TransitionConfigChange transitionConfigChanges,
      Properties ignoreProperties) {
    Transition transition = getTransitionFromContext(transitionConfigChanges);

    StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
    ApplicationProperties.ToolProperties toolProperties = toolService.getToolProperties();
    Path toolConfDataPath = Paths.get(pathVariableSubstitutor
        .replace(toolService.getDataConfPath()));
    String userSettingsIniPath = pathVariableSubstitutor.replace(
        toolService.getUserSettingsPath());
    String deploymentTemplateFileName = pathVariableSubstitutor.replace(
        toolProperties.getData().getDeploymentTemplate().getFileName());
    String tmpDeploymentTemplatePath = pathVariableSubstitutor.replace(
        toolService.getDataTmpPath() + "/" + deploymentTemplateFileName);
    // These are static fields, shared with any other code using Cache; they are set from the
    // transition here and Cache.cleanup() is called once the mapping file is written.
    Cache.ambariServer = transition.getSourceServer().getHost();
    Cache.ambariPort = transition.getSourceServer().getPort();
    Cache.cmTemplatePath = tmpDeploymentTemplatePath;
    Cache.ambariPassword = transition.getSourceServer().getPassword();
    Cache.ambariUsername = transition.getSourceServer().getUsername();
    Cache.sourceVersion = transition.getSourceVersion();
    // Only an exact "https" keeps https; any other value, including "HTTPS", becomes "http".
    Cache.ambariProtocol = transition.getSourceServer().getProtocol().equals("https") ?
        "https" : "http";
    Cache.ambariClusterName = transition.getSourceClusterId();
    Cache.targetVersion = transition.getTargetVersion();
    Cache.run_silent = true;
    Cache.skip_pre_upgrade = true;
    Cache.blueprintPath = toolConfDataPath + "/bp.json";
    Cache.USER_SETTING_CONFIG = userSettingsIniPath;
    Cache.CONFIG_PATH = toolConfDataPath.toString();
    // Must follow the targetVersion assignment above, since it is derived from that field.
    Cache.targetRelease = TargetRelease.getTargetRelease(Cache.targetVersion);

    Cache cache = Cache.getInstance();
    Map<String, Multimap<String, String>> configMappingMap = cache.getConfigMappingMap();

    ConfigMappingReader reader = new ConfigMappingReader(cache.getServicesList());
    // Example: source "2.6.5" and target "7.1.7" give cm-config-mapping-custom-2.6.5-717.ini. The
    // target is parsed as an int, so "0.9" becomes 9, and a target with letters throws
    // NumberFormatException, which is not caught here.
    String customConfigIniFile = String.format("cm-config-mapping-custom-%s-%d.ini",
        transition.getSourceVersion(),
        Integer.valueOf(transition.getTargetVersion().replace(".", "")));
    // Keyed by section name; the changes below are merged into this map and the whole map is
    // written back afterwards.
    Map<String, Map<String, String>> cp = reader
        .readConfigMapping(customConfigIniFile);
    for (ConfigChange change : transitionConfigChanges.getConfigChanges()) {
      // The two ignore types edit only ignoreProperties, the others edit only cp, and any other
      // override type is skipped. A null override type makes the enum switch throw
      // NullPointerException.
      switch (change.getOverrideType()) {
        case TO_IGNORE:
          addToIgnored(ignoreProperties, change);
          break;
        case REMOVE_FROM_IGNORED:
          removeFromIgnored(ignoreProperties, change, configMappingMap);
          break;
        case OVERRIDE:
          addToCustomConfigMapping(cp, change, "OVERRIDE-");
          break;
        case SAFETY_VALVE_ADD:
          addToSafetyValveConfigMapping(cp, change, "SAFETY_VALVE_ADD-");
          break;
        case SAFETY_VALVE_OVERRIDE:
          addToSafetyValveConfigMapping(cp, change, "SAFETY_VALVE_OVERRIDE-");
          break;
        case ADDED:
          addToCustomConfigMapping(cp, change, "ADD-");
          break;
        default:
          break;
      }
    }
    ConfigMappingWriter writer = new ConfigMappingWriter(cache.getServicesList());
    writer.writeCustomConfigMapping(customConfigIniFile, cp);
    Cache.cleanup();
  }

  private Transition getTransitionFromContext(
      TransitionConfigChange transitionConfigChanges) {
    Transition transition = context.getTransitionContext().getTransition();
    // Long.equals compares by value, so a null transition id on the change always fails this
    // check.
    if (transition == null || !transition.getId()
        .equals(transitionConfigChanges.getTransitionId())) {
      LOGGER.error(ERROR_WHILE_PROCESSING_THE_CHANGES);
      throw new ApiException(ERROR_WHILE_PROCESSING_THE_CHANGES);
    }
    return transition;
  }

  /**
   * Example: service HDFS and component NAMENODE make sure "HDFS-HDFS" and "HDFS-NAMENODE" exist,
   * adding an empty map for a missing key and leaving existing sections as they are.
   */
  private void checkMapServiceAndComponents(ConfigChange change,
      Map<String, Map<String, String>> cp) {
    String serviceService = change.getService() + "-" + change.getService();
    String serviceComponent = change.getService() + "-" + change.getComponent();
    if (!cp.containsKey(serviceService)) {
      cp.put(serviceService, new HashMap<String, String>());

    }

    if (!cp.containsKey(serviceComponent)) {
      cp.put(serviceComponent, new HashMap<String, String>());

    }
  }

  private void addToSafetyValveConfigMapping(Map<String, Map<String, String>> cp,
      ConfigChange change, String svKeyType) {
    // Example: "SAFETY_VALVE_ADD-HDFS-NAMENODE-hdfs-site". The config type is part of the key,
    // unlike the keys built in addToCustomConfigMapping.
    String svKey = svKeyType + change.getService() + "-" + change.getComponent() + "-" + change
        .getConfigType();
    checkMapServiceAndComponents(change, cp);
    Map<String, String> overrideMap = cp.get(svKey);
    if (overrideMap == null) {
      overrideMap = new HashMap<>();
    }
    // An ADD stores the CM key and value, while an OVERRIDE stores the hdp7 key and value; a
    // repeated key replaces the earlier value.
    if (svKeyType.equals("SAFETY_VALVE_ADD-")) {
      overrideMap.put(change.getCmKey(), change.getCmValue());
    } else {
      overrideMap.put(change.getHdp7Key(), change.getHdp7Value());
    }
    // Needed when the map was created above, because a new map is not yet held by cp.
    cp.put(svKey, overrideMap);
  }

  private void addToCustomConfigMapping(Map<String, Map<String, String>> cp, ConfigChange change,
      String overridePrefix) {
    checkMapServiceAndComponents(change, cp);
    String mapKey = overridePrefix + change.getService() + "-" + change.getComponent();
    // Covers both a missing section and a section mapped to null.
    if (!cp.containsKey(mapKey) || cp.get(mapKey) == null) {
      cp.put(mapKey, new HashMap<String, String>());
    }
    // With host names the stored key is built by Utils.getConfigKeyWithHosts; otherwise the plain
    // CM key is used. In both cases a later change with the same key replaces the earlier value.
    if (StringUtils.isNotBlank(change.getHostNames())) {
      cp.get(mapKey).put(Utils.getConfigKeyWithHosts(change.getHostNames(), change.getCmKey()),
          change.getCmValue());
    } else {
      cp.get(mapKey).put(change.getCmKey(), change.getCmValue());
    }
  }

  /**
   * Remove property from ignored list if set.
   *
   * @param properties is set of properties which may contain ignored properties
   * @param change the config change
   * @param configMappingMap is the used to check the key-value pairs
   */
  private void removeFromIgnored(Properties properties, ConfigChange change,
      Map<String, Multimap<String, String>> configMappingMap) {
    // Each service maps to one comma-separated value. The hdp7 and CM keys are removed as whole
    // entries, and the separating commas are left in place.
    String property = properties.getProperty(change.getService());
    // A service with no ignore entry is left untouched.
    if (property != null) {
      // contains() is only a substring pre-check. For example "dfs.x" passes it on "dfs.xy", but
      // removeListed then clears nothing because it matches whole trimmed entries.
      if(StringUtils.isNotBlank(change.getHdp7Key()) && property.contains(change.getHdp7Key())){
        property = removeListed(property, change.getHdp7Key());
      }
      if(StringUtils.isNotBlank(change.getCmKey()) && property.contains(change.getCmKey())){
        property = removeListed(property, change.getCmKey());
      }

      // With no CM key, the CM keys that the mapping data ties to the hdp7 key are also removed.
      if (StringUtils.isBlank(change.getCmKey())) {
        property = replaceByCmKey(change, configMappingMap, property);
      }
      // Stored back even when nothing was removed.
      properties.setProperty(change.getService(), property);

    }
  }

  /**
   * Add the CM property, or the ambari property if there is no CM key, to the ignored list.
   *
   * @param properties is set of properties which may store ignored property
   * @param change the config change
   */
  private void addToIgnored(Properties properties, ConfigChange change) {
    String property = properties.getProperty(change.getService());
    // Nothing is added when either key is already listed. Example: "a,b" with hdp7 "x" and CM "y"
    // becomes "a,b,y".
    if (property != null) {
      if (!isListed(property, change.getHdp7Key()) &&
          (StringUtils.isBlank(change.getCmKey()) ||
          !isListed(property, change.getCmKey()))) {
        property = StringUtils.isBlank(change.getCmKey()) ?
            property.concat(",").concat(change.getHdp7Key()) :
            property.concat(",").concat(change.getCmKey());
        properties.setProperty(change.getService(), property);

      }
    } else {
      // The first key for a service becomes its whole value: the CM key if given, else the hdp7
      // key.
      properties.setProperty(change.getService(),
          StringUtils.isBlank(change.getCmKey()) ? change.getHdp7Key() : change.getCmKey());
    }
  }

  private static boolean isListed(String property, String key) {
    // A blank key never counts as listed.
    if (StringUtils.isBlank(key)) {
      return false;
    }
    // Entries are trimmed before an exact, case-sensitive compare, so "b" is found in "a, b".
    for (String entry : property.split(",")) {
      if (entry.trim().equals(key)) {
        return true;
      }
    }
    return false;
  }

  private static String removeListed(String property, String key) {
    // The -1 limit keeps trailing empty entries, so the entry count is kept: "a,b," with key "b"
    // gives "a,,", while without it the trailing empty entry would be dropped.
    String[] entries = property.split(",", -1);
    for (int i = 0; i < entries.length; i++) {
      if (entries[i].trim().equals(key)) {
        entries[i] = "";
      }
    }
    return String.join(",", entries);
  }

  /**
   * Writes the properties to the specified file.
   *
   * @param file the file to write the properties to.
   * @param properties the properties to write.
   */
  private void writePropertiesToFile(File file, Properties properties) {
    // The header ends with the section line, so every property written below falls under that
    // section.
    String comment =
        "#Here you can specify configurations that can be ignored\n" +
            "#add CM config entry here, if no equivalent CM config then add Ambari config\n" +
            "[CONFIGS-SERVICE-CONFIG-IGNORE-MAPPINGS]\n";
    // Properties.load reads the section header line as a key with an empty value; removing it
    // keeps "[...]=" from being written after the header.
    properties.remove("[CONFIGS-SERVICE-CONFIG-IGNORE-MAPPINGS]");
    // FileWriter truncates the file, so the previous contents, comments included, are replaced by
    // the header and the current properties.
    try (Writer writer = new FileWriter(file)) {
      StringBuilder sb = new StringBuilder();
      sb.append(comment);
      // stringPropertyNames is a set, so entries are not written in the file's original order, and
      // values are written raw without Properties escaping.
      for (String propertyName : properties.stringPropertyNames()) {
        sb.append(propertyName);
        sb.append("=");
        sb.append(properties.getProperty(propertyName));
        sb.append("\n");
      }
      writer.write(sb.toString());
    } catch (IOException e) {
      LOGGER.error(ERROR_WHILE_PROCESSING_THE_CHANGES, e);
      // Not an IOException, so it passes straight through the catch in executeChange.
      throw new ApiException(ERROR_WHILE_PROCESSING_THE_CHANGES + e.getMessage());
    }

  }


  /**
   * Removes from the property the CM keys mapped to the ambari key of the change.
   *
   * @param change the changed properties
   * @param configMappingMap contains all the config mapping ini for automatic replacement
   * @param property  is he property which needs to be checked
   * @return the property without the mapped CM keys
   */
  private String replaceByCmKey(ConfigChange change,
      Map<String, Multimap<String, String>> configMappingMap, String property) {

    // Collects the mappings of every entry whose key starts with the service name; the lookup runs
    // after each entry, on all mappings gathered so far.
    ArrayListMultimap<String, String> multimap = ArrayListMultimap.create();
    for (Map.Entry<String, Multimap<String, String>> entry : configMappingMap.entrySet()) {
      if (entry.getKey().startsWith(change.getService())) {
        multimap.putAll(entry.getValue());
      }
      if (multimap.get(change.getHdp7Key()) != null) {
        List<String> cmKeys = multimap.get(change.getHdp7Key());
        for (String cmKey : cmKeys) {
          // Removal is by plain substring, not by whole entry: with CM key "b", "a,b,c" becomes
          // "a,,c".
          property = property.replace(cmKey, "");
        }
      }
    }
    return property;
  }
}
