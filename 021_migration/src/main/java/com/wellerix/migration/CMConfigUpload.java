/*
 * Command-line tool that uploads configurations to a CM server from one of two sources. If no CM
 * server base URL is given, it reads cluster definitions from a topology file. Otherwise it builds
 * a single ClusterDef from the CM connection options plus a blueprint file path. Parsing happens
 * in the constructor into the shared cmd field, which every getter reads. The getters implement
 * CmConfigInputHandler so CommandLineHelper.createCMConfigFromInputs can read connection settings
 * back from this object. main turns any exception into a console error and exit status 1.
 */
package com.wellerix.migration;

import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.upload.ConfigUploadService;

import java.nio.file.Paths;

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

public class CMConfigUpload implements CmConfigInputHandler {
  private static final Logger LOGGER = LogManager.getLogger(CMConfigUpload.class);
  /**
   * Both file defaults below are built on this directory, so the topology file and the blueprint
   * share one folder under the tool's home.
   */
  public static final String DEFAULT_CONFIG_PATH = Paths.get(Utils.getAM2CMHomeDir(), Cache.CONFIG_PATH).toString();
  public static final String DEFAULT_CLUSTER_TOPOLOGY_FILE = Paths.get(DEFAULT_CONFIG_PATH, "cluster-topology.yml").toString();
  public static final String DEFAULT_BLUEPRINT_FILE = Paths.get(DEFAULT_CONFIG_PATH, "cm-blueprint.json").toString();

  /**
   * Set only by parseArgs; a constructed instance always has it, because a parse failure aborts
   * the constructor.
   */
  private CommandLine cmd;
  /**
   * Short and long option names. Only those registered in getOptions are accepted at parse time,
   * and the getters query by the short name.
   */
  enum CmdOptions {
    VERSION("v", "version")
    , CLUSTER_TOPOLOGY_FILE("ct", "cluster-topology")
    , BLUEPRINT_FILE("bp", "blueprint-file")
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
    , CONFIG_PATH("cp", "config-path")
    , HELP("h", "help");

    public final String opt;
    public final String longOpt;

    CmdOptions(String opt, String longOpt) {
      this.opt = opt;
      this.longOpt = longOpt;
    }
  }

  /**
   * Parsing in the constructor means bad arguments are reported before upload is ever called.
   */
  public CMConfigUpload(String[] args) throws ParseException {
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
   * A new Options is built per call and used both for parsing and for the public printHelp. Help
   * is a flag; the others take one value.
   */
  private Options getOptions() {
    Options options = new Options();
    options
        .addOption(Option.builder(CmdOptions.CLUSTER_TOPOLOGY_FILE.opt)
                   .longOpt(CmdOptions.CLUSTER_TOPOLOGY_FILE.longOpt)
                   .hasArg()
                   .desc("The fully qualified path to the cluster-topology.yml file. Default: " + DEFAULT_CLUSTER_TOPOLOGY_FILE)
                   .build()
        )
        .addOption(Option.builder(CmdOptions.BLUEPRINT_FILE.opt)
                   .longOpt(CmdOptions.BLUEPRINT_FILE.longOpt)
                   .hasArg()
                   .desc("The fully qualified path where the generated cm-blueprint json. Default: " + DEFAULT_BLUEPRINT_FILE)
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
    // Passing true makes the usage line list the options automatically.
    helper.printHelp("config-upload.sh", options, true);
  }

  public void upload() throws ToolException {
    // A help request returns before any service is created or any upload is attempted.
    if( isHelp() ) {
      printHelp();
      return;
    }
    ClusterDefService clusterDefService = new ClusterDefService();
    CommandLineHelper commandLineHelper = new CommandLineHelper();
    // The same ClusterDefService and CommandLineHelper are handed to the upload service and also
    // used below to build inputs.
    ConfigUploadService configUploadService = new ConfigUploadService(clusterDefService, commandLineHelper);
    String cmServerBaseUrl = getCMServerBaseUrl();
    // Null or whitespace counts as blank, so omitting -cm picks the topology-file path.
    if( StringUtils.isBlank(cmServerBaseUrl) ) {
      // Upload the configs from the cluster-topology file
      String clusterTopologyFile = getClusterTopologyFile();
      // Everything comes from the file; the CM connection options on the command line are not read
      // in this branch.
      configUploadService.uploadConfigs(clusterTopologyFile);
    } else {
      // Upload the configs from the CM server and blueprint inputs
      ClusterDef clusterDef = createClusterDefFromInputs(commandLineHelper);
      // Uploads for exactly one cluster, described by the definition assembled from the
      // command-line inputs.
      configUploadService.uploadConfigs(clusterDef);
    }
    // Written only to the log, not to the console.
    LOGGER.info("Config upload completed successfully!");
  }

  /**
   * Resolves the cluster name first because the CMConfig is built for that name, then the
   * blueprint path. The interactive prompts run only when the matching option is given with a
   * blank value, since the getters otherwise return "Cluster 1" or the default blueprint path.
   */
  private ClusterDef createClusterDefFromInputs(CommandLineHelper commandLineHelper) throws ToolException {
    String clusterName = getClusterName();
    if( StringUtils.isBlank(clusterName) ) {
      clusterName = commandLineHelper.inputCmClusterName();
    }
    CMConfig cmConfig = commandLineHelper.createCMConfigFromInputs(clusterName, this);
    String cmBlueprintFile = getCMBlueprintFile();
    if( StringUtils.isBlank(cmBlueprintFile) ) {
      cmBlueprintFile = commandLineHelper.inputCmBlueprint();
    }
    ClusterDef clusterDef = new ClusterDef();
    clusterDef.setCm(cmConfig);
    clusterDef.setClusterName(clusterName);
    // The blueprint file path is stored as the definition's template name.
    clusterDef.setTemplateName(cmBlueprintFile);
    return clusterDef;
  }

  public String getCMBlueprintFile() {
    // Falls back to cm-blueprint.json in the default config directory.
    return cmd.getOptionValue(CmdOptions.BLUEPRINT_FILE.opt, DEFAULT_BLUEPRINT_FILE);
  }

  public String getClusterTopologyFile() {
    // Falls back to cluster-topology.yml in the default config directory; only read when no CM
    // server URL is given.
    return cmd.getOptionValue(CmdOptions.CLUSTER_TOPOLOGY_FILE.opt, DEFAULT_CLUSTER_TOPOLOGY_FILE);
  }

  @Override
  public String getAuthType() {
    // Raw string, defaulting to CommandLineHelper.DEFAULT_AUTH_TYPE.
    return cmd.getOptionValue(CmdOptions.AUTH.opt, CommandLineHelper.DEFAULT_AUTH_TYPE);
  }

  @Override
  public String getCMServerBaseUrl() {
    // No default, so null when -cm is absent; that null is what selects the topology-file branch
    // in upload.
    return cmd.getOptionValue(CmdOptions.CM_SERVER_BASE_URL.opt);
  }

  @Override
  public String getCmApiEndpoint(CMAuthType authType) {
    String defaultCmApiEndpoint = CommandLineHelper.getDefaultCmApiEndpoint(authType);
    // The fallback endpoint is picked per auth type; an explicit -cma value overrides it for
    // either type.
    return cmd.getOptionValue(CmdOptions.CM_API_ENDPOINT.opt, defaultCmApiEndpoint);
  }

  @Override
  public Integer getCMPort() {
    // Defaults to "7180"; a non-numeric string makes Integer.valueOf throw NumberFormatException.
    return Integer.valueOf(cmd.getOptionValue(CmdOptions.CM_SERVER_PORT.opt, "7180"));
  }

  @Override
  public String getCMProtocol() {
    // Presence of the option alone chooses "https"; otherwise "http".
    return cmd.hasOption(CmdOptions.CM_SERVER_HTTPS.opt) ? "https" : "http";
  }

  @Override
  public String getCMUsername() {
    // Defaults to "admin"; the password getter uses the same default.
    return cmd.getOptionValue(CmdOptions.CM_USERNAME.opt, "admin");
  }

  @Override
  public String getCMPassword() {
    return cmd.getOptionValue(CmdOptions.CM_PASSWORD.opt, "admin");
  }

  @Override
  public String getCMToken() {
    // No default, so null without -t.
    return cmd.getOptionValue(CmdOptions.CM_TOKEN.opt);
  }

  @Override
  public String getClusterName() {
    // "Cluster 1" when -c is absent, which keeps the blank-name prompt from running in that case.
    return cmd.getOptionValue(CmdOptions.CLUSTER_NAME.opt, "Cluster 1");
  }

  public boolean isHelp() {
    return cmd.hasOption(CmdOptions.HELP.opt);
  }

  /**
   * Exits with 1 on any exception after logging the stack trace, printing the exception's message
   * or the generic one when blank; on success main returns normally.
   */
  public static void main(String[] args) {
    try {
      CMConfigUpload cmConfigUpload = new CMConfigUpload(args);
      cmConfigUpload.upload();
    } catch (Exception e) {
      String message = "An error occurred!";
      LOGGER.error(message, e);
      Utils.logToConsole("ERROR: " + (StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : message));
      System.exit(1);
    }
  }
}
