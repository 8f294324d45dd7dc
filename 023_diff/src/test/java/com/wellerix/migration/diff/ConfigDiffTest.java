/*
 * Writes an HDP and a CDP config summary with ConfigSummaryService, runs ConfigDiff on them and
 * checks the merged CSV and JSON. It also checks that missing inputs end in ComparisonException
 * with the tool's message.
 */
package com.wellerix.migration.diff;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.common.configsummary.ConfigSummaryService;
import com.wellerix.migration.common.configsummary.model.ConfigChangeType;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.wellerix.migration.common.configsummary.model.HdpConfigSummary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigDiffTest {

  /**
   * The temporary folder holds both input summaries and is also the output folder for the diff
   * files.
   */
  @TempDir
  Path dir;

  @AfterEach
  void cleanup() {
    // Runs after every test, including those that throw, so each ConfigDiff starts from the same
    // command-line state.
    CommandLineManager.cleanup();
  }

  @Test
  void mergesTheChangedAddedAndDeletedHdpConfigsIntoTheCdpSummary() throws Exception {
    // the summaries as the upgrade tool and the conversion tool write them
    HdpConfigSummary hdfs = new HdpConfigSummary("HDFS", null, new ArrayList<>());
    // The arguments are original key, original value, HDP7 key, HDP7 value and change type. Here
    // replication went from 3 to 2, matching the CSV row "dfs.replication 3 dfs.replication 2".
    hdfs.addConfig("dfs.replication", "3", "dfs.replication", "2", ConfigChangeType.CHANGED);
    hdfs.addConfig("dfs.new.feature", null, "dfs.new.feature", "true", ConfigChangeType.ADDED);
    // A deleted config has no new key or value, so it has no CDP counterpart.
    hdfs.addConfig("dfs.old.setting", "abc", null, null, ConfigChangeType.DELETED);
    ConfigSummary namenode = new ConfigSummary("HDFS", "NAMENODE", new ArrayList<>(), List.of("nn1.example.com"));
    // In the CDP summary the first key and value are the HDP7 ones and the second pair is the CM
    // ones. The diff joins on the HDP7 key, so dfs.replication links to dfs_replication.
    namenode.addConfig("dfs.replication", "2", "dfs_replication", "2", ConfigChangeType.MAPPED);
    namenode.addConfig("dfs.new.feature", "true", "dfs_new_feature", "true", ConfigChangeType.MAPPED);
    ConfigSummaryService summaryService = new ConfigSummaryService();
    summaryService.generateConfigsSummaryJson(List.of(hdfs), dir.resolve("hdp_configs_summary.json").toString());
    summaryService.generateConfigsSummaryJson(List.of(namenode), dir.resolve("cdp_configs_summary.json").toString());

    // The long option names are used here; the second test passes the short forms.
    new ConfigDiff(new String[]{"--hdp-config-summary", dir.resolve("hdp_configs_summary.json").toString(),
        "--cdp-config-summary", dir.resolve("cdp_configs_summary.json").toString(),
        "--output-dir", dir.toString()}).performComparison();

    // The rows are tab-separated and containsExactly also fixes their order. The deleted config
    // still gets component NAMENODE and host nn1.example.com from the CDP summary of its service,
    // with empty CDP change type, HDP7 and CM columns.
    assertThat(Files.readAllLines(dir.resolve("config_summaries_diff.csv"))).containsExactly(
        "Service\tComponent\tCDP Change type\tHDP Change type\tHDP original Key\tHDP original Value\tHDP7 Key\tHDP7 Value\tCM Key\tCM Value\tHosts",
        "HDFS\tNAMENODE\t\tDELETED\tdfs.old.setting\tabc\t\t\t\t\tnn1.example.com",
        "HDFS\tNAMENODE\tMAPPED\tADDED\tdfs.new.feature\t\tdfs.new.feature\ttrue\tdfs_new_feature\ttrue\tnn1.example.com",
        "HDFS\tNAMENODE\tMAPPED\tCHANGED\tdfs.replication\t3\tdfs.replication\t2\tdfs_replication\t2\tnn1.example.com");
    // The JSON output holds the same merged rows, checked through three of its fields.
    assertThat(Files.readString(dir.resolve("config_summaries_diff.json")))
        .contains("\"hdpChangeType\": \"DELETED\"", "\"origValue\": \"3\"", "\"cmKey\": \"dfs_new_feature\"");
  }

  @Test
  void missingInputsEndWithTheToolsMessage() {
    // -hdp, -cdp and -outdir are accepted like the long options. A summary path that does not
    // exist ends with the fixed message instead of an I/O error.
    assertThatThrownBy(() -> new ConfigDiff(new String[]{"-hdp", dir.resolve("missing.json").toString(),
        "-cdp", dir.resolve("cdp.json").toString(), "-outdir", dir.toString()}).performComparison())
        .isInstanceOf(ComparisonException.class)
        .hasMessage("Unable to find the configs-summary file.");

    // With -cdponly and no summary path given, the message names the missing directory path.
    assertThatThrownBy(() -> new ConfigDiff(new String[]{"-cdponly", "-outdir", dir.toString()}).performComparison())
        .isInstanceOf(ComparisonException.class)
        .hasMessageStartingWith("Neither the path of the directory");
  }
}
