/*
 * Command-line entry point of the diff tool: parses the arguments, answers a version or help
 * request by exiting, and otherwise runs the comparison with the parsed values, then exits with a
 * status code.
 */
package com.wellerix.migration.diff;

import com.wellerix.migration.common.Utils;

import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDiff {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigDiff.class);

  /**
   * The exit status becomes 1 when any step throws something other than a ParseException; the
   * per-thread argument state is released in finally before the JVM exits.
   */
  public static void main(String[] args) {
    int status = 0;
    try {
      LOGGER.info("java_home: {}", SystemUtils.getJavaHome());

      ConfigDiff configDiff =
              new ConfigDiff(args);

      // Version is checked before help, so with both flags only the version is printed. Each check
      // exits the JVM itself, so performComparison runs only when neither flag was given.
      configDiff.printVersionIfNeeded();
      configDiff.printHelpIfNeeded();

      configDiff.performComparison();
    } catch(ParseException e) {
      // the usage help has already been printed while parsing the arguments
    } catch(Exception e) {
      LOGGER.error("An error occurred!", e);
      Utils.logToConsole("An error occurred during the comparison:" + e);

      status = 1;
    } finally {
      CommandLineManager.cleanup();
    }
    System.exit(status);
  }

  final CommandLineManager commandLineManager;

  public ConfigDiff(String[] args) throws ParseException {
    commandLineManager = CommandLineManager.getCommandLineManager();
    commandLineManager.parseArgs(args);
  }

  public void printHelpIfNeeded() {
    if (commandLineManager.isHelpAsked()) {
      DiffToolHelpFormatter helper = new DiffToolHelpFormatter();
      helper.printHelp("Version:\nam2cm-diff", commandLineManager.getOptions(), true);

      System.exit(0);
    }
  }

  public void printVersionIfNeeded() {
    if (commandLineManager.isVersionAsked()) {
      // The version is the package's Implementation-Version, which the JVM reads from the jar
      // manifest.
      final Package pack = Package.getPackage("com.wellerix.migration.diff");
      final String am2cmDiffVersion = pack.getImplementationVersion();
      Utils.logToConsole("am2cm-diff-" + am2cmDiffVersion);

      System.exit(0);
    }
  }

  /**
   * Copies the parsed values into a new controller; the check that enough paths were given happens
   * there, not here.
   */
  public void performComparison() throws ComparisonException {
    String hdpConfigsSummaryPath = commandLineManager.getHDPConfigSummaryPath();
    String cdpConfigsSummaryPath = commandLineManager.getCDPConfigSummaryPath();
    String configSummariesDir = commandLineManager.getConfigSummariesDir();
    String outputDir = commandLineManager.getOutputDir();
    boolean cdpConfigOnly = commandLineManager.isCdpConfigOnly();

    ConfigComparisonController comparisonController =
            new ConfigComparisonController(hdpConfigsSummaryPath,
                                           cdpConfigsSummaryPath,
                                           configSummariesDir,
                                           outputDir,
                                           cdpConfigOnly);
    comparisonController.performConfigComparison();
  }
}
