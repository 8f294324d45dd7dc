/*
 * Prints the diff tool's usage to the console: a banner, the option list, and examples of the two
 * ways to point the tool at the summary files.
 */
package com.wellerix.migration.diff;

import com.wellerix.migration.common.Utils;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public class DiffToolHelpFormatter extends HelpFormatter {

  @Override
  public void printHelp(String cmdLineSyntax, Options options, boolean autoUsage) {
    String helpMessage = "\n############################################################################\n" +
            "############################# Using AM2CM Diff Tool #############################\n" +
            "############################################################################\n";

    Utils.logToConsole(helpMessage);

    // The library's two-argument form prints to standard output with this fixed syntax string, so
    // the cmdLineSyntax and autoUsage values passed in do not affect the output.
    printHelp("AM2CM Diff Tool Options: ", options);

    String howtoRun =
            "\n############################################################################\n" +
            "Example: \n" +
            "./am2cm-diff.sh  --hdp-config-summary " +
            "/PATH/TO/hdp_configs_summary.json  --cdp-config-summary" +
            " /PATH/TO/cdp_configs_summary.json\n\n" +
            "Or by giving only the path of the directory which contains both JSON-s:\n" +
            "./am2cm-diff.sh --config-summaries-dir /PATH/TO/DIR\n" +
            "Note that in this case the JSON-s have to be named with the default hdp_configs_summary.json" +
            " and cdp_configs_summary.json";

    Utils.logToConsole(howtoRun);
  }
}
