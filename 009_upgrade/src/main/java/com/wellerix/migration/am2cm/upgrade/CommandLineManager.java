/*
 * Turns the tool's command-line arguments into typed settings for connecting to Ambari, choosing
 * source and target versions, and placing data, logs, config files and the generated blueprint.
 * Each thread holds its own manager, reached through getCommandLineManager. parseArgs must run
 * first on that thread, because every getter reads the parsed result it stores. A getter returns
 * the option's value when it was given and a built-in default otherwise. Some getters instead
 * consult environment variables before falling back.
 */
package com.wellerix.migration.am2cm.upgrade;

import com.wellerix.migration.am2cm.upgrade.utils.Utils;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;

import static com.wellerix.migration.am2cm.upgrade.CommandLineManager.CmdOptions.*;

public class CommandLineManager {
  private final static String DEFAULT_CLUSTER_NAME = "cl1";
  private final static String DEFAULT_AMBARI_USER = "admin";
  private final static String DEFAULT_AMBARI_PASSWORD = "admin";
  private final static String DEFAULT_AMBARI_SERVER_PORT = "8080";
  private final static String DEFAULT_TARGET_VERSION = "7.1.7";

  /**
   * These defaults are computed once, when the class loads, and they also appear in the help text
   * built by getOptions.
   */
  public final static String DEFAULT_ROOT_DATA_DIR = Utils.getDefaultRootDataDir();
  public final static String DEFAULT_ROOT_LOG_DIR = Utils.getDefaultRootLogDir();

  private final static String DEFAULT_CONFIG_FILE = Utils.getDefaultConfigFile();
  private final static String DEFAULT_SERVICE_CONFIG_FILE = Utils.getDefaultServiceConfigFile();
  public final static String BLUEPRINT_JSON = "blueprint.json";

  /**
   * withInitial creates a manager lazily, the first time a thread calls get. A manager made this
   * way has no parsed arguments until parseArgs is called on it.
   */
  private final static ThreadLocal<CommandLineManager> threadLocal = ThreadLocal.withInitial(CommandLineManager::new);

  public static CommandLineManager getCommandLineManager() {
    return threadLocal.get();
  }

  /**
   * Removes the calling thread's manager, so that thread's next getCommandLineManager call builds
   * a fresh one with nothing parsed.
   */
  public static void cleanup(){
    threadLocal.remove();
  }

  /**
   * Stays null until parseArgs succeeds, so calling any getter before that throws a
   * NullPointerException.
   */
  private CommandLine cmd;

  /**
   * Lookups on the parsed command line use the short name in opt, while users may type either
   * form, for example -c or --cluster-name.
   */
  enum CmdOptions {
    VERSION("v", "version"),
    TARGET_VERSION("tv", "target-version"),
    BLUEPRINT_FILE("bp", "blueprint-file"),

    AMBARI_SERVER("a", "ambari-server"),
    AMBARI_SERVER_PORT("P", "port"),
    AMBARI_SERVER_HTTPS("s", "ssl"),
    AMBARI_USERNAME("u", "username"),
    AMBARI_PASSWORD("p", "password"),
    CLUSTER_NAME("c", "cluster-name"),
    DATA_DIR("dd", "data-dir"),
    LOG_DIR("ld", "log-dir"),
    SOURCE_VERSION("sv", "source-version"),
    HELP("h", "help"),
    EXPERIMENTAL_FEATURE_FLAGS("exp", "experimental"),
    CONFIG_FILE("conf", "config-file"),
    SERVICE_CONFIG_FILE("svc", "service-config-file"),
    RELOAD_AMBARI_DATA("rd", "refresh-data");

    public final String opt;
    public final String longOpt;

    CmdOptions(String opt, String longOpt){
      this.opt = opt;
      this.longOpt = longOpt;
    }
  }

  /**
   * The names are lowercase so they compare directly with the values from
   * getExperimentalFeatureFlags, which lowercases what the user typed.
   */
  public enum ExperimentalFeatureFlags {
    KERBEROS_DESCRIPTORS("kerberos_descriptors");

    public final String name;

    ExperimentalFeatureFlags(String name) {
      this.name = name;
    }
  }

  /**
   * The option takes several values, so "-exp KERBEROS_DESCRIPTORS" yields
   * ["kerberos_descriptors"]. When the option is absent, getOptionValues returns null and the
   * Optional turns that into an empty list.
   */
  public List<String> getExperimentalFeatureFlags() {
    return Arrays.stream(Optional.ofNullable(cmd.getOptionValues(EXPERIMENTAL_FEATURE_FLAGS.opt))
            .orElse(new String[]{}))
            .map(String::toLowerCase)
            .collect(Collectors.toList());
  }

  private CommandLineManager() {

  }

  /**
   * A parse failure, such as a missing required -a or an unknown option, prints usage before
   * rethrowing. The caller still receives the ParseException.
   */
  public void parseArgs(String[] args) throws ParseException {
    Options options = getOptions();

    try {
      CommandLineParser parser = new DefaultParser();
      cmd = parser.parse(options, args);
    } catch(ParseException e) {
      HelpFormatter helper = new HelpFormatter();
      Options optionsForHelp = new Options();
      // the experimental flags are hidden from the printed usage
      options.getOptions().stream().filter(option -> !option.getOpt().equals(EXPERIMENTAL_FEATURE_FLAGS.opt))
              .collect(Collectors.toSet())
              .forEach(optionsForHelp::addOption);
      // The final argument true makes the formatter print an automatically generated usage line
      // above the option table.
      helper.printHelp("am2cm-upgrade", optionsForHelp, true);
      throw e;
    }
  }

  private Options getOptions() {
    // Only AMBARI_SERVER is marked required. The options for SSL, refresh-data and help take no
    // argument and act only as presence flags, tested with hasOption.
    return new Options()
      .addOption(Option.builder(TARGET_VERSION.opt).longOpt(TARGET_VERSION.longOpt)
            .hasArg()
            .desc(String.format("Target CDP version, should be %s. Default: %s", DEFAULT_TARGET_VERSION, DEFAULT_TARGET_VERSION))
            .build()
      )
      .addOption(Option.builder(BLUEPRINT_FILE.opt).longOpt(BLUEPRINT_FILE.longOpt)
            .hasArg()
            .desc("The fully qualified path where to generate the blueprint json. Default: " + getDefaultBlueprintFileDesc())
            .build())
      .addOption(Option.builder(AMBARI_SERVER.opt).longOpt(AMBARI_SERVER.longOpt)
            .hasArg()
            .desc("Ambari server address or hostname")
            .required()
            .build()
      )
      .addOption(Option.builder(AMBARI_SERVER_PORT.opt).longOpt(AMBARI_SERVER_PORT.longOpt)
            .hasArg()
            .desc(String.format("Ambari server port. Default: '%s'", DEFAULT_AMBARI_SERVER_PORT))
            .build()
      )
      .addOption(Option.builder(AMBARI_SERVER_HTTPS.opt).longOpt(AMBARI_SERVER_HTTPS.longOpt)
            .desc("If specified, HTTPS will be used for Ambari API connections")
            .build()
      )
      .addOption(Option.builder(AMBARI_USERNAME.opt).longOpt(AMBARI_USERNAME.longOpt)
            .hasArg()
            .desc(String.format("Username for authentication to Ambari server. Default: '%s'", DEFAULT_AMBARI_USER))
            .build()
      )
      .addOption(Option.builder(AMBARI_PASSWORD.opt).longOpt(AMBARI_PASSWORD.longOpt)
            .hasArg()
            .desc(String.format("Password for authentication to Ambari server. Default: $AM2CM_AMBARI_PASSWORD, else '%s'", DEFAULT_AMBARI_PASSWORD))
            .build()
      )
      .addOption(Option.builder(CLUSTER_NAME.opt).longOpt(CLUSTER_NAME.longOpt)
            .hasArg().desc(String.format("Name of the cluster in Ambari Server. Default: '%s'", DEFAULT_CLUSTER_NAME))
            .build()
      )
      .addOption(Option.builder(DATA_DIR.opt).longOpt(DATA_DIR.longOpt)
            .hasArg().desc(String.format("The fully qualified path where to generate the data during the process. Default: %s", DEFAULT_ROOT_DATA_DIR))
            .build()
      )
      .addOption(Option.builder(LOG_DIR.opt).longOpt(LOG_DIR.longOpt)
            .hasArg().desc(String.format("The fully qualified path where to generate the logs during the process. Default: %s",DEFAULT_ROOT_LOG_DIR))
            .build()
      )
      .addOption(Option.builder(SOURCE_VERSION.opt).longOpt(SOURCE_VERSION.longOpt)
            .hasArg()
            .desc("Source HDP version, should be HDP2 or HDP3. If not specified, it will try to retrieve it from the ambari server.")
            .build()
      )
      .addOption(Option.builder(CONFIG_FILE.opt).longOpt(CONFIG_FILE.longOpt)
            .hasArg()
            .desc(String.format("Location of the config file. Default: %s", DEFAULT_CONFIG_FILE))
            .build()
      )
      .addOption(Option.builder(SERVICE_CONFIG_FILE.opt).longOpt(SERVICE_CONFIG_FILE.longOpt)
            .hasArg()
            .desc(String.format("Location of the service config file. Default: %s", DEFAULT_SERVICE_CONFIG_FILE))
            .build()
      )
      .addOption(Option.builder(RELOAD_AMBARI_DATA.opt).longOpt(RELOAD_AMBARI_DATA.longOpt)
            .desc("Reload cached data from Ambari. This is useful if anything has changed in Ambari since the last run.")
            .build()
      )
      .addOption(Option.builder(HELP.opt).longOpt(HELP.longOpt)
            .desc("Print help")
            .build()
      )
      .addOption(Option.builder(EXPERIMENTAL_FEATURE_FLAGS.opt).longOpt(EXPERIMENTAL_FEATURE_FLAGS.longOpt)
            .hasArgs()
            .build()
      );
  }

  /**
   * Builds only the help-text default. Without AM2CM_OUTPUT_DIR it shows a literal placeholder for
   * the host name, whereas the real default in getDefaultBlueprintFile comes from
   * Utils.getDataDir().
   */
  private String getDefaultBlueprintFileDesc() {
    String outputDir = getOutputDir();
    if (StringUtils.isNotBlank(outputDir)){
      return Paths.get(outputDir, BLUEPRINT_JSON).toString();
    } else {
      return Paths.get(Utils.getDefaultRootDataDir(), "<ambari_host_name>", BLUEPRINT_JSON).toString();
    }
  }

  /**
   * A non-blank AM2CM_OUTPUT_DIR takes precedence. For example, AM2CM_OUTPUT_DIR=/tmp/out gives
   * /tmp/out/blueprint.json, while unset or blank output falls back to Utils.getDataDir().
   */
  public String getDefaultBlueprintFile() {
    String outputDir = getOutputDir();
    if (StringUtils.isBlank(outputDir)){
      outputDir = Utils.getDataDir();
    }
    return Paths.get(outputDir, BLUEPRINT_JSON).toString();
  }

  /**
   * Uses the same precedence as getDefaultBlueprintFile but returns the directory itself, without
   * appending a file name.
   */
  public String getDirForConfigSummariesExport() {
    String outputDir = getOutputDir();
    if (StringUtils.isBlank(outputDir)){
      outputDir = Utils.getDataDir();
    }
    return outputDir;
  }

  /**
   * Returns null when the variable is unset, which the callers treat as blank through StringUtils.
   */
  private String getOutputDir(){
    return System.getenv("AM2CM_OUTPUT_DIR");
  }

  public String getBlueprintFile() {
    // The default path is computed on every call, even when -bp is given, so it reads the
    // environment each time.
    return cmd.getOptionValue(BLUEPRINT_FILE.opt, getDefaultBlueprintFile());
  }

  public String getTargetVersion() {
    return cmd.getOptionValue(TARGET_VERSION.opt, DEFAULT_TARGET_VERSION);
  }

  public String getSourceVersion() {
    // There is no default here, so it returns null when -sv is absent.
    return cmd.getOptionValue(SOURCE_VERSION.opt);
  }

  public String getConfigFile() {
    return cmd.getOptionValue(CONFIG_FILE.opt, DEFAULT_CONFIG_FILE);
  }

  public String getServiceConfigFile() {
    return cmd.getOptionValue(SERVICE_CONFIG_FILE.opt, DEFAULT_SERVICE_CONFIG_FILE);
  }

  public String getClusterName() {
    return cmd.getOptionValue(CLUSTER_NAME.opt, DEFAULT_CLUSTER_NAME);
  }

  public String getAmbariServer() {
    // This is non-null after a successful parse, since the option is required.
    return cmd.getOptionValue(AMBARI_SERVER.opt);
  }

  public Integer getAmbariPort() {
    // A value that is not numeric, such as "-P abc", makes Integer.valueOf throw
    // NumberFormatException when this getter is called, not during parsing.
    return Integer.valueOf(cmd.getOptionValue(AMBARI_SERVER_PORT.opt, DEFAULT_AMBARI_SERVER_PORT));
  }

  public String getAmbariProtocol() {
    // The mere presence of -s switches the scheme, because the flag takes no value.
    return cmd.hasOption(AMBARI_SERVER_HTTPS.opt) ? "https" : "http";
  }

  public String getAmbariUsername() {
    return cmd.getOptionValue(AMBARI_USERNAME.opt, DEFAULT_AMBARI_USER);
  }

  public String getAmbariPassword() {
    // The precedence is -p first, then AM2CM_AMBARI_PASSWORD if it is non-empty, then "admin". An
    // empty environment value counts as unset through defaultIfEmpty.
    return cmd.getOptionValue(AMBARI_PASSWORD.opt, StringUtils.defaultIfEmpty(System.getenv("AM2CM_AMBARI_PASSWORD"), DEFAULT_AMBARI_PASSWORD));
  }

  public String getDataDir() {
    return cmd.getOptionValue(DATA_DIR.opt, DEFAULT_ROOT_DATA_DIR);
  }

  public String getLogDir() {
    return cmd.getOptionValue(LOG_DIR.opt, DEFAULT_ROOT_LOG_DIR);
  }

  public boolean isReloadAmbariData() {
    return cmd.hasOption(RELOAD_AMBARI_DATA.opt);
  }

  public boolean isCachingEnabled() {
    // This is the exact inverse of -rd, so caching stays on unless the refresh flag is given.
    return !isReloadAmbariData();
  }
}
