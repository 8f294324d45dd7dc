/*
 * Reads the source blueprint into two lookup maps, stores them in the shared Cache, then drives a
 * template generator chosen by a subclass and writes its output plus configuration summaries.
 * loadBlueprint must run first: it returns the per-config-type property map that
 * generateCMTemplate(Map) passes to cmTemplateGenerator, and it places both that map and the
 * component-to-hosts map on Cache.getInstance(). A subclass must assign cmTemplateGenerator before
 * generateCMTemplate(Map) is called, because nothing here sets it. A successful run ends with a
 * JSON summary, plus a tab-separated CSV only when Cache.EXPORT_CONFIG_SUMMARY is set.
 */
package com.wellerix.migration;

import com.wellerix.migration.cmtemplate.CMTemplate;
import com.wellerix.migration.cmtemplate.CMTemplateGenerator;
import com.wellerix.migration.cmtemplate.CMTemplateWriter;
import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TemplateFormat;
import com.wellerix.migration.common.configsummary.ConfigSummaryService;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.google.gson.internal.LinkedTreeMap;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class CMMigrationBase {
  private static final Logger LOGGER = LogManager.getLogger(CMMigrationBase.class);

  /**
   * Left unset here; CMMigrationSaas assigns it in its constructor, choosing the blueprint or the
   * deployment-template generator.
   */
  protected CMTemplateGenerator cmTemplateGenerator;
  private final CMTemplateWriter cmTemplateWriter = new CMTemplateWriter();
  private final ConfigSummaryService configSummaryService = new ConfigSummaryService();
  private final KerberosSummaryService kerberosSummaryService = new KerberosSummaryService();

  /**
   * Each subclass implements this; CMMigrationSaas calls loadBlueprint and passes the result to
   * generateCMTemplate(Map).
   */
  public abstract void generateCMTemplate() throws ToolException;

  protected Map<String, Map<String, String>> loadBlueprint()
      throws ToolException {
    Map<String, Map<String, String>> bpConfigsTypeMap = getBpConfigTypeMaps();
    Map<String, HashSet<String>> hostGroupsMap = getHostGroupsMaps();

    LOGGER.trace("**** bpConfigsTypeMap = " + bpConfigsTypeMap);
    LOGGER.trace("**** hostGroupsMap = " + hostGroupsMap);

    // Both maps are placed on the singleton before returning, so code that reads Cache during
    // template generation sees this blueprint's data.
    Cache cache = Cache.getInstance();
    cache.setBpConfigsTypeMap(bpConfigsTypeMap);
    cache.setHostGroupsMap(hostGroupsMap);

    return bpConfigsTypeMap;
  }

  private Map<String, Map<String, String>> getBpConfigTypeMaps()
      throws ToolException {
    // Stays null when the blueprint has no top-level "configurations" entry, and that null is what
    // loadBlueprint then returns and caches.
    Map<String, Map<String, String>> bpConfigsTypeMap = null;

    Map<String, Object> bpMap = Utils.getBlueprint();

    for (Map.Entry<String, Object> entry : bpMap.entrySet()) {
      if (entry.getKey().equals("configurations")) {
        @SuppressWarnings("unchecked")
        List<?> arrayList = (List<?>) entry.getValue();
        bpConfigsTypeMap = getBPConfigsAsMap(arrayList);
      }
    }

    return bpConfigsTypeMap;
  }

  private Map<String, HashSet<String>> getHostGroupsMaps()
      throws ToolException {
    // Likewise stays null when there is no top-level "host_groups" entry.
    Map<String, HashSet<String>> hostGroupsMap = null;

    Map<String, Object> bpMap = Utils.getBlueprint();

    for (Map.Entry<String, Object> entry : bpMap.entrySet()) {
      if (entry.getKey().equals("host_groups")) {
        @SuppressWarnings("unchecked")
        List<?> arrayList = (List<?>) entry.getValue();
        hostGroupsMap = getHostGroupsAsMap(arrayList);
      }
    }

    return hostGroupsMap;
  }

  private Map<String, Map<String, String>> getBPConfigsAsMap(List<?> configsList) {
    Map<String, Map<String, String>> configsTypeMap = new HashMap<>();
    Map<String, String> configsMap = null;

    for (Object obj : configsList) {
      @SuppressWarnings("unchecked")
      LinkedTreeMap<String, Object> stringMap = (LinkedTreeMap<String, Object>) obj;

      Iterator<?> it = stringMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
        String config_type_key = (String) pairs.getKey();

        LinkedTreeMap<String, Object> config_type_value = (LinkedTreeMap<String, Object>) pairs.getValue();

        CMMigration.LOGGER.trace("### config_type_key and val = " + config_type_key + " : " + config_type_value);

        Iterator<?> itr1 = stringMap.entrySet().iterator();
        while (itr1.hasNext()) {
          Map.Entry<?, ?> pairs1 = (Map.Entry<?, ?>) itr1.next();
          // This runs once per key of the element, and each pass rebuilds configsMap from the same
          // properties map, so the last copy is the one stored.
          LinkedTreeMap<String, String> stringMap1 = (LinkedTreeMap<String, String>) config_type_value.get("properties");

          Iterator<?> itr2 = stringMap1.entrySet().iterator();
          configsMap = new HashMap<>();
          while (itr2.hasNext()) {
            Map.Entry<?, ?> pairs2 = (Map.Entry<?, ?>) itr2.next();
            // The explicit String casts mean a numeric or boolean property value fails here with
            // ClassCastException.
            configsMap.put((String) pairs2.getKey(), (String) pairs2.getValue());
          }
        }
        configsTypeMap.put(config_type_key, configsMap);
      }
    }

    return configsTypeMap;
  }

  /**
   * Builds component name -> hostnames across all host groups. For example, group A with hosts h1
   * and h2 and group B with host h3, both listing DATANODE, give DATANODE -> {h1,h2,h3}. A group
   * without "hosts" still adds its components as keys, each with an empty set.
   */
  private Map<String, HashSet<String>> getHostGroupsAsMap(List<?> hostGroupsList) {
    Map<String, HashSet<String>> hostGroupsMap = new HashMap<>();

    for (Object obj : hostGroupsList) {
      @SuppressWarnings("unchecked")
      LinkedTreeMap<String, Object> stringMap = (LinkedTreeMap<String, Object>) obj;

      ArrayList<LinkedTreeMap<String, String>> components = (ArrayList<LinkedTreeMap<String, String>>) stringMap.get("components");
      ArrayList<LinkedTreeMap<String, String>> hosts = (ArrayList<LinkedTreeMap<String, String>>) stringMap.getOrDefault("hosts", new ArrayList<>());

      // A host entry without a "hostname" adds null to the set.
      Set<String> hostnames = hosts.stream()
          .map(host -> host.get("hostname"))
          .collect(Collectors.toSet());

      for (LinkedTreeMap<String, String> component : components) {
        String key = component.get("name");
        // If the key is not present, it'll add a new HashSet with the existing hostnames.
        // If the key is present, it'll remap the key to a new HashSet which is the combination
        // of the existing value and the new hostnames
        hostGroupsMap.merge(
            key,
            new HashSet<>(hostnames),
            (oldSet, newSet) -> {
              // Adding to oldSet in place affects only this key, because every key got its own
              // HashSet copy when it was first inserted, so no two components share a set.
              oldSet.addAll(newSet);
              return oldSet;
            }
        );
      }
    }

    return hostGroupsMap;
  }

  /**
   * The config summary is logged from Cache before any template is written. Each template is then
   * written, and the summary files follow.
   */
  public void generateCMTemplate(Map<String, Map<String, String>> bpConfigsTypeMap)
      throws ToolException {

    List<? extends CMTemplate> cmDeploymentTemplates = cmTemplateGenerator.generateCmTemplate(bpConfigsTypeMap);

    // Heap currently reserved by the JVM, turned from bytes into MiB by integer division:
    // 536870912 / 1048576 = 512.
    CMMigration.LOGGER.info("Total current memory: " + Runtime.getRuntime().totalMemory() / (1024L * 1024L) + "MB");

    configSummaryService.logConfigSummary(Cache.getInstance().getConfSummary());

    for (CMTemplate cmDeploymentTemplate : cmDeploymentTemplates) {
      cmTemplateWriter.generateDeploymentTemplate(cmDeploymentTemplate);

      // The cast relies on the generator producing deployment templates in this format;
      // CMMigrationSaas picks CMDeploymentTemplateGenerator for every format other than BLUEPRINT.
      if(Cache.cmTemplateFormat == TemplateFormat.DEPLOYMENT) {
        kerberosSummaryService.generatePrinciplesAndKeytabFiles((CMDeploymentTemplate) cmDeploymentTemplate);
      }
    }

    CMMigration.LOGGER.info("Successfully generated the template");

    List<ConfigSummary> confSummaryTmp = Cache.getInstance().getConfSummary();

    configSummaryService.generateConfigsSummaryJson(confSummaryTmp, getConfigsSummaryJsonPath());

    if (Cache.EXPORT_CONFIG_SUMMARY) {
      // Seven tab-separated column names ending in a newline; the rows come from the same list as
      // the JSON file.
      String header = "Service\tComponent\tChange type\tHDP7 Key\tHDP7 Value\tCM Key\tCM Value\n";
      configSummaryService.generateConfigSummaryCsv(confSummaryTmp, getConfigsSummaryCsvPath(), header);
    }

    Utils.logToConsole("Successfully completed");
  }

  /**
   * Blank covers null, empty and whitespace-only text, and in each case the path falls back to
   * Cache.CONFIG_PATH. With output directory /tmp/out the result is
   * /tmp/out/cdp_configs_summary.json.
   */
  private String getConfigsSummaryJsonPath() {
    String outputDir = Utils.getOutputDir();
    if (StringUtils.isBlank(outputDir)) {
      outputDir = Cache.CONFIG_PATH;
    }
    return Paths.get(outputDir, "cdp_configs_summary.json").toString();
  }

  /**
   * Uses the same directory rule as the JSON path, so both summaries end up side by side.
   */
  private String getConfigsSummaryCsvPath() {
    String outputDir = Utils.getOutputDir();
    if (StringUtils.isBlank(outputDir)) {
      outputDir = Cache.CONFIG_PATH;
    }
    return Paths.get(outputDir, "cdp_configs_summary.csv").toString();
  }
}
