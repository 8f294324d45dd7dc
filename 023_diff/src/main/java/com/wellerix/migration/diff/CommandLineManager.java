/*
 * Parses and exposes the diff tool's command-line arguments through one CommandLineManager per
 * thread, obtained with getCommandLineManager and released with cleanup. parseArgs must run first,
 * because it stores the parsed CommandLine that every query method reads; before that call the cmd
 * field is still null. getOptions defines the accepted switches and serves both parsing and help
 * printing. The output directory falls back to a default that is fixed when the class loads.
 */
package com.wellerix.migration.diff;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;

public class CommandLineManager {
  /**
   * withInitial creates an instance lazily on a thread's first get, so repeated calls on one
   * thread return the same parsed state while separate threads never share it.
   */
  private static final ThreadLocal<CommandLineManager> threadLocal = ThreadLocal.withInitial(CommandLineManager::new);

  /**
   * Computed once at class load, so changing the environment variable afterwards has no effect;
   * the same value feeds both the help text and getOutputDir.
   */
  private static final String DEFAULT_OUTPUT_DIR = getDefaultOutputDir();

  private CommandLine cmd;

  public static CommandLineManager getCommandLineManager() {
    return threadLocal.get();
  }

  public static void cleanup() {
    threadLocal.remove();
  }

  /**
   * Each constant pairs the short name used for lookups with the long name; commons-cli resolves
   * either spelling on the command line to the same option.
   */
  enum CmdOptions {
    VERSION("v", "version"),
    HDP_CONFIG_SUMMARY("hdp", "hdp-config-summary"),
    CDP_CONFIG_SUMMARY("cdp", "cdp-config-summary"),
    CONFIG_SUMMARIES_DIR("sumdir", "config-summaries-dir"),
    OUTPUT_DIR("outdir", "output-dir"),
    CDP_CONFIG_ONLY("cdponly", "cdp-config-only"),
    HELP("h", "help");

    public final String opt;
    public final String longOpt;

    CmdOptions(String opt, String longOpt) {
      this.opt = opt;
      this.longOpt = longOpt;
    }
  }

  /**
   * Prefers the AM2CM_OUTPUT_DIR environment variable; when it is unset, empty or only whitespace,
   * new File("") resolves to the absolute current working directory.
   */
  private static String getDefaultOutputDir() {
    String outputDir = getAm2CmOutputDir();
    if (StringUtils.isBlank(outputDir)) {
      outputDir = new File("").getAbsolutePath();
    }
    return outputDir;
  }

  private static String getAm2CmOutputDir() {
    return System.getenv("AM2CM_OUTPUT_DIR");
  }

  private CommandLineManager() {
  }

  /**
   * On a syntax error the usage is printed before the exception is rethrown, so callers can
   * swallow ParseException without printing anything; cmd keeps its previous value in that case.
   */
  public void parseArgs(String[] args) throws ParseException {
    Options options = getOptions();

    try {
      CommandLineParser parser = new DefaultParser();
      cmd = parser.parse(options, args);
    } catch (ParseException e) {
      DiffToolHelpFormatter helper = new DiffToolHelpFormatter();
      helper.printHelp("am2cm-diff", options, true);
      throw e;
    }
  }

  /**
   * Builds a fresh Options on each call; hdp, cdp, sumdir and outdir each take one argument, while
   * cdponly, h and v are plain flags.
   */
  public Options getOptions() {
    Options options = new Options();
    options.addOption(Option.builder(CmdOptions.HDP_CONFIG_SUMMARY.opt)
                            .longOpt(CmdOptions.HDP_CONFIG_SUMMARY.longOpt)
                            .hasArg()
                            .desc("The fully qualified path of where the" +
                                    " hdp_configs_summary.json is present (including the filename)")
                            .build())
            .addOption(Option.builder(CmdOptions.CDP_CONFIG_SUMMARY.opt)
                            .longOpt(CmdOptions.CDP_CONFIG_SUMMARY.longOpt)
                            .hasArg()
                            .desc("The fully qualified path of where the" +
                                    " cdp_configs_summary.json" +
                                    " is present (including the filename)")
                            .build())
            .addOption(Option.builder(CmdOptions.CONFIG_SUMMARIES_DIR.opt)
                            .longOpt(CmdOptions.CONFIG_SUMMARIES_DIR.longOpt)
                            .hasArg()
                            .desc("The fully qualified path of the dir" +
                                    " where the cdp_configs_summary.json" +
                                    " and the hdp_configs_summary.json are present")
                            .build())
            .addOption(Option.builder(CmdOptions.OUTPUT_DIR.opt)
                            .longOpt(CmdOptions.OUTPUT_DIR.longOpt)
                            .hasArg()
                            .desc("If specified, the result will be exported to the given directory. " +
                                    "Default: " + DEFAULT_OUTPUT_DIR)
                            .build())
            .addOption(Option.builder(CmdOptions.CDP_CONFIG_ONLY.opt)
                            .longOpt(CmdOptions.CDP_CONFIG_ONLY.longOpt)
                            .build())
            .addOption(Option.builder(CmdOptions.HELP.opt).longOpt(CmdOptions.HELP.longOpt)
                            .desc("Print help").build())
            .addOption(Option.builder(CmdOptions.VERSION.opt).longOpt(CmdOptions.VERSION.longOpt)
                            .desc("Print version info").build());

    return options;
  }

  public String getHDPConfigSummaryPath() {
    return cmd.getOptionValue(CmdOptions.HDP_CONFIG_SUMMARY.opt);
  }

  public String getCDPConfigSummaryPath() {
    return cmd.getOptionValue(CmdOptions.CDP_CONFIG_SUMMARY.opt);
  }

  public String getConfigSummariesDir() {
    return cmd.getOptionValue(CmdOptions.CONFIG_SUMMARIES_DIR.opt);
  }

  /**
   * Falls back to DEFAULT_OUTPUT_DIR when outdir was not given, so the result is never null.
   */
  public String getOutputDir() {
    return cmd.getOptionValue(CmdOptions.OUTPUT_DIR.opt, DEFAULT_OUTPUT_DIR);
  }

  public boolean isVersionAsked() {
    return cmd.hasOption(CmdOptions.VERSION.opt);
  }

  public boolean isHelpAsked() {
    return cmd.hasOption(CmdOptions.HELP.opt);
  }

  public boolean isCdpConfigOnly() {
    return cmd.hasOption(CmdOptions.CDP_CONFIG_ONLY.opt);
  }
}
