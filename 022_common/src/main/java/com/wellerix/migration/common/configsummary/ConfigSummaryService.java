/*
 * Turns a list of ConfigSummary objects into log lines, a pretty-printed JSON file or a
 * tab-separated file. Each public method first sorts a new list by service name, so the caller's
 * list keeps its order. The JSON path also calls sortConfigList on each summary before writing.
 * Write failures are logged or printed rather than thrown.
 */
package com.wellerix.migration.common.configsummary;

import com.wellerix.migration.common.Utils;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigSummaryService {
    private static final Logger LOGGER = LogManager.getLogger(ConfigSummaryService.class);

    /**
     * Logs at three indent levels: a service-component line, then each config map key, then each
     * item's toString. Sorting is by service name only, and stream sorting is stable, so summaries
     * that share a service name stay in input order.
     */
    public void logConfigSummary(List<ConfigSummary> configSummaries) {
        List<ConfigSummary> sortedConfigs = configSummaries.stream().
                sorted(Comparator.comparing(ConfigSummary::getServiceName)).collect(Collectors.toList());

        sortedConfigs.forEach(configSummary -> {
            LOGGER.info("\t" + configSummary.getServiceName() + "-" + configSummary.getComponentName());
            configSummary.getConfigsMap().entrySet().forEach(configSummaryEntry -> {
                LOGGER.info("\t\t" + configSummaryEntry.getKey());
                configSummaryEntry.getValue().forEach(configSummaryItem -> {
                    LOGGER.info("\t\t\t" + configSummaryItem.toString());
                });
            });
        });
    }

    public void generateConfigsSummaryJson(List<ConfigSummary> configs, String filePath) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        final File file = new File(filePath);

        List<ConfigSummary> sortedConfigs = configs.stream().sorted(Comparator.comparing(ConfigSummary::getServiceName))
                .collect(Collectors.toList());
        // Sort the individual summary lists
        sortedConfigs.forEach(ConfigSummary::sortConfigList);

        try (final Writer fileWriter = new FileWriter(file);) {
            // The success message is printed before toJson runs, so it still appears when the
            // write then fails and the catch reports the error.
            Utils.logToConsole("Configs summary JSON is generated at : " + file.getAbsolutePath());
            gson.toJson(sortedConfigs, fileWriter);
        } catch (JsonIOException | IOException e) {
            LOGGER.error("Exception in writing the file", e);
            Utils.logToConsole("Failed to generated summary_config.json reason: " + e.getMessage());
        }
    }

    public void generateConfigSummaryCsv(List<ConfigSummary> configs, String filePath, String header) {
        List<ConfigSummary> sortedConfigs = configs.stream().
                sorted(Comparator.comparing(ConfigSummary::getServiceName)).collect(Collectors.toList());
        // Only null selects the default eight-column header; an empty string is written as is,
        // which leaves no header line.
        if (header == null) {
            header = "Service\tComponent\tChange type\tAmbari Key\tAmbari Value\tCM Key\tCM Value\tHosts\n";
        }
        File file = new File(filePath);
        try (Writer writer = new FileWriter(file)) {
            // The whole content is built in memory and written in one call. FileWriter has already
            // created or truncated the file, so an unchecked exception from writeToCsv leaves it
            // empty.
            StringBuilder sb = new StringBuilder();
            sb.append(header);
            for (ConfigSummary conf : sortedConfigs) {
                sb.append(conf.writeToCsv());
            }
            writer.write(sb.toString());
            Utils.logToConsole("Configs summary exported to: " + file.getAbsolutePath());
        } catch (IOException e) {
            // The failure is only printed to stderr, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    public void generateConfigSummaryCsv(List<ConfigSummary> sortedConfigs, String filePath) {
        // Passes null so the default header is used, and the list is sorted again despite the
        // parameter name.
        this.generateConfigSummaryCsv(sortedConfigs, filePath, null);
    }
}
