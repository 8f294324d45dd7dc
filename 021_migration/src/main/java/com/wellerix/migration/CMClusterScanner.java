/*
 * Command-line tool that parses its arguments with Apache Commons CLI and gathers cluster
 * definitions into a topology YAML file. With no CM server base URL it runs a general scan; with
 * one it scans only the named cluster on that server. The parsed CommandLine in cmd is shared
 * state: the constructor fills it, and every getter reads it, adding fixed defaults. The getters
 * implement CmConfigInputHandler so that CommandLineHelper.createCMConfigFromInputs can pull
 * connection settings from this object. main reports any exception on the console and exits with
 * status 1.
 */
package com.wellerix.migration;

import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.scanner.ClusterScannerService;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uses ClusterScannerService to scan for clusters and writes the result to a cluster topology file
 */
public class CMClusterScanner implements CmConfigInputHandler {
  private static final Logger LOGGER = LogManager.getLogger(CMClusterScanner.class);
  /**
   * Resolved once at class load from the tool's home directory and Cache.CONFIG_PATH; it serves
   * both as the default shown in help and as the fallback in getClusterTopologyFile.
   */
  public static final String DEFAULT_CLUSTER_TOPOLOGY_FILE = Paths.get(Utils.getAM2CMHomeDir(), Cache.CONFIG_PATH, "cluster-topology.yml").toString();
  /**
   * Assigned only by parseArgs; because parsing throws on failure, any constructed instance has a
   * non-null cmd for the getters.
   */
  private CommandLine cmd;

  /**
   * Short and long names for each option. Only constants registered in getOptions are accepted by
   * the parser, and the getters look values up by the short name.
   */
  enum CmdOptions {
    VERSION("v", "version")
    , CLUSTER_TOPOLOGY_FILE("ct", "cluster-topology")
    , APPEND("a", "append")
    , AUTH("au", "auth")

    , CM_SERVER_BASE_URL("cm", "cm-server")
    , CM_API_ENDPOINT("cma", "cm-api")
    , CM_SERVER_PORT("P", "port")
    , CM_SERVER_HTTPS("s", "ssl")
    , CM_USERNAME("u", "username")
    , CM_PASSWORD("p", "password")
    , CM_TOKEN("t", "token")
    , CLUSTER_NAME("c", "cluster-name")
    , DATA_DIR("dd", "data-dir")
    , LOG_DIR("ld", "log-dir")
    , HELP("h", "help");

    public final String opt;
    public final String longOpt;

    CmdOptions(String opt, String longOpt) {
      this.opt = opt;
      this.longOpt = longOpt;
    }
  }

  /**
   * Parses right away, so a bad argument fails construction after usage has been printed.
   */
  public CMClusterScanner(String[] args) throws ParseException {
    parseArgs(args);
  }

  private void parseArgs(String[] args) throws ParseException {
    Options options = getOptions();
    try {
      CommandLineParser parser = new DefaultParser();
      cmd = parser.parse(options, args);
    } catch (ParseException e) {
      printHelp(options);
      throw e;
    }
  }

  /**
   * Builds a fresh Options on every call, shared by parsing and the public printHelp. Entries with
   * hasArg take a value, while the append and help entries are plain flags.
   */
  private Options getOptions() {
    Options options = new Options();
    options
        .addOption(Option.builder(CmdOptions.CLUSTER_TOPOLOGY_FILE.opt)
                   .longOpt(CmdOptions.CLUSTER_TOPOLOGY_FILE.longOpt)
                   .hasArg()
                   .desc("The fully qualified path  where to generate the cluster-topology.yml file! Default: " + DEFAULT_CLUSTER_TOPOLOGY_FILE)
                   .build()
        )
        .addOption(Option.builder(CmdOptions.APPEND.opt)
                   .longOpt(CmdOptions.APPEND.longOpt)
                   .desc("If specified, the result will be appended to the cluster-topology.yml file")
                   .build()
        )
        .addOption(Option.builder(CmdOptions.AUTH.opt)
                   .longOpt(CmdOptions.AUTH.longOpt)
                   .hasArg()
                   .desc(String.format("The authentication type (%2$s). Default: '%1$s'", CommandLineHelper.DEFAULT_AUTH_TYPE, CommandLineHelper.getAuthTypeChoices()))
                   .build()
        )
        .addOption(Option.builder(CmdOptions.CM_SERVER_BASE_URL.opt)
                   .longOpt(CmdOptions.CM_SERVER_BASE_URL.longOpt)
                   .hasArg()
                   .desc("The base url of the CM server")
                   .build()
        )
        .addOption(Option.builder(CmdOptions.CM_API_ENDPOINT.opt)
                   .longOpt(CmdOptions.CM_API_ENDPOINT.longOpt)
                   .hasArg()
                   .desc(CommandLineHelper.getCmApiEndpointDescription())
                   .build()
        )
        .addOption(Option.builder(CmdOptions.CM_USERNAME.opt)
                   .longOpt(CmdOptions.CM_USERNAME.longOpt)
                   .hasArg()
                   .desc(String.format("Username for authentication to CM server. Default: '%s'", "admin"))
                   .build()
        )
        .addOption(Option.builder(CmdOptions.CM_PASSWORD.opt)
                   .longOpt(CmdOptions.CM_PASSWORD.longOpt)
                   .hasArg()
                   .desc(String.format("Password for authentication to CM server. Default: '%s'", "admin"))
                   .build()
        )
        .addOption(Option.builder(CmdOptions.CM_TOKEN.opt)
                   .longOpt(CmdOptions.CM_TOKEN.longOpt)
                   .hasArg()
                   .desc(String.format("Token for authentication via %s", CMAuthType.KNOX.name()))
                   .build()
        )
        .addOption(Option.builder(CmdOptions.CLUSTER_NAME.opt)
                   .longOpt(CmdOptions.CLUSTER_NAME.longOpt)
                   .hasArg()
                   .desc(String.format("Name of the cluster in CM Server. Default: '%s'", "Cluster 1"))
                   .build()
        )
        .addOption(Option.builder(CmdOptions.HELP.opt)
                   .longOpt(CmdOptions.HELP.longOpt)
                   .desc("Print help")
                   .build()
        );
    return options;
  }

  public void printHelp() {
    printHelp(getOptions());
  }

  private void printHelp(Options options) {
    HelpFormatter helper = new HelpFormatter();
    // The true argument makes HelpFormatter generate the usage line from the options.
    helper.printHelp("cluster-scanner.sh", options, true);
  }

  public void scan() throws ToolException {
    // Help short-circuits before any scanning or file writing.
    if( isHelp() ) {
      printHelp();
      return;
    }
    CommandLineHelper commandLineHelper = new CommandLineHelper();
    ClusterScannerService clusterScannerService = new ClusterScannerService(commandLineHelper);
    String cmServerBaseUrl = getCMServerBaseUrl();
    List<ClusterDef> clusterDefs;
    // isBlank also covers null, so an absent or whitespace-only -cm value leads to the general
    // scan.
    if( StringUtils.isBlank(cmServerBaseUrl) ) {
      clusterDefs = clusterScannerService.scan();
    } else {
      // Scan from the given CM Server
      String clusterName = getClusterName();
      // Passing this lets the helper call back into the getters for auth type, endpoint, port,
      // protocol and credentials.
      CMConfig cmConfig = commandLineHelper.createCMConfigFromInputs(clusterName, this);
      // Wrapping the single result in a one-element list lets both branches hand the same List
      // type to writeClusterDefs.
      clusterDefs = Collections.singletonList(clusterScannerService.scan(clusterName, cmConfig));
    }
    String clusterTopologyFile = getClusterTopologyFile();
    ClusterDefService clusterDefService = new ClusterDefService();
    // The -a flag decides whether the definitions are appended to the file instead of replacing
    // its contents.
    clusterDefService.writeClusterDefs(clusterDefs, clusterTopologyFile, isAppend());
    Utils.logToConsole("The cluster topology is generated at : " + clusterTopologyFile);
    Utils.logToConsole("Done!");
  }

  public String getClusterTopologyFile() {
    // Returns the -ct value, or the home-directory default when the option is absent.
    return cmd.getOptionValue(CmdOptions.CLUSTER_TOPOLOGY_FILE.opt, DEFAULT_CLUSTER_TOPOLOGY_FILE);
  }

  @Override
  public String getAuthType () {
    // Returned as the raw string; the default is CommandLineHelper.DEFAULT_AUTH_TYPE.
    return cmd.getOptionValue(CmdOptions.AUTH.opt, CommandLineHelper.DEFAULT_AUTH_TYPE);
  }

  @Override
  public String getCMServerBaseUrl() {
    return cmd.getOptionValue(CmdOptions.CM_SERVER_BASE_URL.opt);
  }

  @Override
  public String getCmApiEndpoint(CMAuthType authType) {
    // The default depends on the auth type, so BASIC and KNOX can fall back to different
    // endpoints, but an explicit -cma value wins for either type.
    String defaultCmApiEndpoint = CommandLineHelper.getDefaultCmApiEndpoint(authType);
    return cmd.getOptionValue(CmdOptions.CM_API_ENDPOINT.opt, defaultCmApiEndpoint);
  }

  @Override
  public Integer getCMPort() {
    // Falls back to "7180"; a non-numeric value makes Integer.valueOf throw NumberFormatException.
    return Integer.valueOf(cmd.getOptionValue(CmdOptions.CM_SERVER_PORT.opt, "7180"));
  }

  @Override
  public String getCMProtocol() {
    // The option acts as a flag: present yields "https", absent yields "http".
    return cmd.hasOption(CmdOptions.CM_SERVER_HTTPS.opt) ? "https" : "http";
  }

  @Override
  public String getCMUsername() {
    // Defaults to "admin", matching the help text; getCMPassword uses the same default.
    return cmd.getOptionValue(CmdOptions.CM_USERNAME.opt, "admin");
  }

  @Override
  public String getCMPassword() {
    return cmd.getOptionValue(CmdOptions.CM_PASSWORD.opt, "admin");
  }

  @Override
  public String getCMToken() {
    // No default, so null when -t is absent.
    return cmd.getOptionValue(CmdOptions.CM_TOKEN.opt);
  }

  @Override
  public String getClusterName() {
    // Never null: "Cluster 1" is used when -c is absent.
    return cmd.getOptionValue(CmdOptions.CLUSTER_NAME.opt, "Cluster 1");
  }

  public boolean isAppend() {
    return cmd.hasOption(CmdOptions.APPEND.opt);
  }

  public boolean isHelp() {
    return cmd.hasOption(CMConfigUpload.CmdOptions.HELP.opt);
  }

  /**
   * On success main simply returns; any exception, parse errors included, is logged with its stack
   * trace, and the console shows its message or the generic text when the message is blank.
   */
  public static void main(String[] args) {
    try {
      CMClusterScanner clusterScanner = new CMClusterScanner(args);
      clusterScanner.scan();
    } catch (Exception e) {
      String message = "An error occurred!";
      LOGGER.error(message, e);
      Utils.logToConsole("ERROR: " + (StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : message));
      System.exit(1);
    }
  }
}
