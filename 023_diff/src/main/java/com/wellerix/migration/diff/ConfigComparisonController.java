/*
 * Produces one diff of the HDP and CDP configuration summaries and writes it as CSV and JSON into
 * the output directory. performConfigComparison checks which inputs were given, resolves the two
 * file paths and reads each JSON array of ConfigSummary objects with Gson. It then merges the two
 * lists and hands the result to ConfigSummaryService. Merging starts from the CDP summaries and
 * folds each HDP summary into the entry for the same service and component, item by item. In
 * CDP-only mode the HDP file is never opened, and the result holds just the CDP summaries.
 */
package com.wellerix.migration.diff;

import com.wellerix.migration.common.Utils;
import com.wellerix.migration.common.configsummary.ConfigSummaryService;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.wellerix.migration.common.configsummary.model.item.ConfigItem;
import com.wellerix.migration.common.configsummary.model.item.DiffConfigItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigComparisonController {

  private static final Logger LOGGER =
          LoggerFactory.getLogger(ConfigComparisonController.class);

  public static final String PATH_DELIMITER = "/";

  private final String hdpConfigsSummaryPath;
  private final String cdpConfigsSummaryPath;
  private final String configSummariesDir;
  private final String outputDir;
  private final boolean cdpConfigOnly;

  public ConfigComparisonController(String hdpConfigsSummaryPath,
                                   String cdpConfigsSummaryPath,
                                   String configSummariesDir,
                                   String outputDir,
                                   boolean cdpConfigOnly) {
    this.hdpConfigsSummaryPath = hdpConfigsSummaryPath;
    this.cdpConfigsSummaryPath = cdpConfigsSummaryPath;
    this.configSummariesDir = configSummariesDir;
    this.outputDir = outputDir;
    this.cdpConfigOnly = cdpConfigOnly;
  }

  public void performConfigComparison() throws ComparisonException {
    // Either the directory or both explicit paths (only the CDP one in CDP-only mode) must be
    // given. An explicit path takes precedence, and only a missing one is resolved from the
    // directory under the default file name.
    if (configSummariesDir == null
            && (cdpConfigsSummaryPath == null || (!cdpConfigOnly && hdpConfigsSummaryPath == null))) {
      // Example: with no sumdir, a CDP path and cdponly set, the check passes; without cdponly the
      // missing HDP path makes it throw.
      throw new ComparisonException("Neither the path of the directory which contains both JSON-s nor the fully " +
              "qualified paths of the JSON-s has given.");
    }

    // The HDP summary is neither read nor logged in CDP-only mode
    File hdpConfigsSummary = cdpConfigOnly ? null :
            new File(hdpConfigsSummaryPath == null ?
                            Paths.get(configSummariesDir, "hdp_configs_summary.json").toString() :
                            hdpConfigsSummaryPath);

    // A missing CDP path is joined to the directory, e.g. sumdir /data gives
    // /data/cdp_configs_summary.json; the check above ensures one of the two is present.
    File cdpConfigSummary =
            new File(cdpConfigsSummaryPath == null ?
                            Paths.get(configSummariesDir, "cdp_configs_summary.json").toString() :
                            cdpConfigsSummaryPath);

    logComparisonInfo(hdpConfigsSummary, cdpConfigSummary);

    // ConfigItem is an interface, so the adapter makes Gson build DiffConfigItem instances for it,
    // which mergeConfigItemLists needs when it casts every item.
    Gson gson =
            new GsonBuilder().disableHtmlEscaping().setPrettyPrinting()
                    .registerTypeAdapter(ConfigItem.class, InterfaceSerializer.interfaceSerializer(DiffConfigItem.class))
                    .create();

    // The anonymous TypeToken subclass keeps the generic element type, so Gson fills the list with
    // ConfigSummary objects rather than untyped maps.
    Type listType =
            new TypeToken<List<ConfigSummary>>() { }.getType();

    // The CDP file is opened first, so a missing CDP summary fails before the HDP one is touched;
    // either missing file ends as an IOException, which becomes a ComparisonException below.
    try (FileReader cdpConfigReader = new FileReader(cdpConfigSummary)) {
      List<ConfigSummary> hdpConfigSummaries = new ArrayList<>();

      if (!cdpConfigOnly) {
        try (FileReader hdpConfigReader =
                new FileReader(hdpConfigsSummary)) {
          hdpConfigSummaries = gson.fromJson(hdpConfigReader, listType);
        }
      }

      List<ConfigSummary> cdpConfigSummaries =
              gson.fromJson(cdpConfigReader, listType);

      List<ConfigSummary> result =
              getMergedConfigSummaries(hdpConfigSummaries, cdpConfigSummaries);

      ConfigSummaryService summaryService = new ConfigSummaryService();

      String header = "Service\tComponent\tCDP Change type\tHDP Change type\tHDP original Key\tHDP original Value\tHDP7 Key\tHDP7 Value\tCM Key\tCM Value\tHosts\n";
      // Paths are plain concatenation, e.g. outdir /tmp/out gives
      // /tmp/out/config_summaries_diff.csv and /tmp/out/config_summaries_diff.json.
      summaryService.generateConfigSummaryCsv(result, outputDir + PATH_DELIMITER + "config_summaries_diff.csv", header);
      summaryService.generateConfigsSummaryJson(result, outputDir + PATH_DELIMITER + "config_summaries_diff.json");
    } catch (IOException e) {
      e.printStackTrace();
      LOGGER.error("Unable to find the configs-summary file", e);
      throw new ComparisonException("Unable to find the configs-summary file.");
    }

    LOGGER.info("Config comparison completed!");
    Utils.logToConsole("Config comparison completed!");
  }

  private void logComparisonInfo(File hdpConfigsSummary, File cdpConfigSummary) {
    LOGGER.info("Comparing the configs summaries...");
    Utils.logToConsole("Comparing the configs summaries...");

    if (!cdpConfigOnly) {
      LOGGER.info("The path of the HDP configs summary: " + hdpConfigsSummary.getAbsolutePath());
      Utils.logToConsole("The path of the HDP configs summary: " + hdpConfigsSummary.getAbsolutePath());
    }

    LOGGER.info("The path of the CDP configs summary: " + cdpConfigSummary.getAbsolutePath());
    Utils.logToConsole("The path of the CDP configs summary: " + cdpConfigSummary.getAbsolutePath());
  }

  /**
   * The result lists the CDP summaries first, then each unmatched HDP summary in input order, and
   * the CDP summaries' item lists are changed in place. The lookup scans the growing merged list,
   * so an HDP summary can also merge into an earlier HDP one; only the first match is used.
   */
  private List<ConfigSummary> getMergedConfigSummaries(List<ConfigSummary> hdpConfigSummary,
                                                       List<ConfigSummary> cdpConfigSummary) {
    List<ConfigSummary> mergedConfigSummary = new ArrayList<>();
    mergedConfigSummary.addAll(cdpConfigSummary);

    for (ConfigSummary summary : hdpConfigSummary) {
      ConfigSummary sameServiceConfig =
              mergedConfigSummary.stream().filter(conf -> conf.isSameServiceAndComponent(summary)).findFirst().orElse(null);

      if (sameServiceConfig != null) {
        mergeConfigItemLists(sameServiceConfig.getConfigs(), summary.getConfigs());
      } else {
        // Fall back to the service name when the component name is absent
        if (summary.getComponentName() == null) {
          // This runs after the lookup, so matching used the original null component name.
          summary.setComponentName(summary.getServiceName());
        }

        mergedConfigSummary.add(summary);
      }
    }

    return mergedConfigSummary;
  }

  /**
   * Each incoming item merges into the first existing item it is mergeable with. Unmatched items
   * are appended only after the loop, so incoming items are compared only against the original
   * items. Example: existing [a] and incoming [b, b2], neither mergeable with a, give [a, b, b2]
   * even if b2 is mergeable with b.
   */
  private void mergeConfigItemLists(List<ConfigItem> items, List<ConfigItem> itemsToMerge) {
    List<ConfigItem> itemsWhichIsNotInOrigin = new ArrayList<>();
    for (ConfigItem itemToMerge : itemsToMerge) {
      boolean isInOrigin = false;
      for (ConfigItem item : items) {
        DiffConfigItem diffConfigItemToMerge = (DiffConfigItem) itemToMerge;
        DiffConfigItem diffConfigItem = (DiffConfigItem) item;

        if (diffConfigItem.isMergeable(diffConfigItemToMerge)) {
          diffConfigItem.mergeInto(diffConfigItemToMerge);
          isInOrigin = true;
          break;
        }
      }

      if (!isInOrigin) {
        itemsWhichIsNotInOrigin.add(itemToMerge);
      }
    }

    items.addAll(itemsWhichIsNotInOrigin);
  }
}
