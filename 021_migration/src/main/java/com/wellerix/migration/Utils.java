/*
 * Turns the migration tool's command line into static fields on Cache, then supports the steps
 * that use those fields. Those steps read or download the source blueprint JSON, upload a
 * generated template over REST, and read that template back. collectCommandLineArguments must run
 * before the others, because getBlueprint, the download and upload helpers and the later phases
 * read the paths, format, host, port, protocol and credentials it stores. Invalid input usually
 * ends the JVM through System.exit instead of throwing. Other helpers merge one key into an XML
 * property list, resolve directories from environment variables, build parcels and form role
 * names.
 */
package com.wellerix.migration;

import com.wellerix.migration.client.RestApiClient;
import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.model.ClusterRef;
import com.wellerix.migration.cmtemplate.model.Parcel;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.MigrationType;
import com.wellerix.migration.common.TargetRelease;
import com.wellerix.migration.common.TemplateFormat;
import com.wellerix.migration.common.UserSettingLoader;
import com.wellerix.migration.exceptions.BlueprintDownloadException;
import com.wellerix.migration.exceptions.BlueprintSaveToFileException;
import com.wellerix.migration.exceptions.DeploymentTemplateReadException;
import com.wellerix.migration.exceptions.DeploymentTemplateUploadException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utils extends com.wellerix.migration.common.Utils {
  private static final Logger LOGGER = LogManager.getLogger(Utils.class.getName());
  /**
   * The short and long names register the HDFS compatibility flag and are also used to test for it
   * at the end of parsing, so both places stay in step.
   */
  public static final String ENABLE_HDFS_COMP_SHORT_OPT = "hdfscomp";
  public static final String ENABLE_HDFS_COMP_LONG_OPT = "enable-hdfs-compatibility";

  public static List<Parcel> generatedParcelsFromProperties() {
    // Processing Parcels
    List<Parcel> parcels = new ArrayList<>();
    Properties parcelProps = Cache.getInstance().getUserProp();
    // The count is fixed at 1, so the loop runs once with i = 0 and reads keys such as
    // "parcels.0.product" and "parcels.0.clusterRef.clusterName". A key that is absent leaves that
    // field null, because Properties.getProperty returns null.
    int parcelsCount = 1;

    if (parcelsCount > 0) {
      for (int i = 0; i < parcelsCount; i++) {
        Parcel parcel = new Parcel();
        parcel.setProduct(parcelProps.getProperty("parcels." + i + ".product"));
        parcel.setVersion(parcelProps.getProperty("parcels." + i + ".version"));
        parcel.setStage(parcelProps.getProperty("parcels." + i + ".stage"));
        ClusterRef clusterRef = new ClusterRef();
        clusterRef.setClusterName(parcelProps.getProperty("parcels." + i + ".clusterRef.clusterName"));
        clusterRef.setDisplayName(parcelProps.getProperty("parcels." + i + ".clusterRef.displayName"));
        parcel.setClusterRef(clusterRef);
        parcels.add(parcel);
      }
    }
    return parcels;
	}
	
	/**
	 * Get the Ambari Blueprint Map
	 * 
	 * @return map
	 */
	public static Map<String, Object> getBlueprint() throws ToolException {
    // download blueprint if option provided in command line
    if (Cache.shouldAttemptBlueprintDownload) {
      // This runs before the download so that the request URL asks for "?format=blueprint"
      // whenever only the pre-upgrade checks were requested.
      if (Cache.only_pre_upgrade) {
        Cache.blueprintFormat = "blueprint";
      }

      LOGGER.info("Blueprint download should be attempted. Trying now...");
      // The download writes its response to the same blueprintPath that is read below, replacing
      // any file already there. That file is what gets parsed next.
      downloadBlueprintFromAmbari(Cache.blueprintPath);
    }

		// Reading Blueprint file.
		Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
		Map<String, Object> bpmap = new HashMap<String, Object>();
		Map<String, Map<String, String>> bpconfigsTypeMap = null;
		Map<String, Map<String, String>> bpconfsgroupAlldetailsMap= new HashMap<String, Map<String,String>>();
		try {
			File file = new File(Cache.blueprintPath);
			LOGGER.info("Reading blueprint from : " + file.getAbsolutePath());
			try (FileReader reader = new FileReader(file)) {
				// Parsing into the raw HashMap class gives Gson no element types. Nested JSON
				// objects therefore come back as maps, arrays as lists, and numbers as Double.
				bpmap = gson.fromJson(reader, bpmap.getClass());
			}
			return bpmap;
		} catch (Exception e) {
			LOGGER.error("Exception is reading/parsing blueprint file. ", e);
			throw new ToolException("Exception in reading/parsing blueprint file. " + e.getMessage());
		}
	}
	
  public static void collectCommandLineArguments(String[] args, MigrationType migrationType) {
    // The migration type is stored first because the accepted releases, the option set, the
    // default paths and the help text all depend on it.
    Cache.MIGRATION_TYPE = migrationType;
    String AM2CM_HOME_DIR = getAM2CMHomeDir();
    String defaultUserSettingPath = Cache.USER_SETTING_CONFIG;
    final boolean defaultRoleGroupsEnabled = false;

    // INPLACE and SIDECAR accept releases whose int version lies between CDP_714 and CDP_718
    // inclusive. SAAS and PUBLIC_CLOUD accept PC_7214 and anything higher. Any other migration
    // type gets an empty list, so every target version is rejected further down.
    final List<TargetRelease> acceptedTargetReleases = Arrays.stream(TargetRelease.values())
        .filter(targetRelease -> ((migrationType == MigrationType.INPLACE || migrationType == MigrationType.SIDECAR)
            && (targetRelease.getIntVersion() >= TargetRelease.CDP_714.getIntVersion()
                && targetRelease.getIntVersion() <= TargetRelease.CDP_718.getIntVersion())
            || ((migrationType == MigrationType.SAAS || migrationType == MigrationType.PUBLIC_CLOUD)
                && targetRelease.getIntVersion() >= TargetRelease.PC_7214.getIntVersion())))
        .collect(Collectors.toList());

    // The default release here comes from the default user-settings path. It is loaded again
    // further down if -us names a different file.
    TargetRelease defaultTargetRelease = loadDefaultTargetRelease(migrationType, defaultUserSettingPath);
    String targetVersionDescription = String.format("Target CDP version, should be %1$s. Default: %2$s",
        getAcceptedTargetReleaseString(acceptedTargetReleases), defaultTargetRelease.version);

    Options options = new Options().addOption("v", "version", false, "Shows the version of the am2cm tool.\n")
        .addOption("sv", "source-version", true, "Source hdp/hdf version, should be HDP2 or HDP3 or HDF352")
        .addOption("tv", "target-version", true, targetVersionDescription)
        .addOption("s", "silent", false, "Please supply input silent option to run the tool in silend mode.")
        .addOption("dr", "dry_run", false,
            "[Only for development purpose] Set this option if blueprints does not have hosts, tool adds dummy hosts to generate the template.")
        .addOption("h", "help", false,
            "Please supply input blueprint json file path as well as the path where to generate the cm deployment template json.")
        .addOption("us", "user-setting-file", true, "The fully qualified path of where the user-settings.ini is present (including the filename)\n\t\t\t If not specified then it will read the following file on the classpath\""+"\n\t\t\t "+defaultUserSettingPath)
        .addOption("cp", "config-path", true, "The fully qualified path of config folder.")
        .addOption("exportconf", "export-config-summary-csv", false,
            "If specified, the config summary will be exported to csv.")
        .addOption("rg", "enable-role-groups", true, "Map Ambari config-groups to CM role-config-groups. Default: "+defaultRoleGroupsEnabled);
    // Both default paths are computed before parsing because they appear in the help text. The
    // blueprint default uses Cache.CONFIG_PATH as it stands now, before -cp reassigns it at the
    // end.
    Path defaultBlueprintInputPath = getDefaultBlueprintInputPath();
    Path defaultCmTemplatePath = getDefaultCmTemplatePath(migrationType);
    // SAAS registers only the blueprint and cm-template file options. The deployment-template,
    // format, pre-upgrade and server or credential options exist only for the other types. Passing
    // one of those under SAAS is an unrecognized option, so the parse fails with help and exit
    // status 1.
    if (migrationType == MigrationType.SAAS) {
      Path defaultCmTemplatePathDesc = getDefaultCmTemplatePathDesc(migrationType);

      options
          .addOption("bp", "blueprint-file", true,
              "The fully qualified path of where the ambari blueprint is present (including the filename)\n\t\t\t If not specified then it will read the following file as input Ambari Blueprint\""+"\n\t\t\t "+defaultBlueprintInputPath)
          .addOption("t", "cm-template-file", true,
              "The fully qualified path where to generate the CM template json (including the filename)\n\t\t\t If not specified then it will write the generated CM template file in the following location.\n\t\t\t "+defaultCmTemplatePathDesc);

    } else {
      options
          .addOption("bp", "blueprint-file", true,
              "The fully qualified path of where the ambari blueprint is present (including the filename)\n\t\t\t If not specified then it will read the following file as input Ambari Blueprint\""+"\n\t\t\t "+defaultBlueprintInputPath)
          .addOption("dt", "deployment-template-file", true,
              "The fully qualified path where to generate the CM Deployment template json (including the filename)\n\t\t\t If not specified then it will write the generated CM deployment template file in the following location.\n\t\t\t "+defaultCmTemplatePath)
          .addOption("tf", "template-format", true, "The format of the cm template, should be 'deployment' or 'blueprint'.")
          .addOption("spu", "skip-pre-upgrade", false,
              "Use this option if you want to skip the pre-upgrade validations")
          .addOption("opu", "only-pre-upgrade", false,
              "Use this option if you want to run only the pre-upgrade validations")
          .addOption("ambsrv", "ambari-server", true, "Ambari server address or hostname")
          .addOption("ambport", "ambari-port", true, "Ambari server port. Default is 8080")
          .addOption("ambhttps", "ambari-is-https", false, "If specified, HTTPs will be used for Ambari API connections")
          .addOption("ambuser", "ambari-username", true, "Username for authentication to Ambari server. Default: 'admin'")
          .addOption("ambpwd", "ambari-password", true, "Password for authentication to Ambari server. Default: $AM2CM_AMBARI_PASSWORD, else 'admin'")
          .addOption("ambclsname", "ambari-cluster-name", true, "Name of the cluster in Ambari Server. Default: 'cl1'")
          .addOption("cmsrv", "cm-server", true, "Cloudera Manager server ip address or hostname")
          .addOption("cmishttps", "cm-is-https", false, "If specified, HTTPs will be used for CM API connections")
          .addOption("cmport", "cm-port", true, "Cloudera Manager server port. Default is 7180")
          .addOption("cmuser", "cm-username", true, "Username for authentication to Cloudera Manager server. Default: 'admin'")
          .addOption("cmpwd", "cm-password", true, "Password for authentication to Cloudera Manager server. Default: 'admin'")
          .addOption(ENABLE_HDFS_COMP_SHORT_OPT, ENABLE_HDFS_COMP_LONG_OPT, false,
             "Legacy Cloudera Manager API Clients Compatibility. " +
             "Determines how Cloudera Manager will intercept and handle legacy clients trying to read and/or write core parameters." +
             " This can be enabled to allow for API clients to continue targeting the HDFS service for reading and/or writing values for these parameters: " +
             "Cloudera Manager in this case will transparently redirect the read/write operations to the appropriate Core Settings service in the same cluster.");
    }

		HelpFormatter formatter = new HelpFormatter();
		
		// create the command line parser
		CommandLineParser parser = new DefaultParser();

    CommandLine cmd = null;
		
		// parse the command line arguments
		try {
            // DefaultParser throws ParseException for an unknown option or a missing argument. The
            // catch at the end handles it.
            cmd = parser.parse(options, args);
			// --help prints usage and exits here, before any argument is validated.
			printHelp(cmd, options, formatter, migrationType);
			String message = null;
			String inputBlueprintJsonFile = null;
            String outputCMTemplateJsonFile = null;

      // hasOption accepts either the short or the long name, so both checks match the same option.
      if (cmd.hasOption("version") || cmd.hasOption("v")) {
        logToConsole("am2cm-" + get_Am2CM_Version());
        System.exit(0);
      }

      // The Ambari port, user, password and cluster name are read only when a server is given.
      // Without one they are ignored and no download is attempted.
      if (cmd.hasOption("ambari-server")) {
        LOGGER.debug("ambari-server cli paramterer has been specified, processing Ambari parameters...");

        Cache.shouldAttemptBlueprintDownload = true;
        Cache.ambariProtocol = cmd.hasOption("ambari-is-https") ? "https" : "http";
        Cache.ambariServer = cmd.getOptionValue("ambari-server");
        // Only the URL syntax is checked. A malformed host ends the program with status 1.
        validateUrl(Cache.ambariProtocol + "://" + Cache.ambariServer);

        try {
          // A missing port defaults to 8080. A non-numeric value such as "80a" logs an error and
          // exits with status 1.
          Cache.ambariPort = Integer.parseInt(cmd.getOptionValue("ambari-port", "8080"));
        } catch (NumberFormatException e) {
          LOGGER.error("ambari-port has a wrong format!", e);
          System.exit(1);
        }

        Cache.ambariUsername = cmd.getOptionValue("ambari-username", "admin");
        // The password is taken from the option first, then from AM2CM_AMBARI_PASSWORD if that
        // variable is set and non-empty, and otherwise falls back to "admin".
        Cache.ambariPassword = cmd.getOptionValue("ambari-password", StringUtils.defaultIfEmpty(System.getenv("AM2CM_AMBARI_PASSWORD"), "admin"));
        Cache.ambariClusterName = cmd.getOptionValue("ambari-cluster-name", "cl1");
      }

      // Both names refer to the same option, so this branch is taken whenever the blueprint file
      // was given. Otherwise the default path is used and reported on stderr.
      if (cmd.hasOption("blueprint-file") && cmd.hasOption("bp")) {
        inputBlueprintJsonFile = cmd.getOptionValue("blueprint-file");
      }
      else {
				inputBlueprintJsonFile = cmd.getOptionValue("blueprint-file",
            defaultBlueprintInputPath.toString());
				errLogToConsole("[DEFAULT] \"--blueprint-file\" option not supplied via command line argument hence taking default: " + inputBlueprintJsonFile);
			}
			
			// Only INPLACE reads the deployment-template option. SAAS reads its own option below.
			// For SIDECAR and PUBLIC_CLOUD the output path stays null, and that null is stored in
			// Cache.cmTemplatePath.
			if (migrationType == MigrationType.INPLACE) {
				outputCMTemplateJsonFile = cmd.getOptionValue("deployment-template-file", 
            defaultCmTemplatePath.toString());
			
        if (!cmd.hasOption("deployment-template-file") || !cmd.hasOption("dt")) {
					errLogToConsole("[DEFAULT] \"--deployment-template-file\" option supplied via command line argument hence taking default: " + outputCMTemplateJsonFile);
        }
      }

      if (migrationType == MigrationType.SAAS) {
        // The SAAS default comes from getDefaultCmTemplatePath, which for SAAS ends in
        // "cm-template.json".
        outputCMTemplateJsonFile = cmd.getOptionValue("cm-template-file", defaultCmTemplatePath.toString());
      }

      // Silent mode is set before the source-version check. As a result, inputSourceVersion skips
      // its prompt and exits when no version was given.
      if (cmd.hasOption("silent") || cmd.hasOption("s")) {
        Cache.run_silent = true;
      }

			// The interactive prompt is used only when the source version is absent from the
			// command line.
			if (!cmd.hasOption("source-version") && !cmd.hasOption("sv")) {
				new Utils().inputSourceVersion();
			}
			else {
				Cache.sourceVersion = cmd.getOptionValue("source-version");
			}

			// Accepted values are hdp2, hdp3 and hdf352, compared case-insensitively, so "HDP3"
			// passes. Anything else exits with status 1.
			if (StringUtils.isBlank(Cache.sourceVersion)) {
				System.out.println("Provide source sv/source-version option in command line\n");
				System.exit(1);
			} else if (!StringUtils.equalsIgnoreCase(Cache.sourceVersion, "hdp2")
					&& !StringUtils.equalsIgnoreCase(Cache.sourceVersion, "hdp3")
					&& !StringUtils.equalsIgnoreCase(Cache.sourceVersion, "hdf352")) {
				System.out.println("Invalid Source HDP/HDF version.\n");
				System.exit(1);
			}

      // A user-settings file changes the config path and reloads the default release. This must
      // happen before the target version is resolved on the next lines, so that the file's
      // cluster.version becomes the default.
      if (cmd.hasOption("us")) {
        Cache.USER_SETTING_CONFIG= cmd.getOptionValue("us", defaultUserSettingPath);
        defaultTargetRelease = loadDefaultTargetRelease(migrationType, Cache.USER_SETTING_CONFIG);
      }

      Cache.targetVersion = cmd.getOptionValue("target-version", defaultTargetRelease.version);
      if (StringUtils.isBlank(Cache.targetVersion)) {
				System.out.println("Provide source tv/target-version option in command line\n");
				System.exit(1);
      }

      // A version unknown to getTargetRelease yields null. That null, or a known release outside
      // the accepted list for this migration type, prints the allowed values and exits with status
      // 1.
      Cache.targetRelease = TargetRelease.getTargetRelease(Cache.targetVersion);
      if (Cache.targetRelease == null || !acceptedTargetReleases.contains(Cache.targetRelease)) {
        System.out.println("Invalid target-version! " + targetVersionDescription);
				System.exit(1);
			}

			// Releases at or above PC_7214 default to the BLUEPRINT format. The explicit -tf check
			// runs afterwards, so it can still override this.
			if (Cache.targetRelease.getIntVersion() >= TargetRelease.PC_7214.getIntVersion()) {
				Cache.cmTemplateFormat = TemplateFormat.BLUEPRINT;
			}

      if (cmd.hasOption("template-format")) {
        try {
          // The value is upper-cased before valueOf, so "deployment" maps to DEPLOYMENT. A name
          // with no matching constant throws IllegalArgumentException and exits with status 1.
          Cache.cmTemplateFormat = TemplateFormat.valueOf(StringUtils.upperCase(cmd.getOptionValue("template-format")));
        } catch (IllegalArgumentException e) {
          System.out.println("Invalid template-format! ");
          System.exit(1);
        }
      }

      // CM connection options are read only when cm-server is given, which also turns on the
      // upload step. The port defaults to 7180, and a non-numeric port exits with status 1.
      if (cmd.hasOption("cm-server")) {
        LOGGER.debug("cm-server cli paramterer has been specified, processing CM parameters...");

        Cache.shouldAttemptCmUpload = true;
        Cache.cmProtocol = cmd.hasOption("cm-is-https") ? "https" : "http";
        Cache.cmServer = cmd.getOptionValue("cm-server");
        validateUrl(Cache.cmProtocol + "://" + Cache.cmServer);

        try {
          Cache.cmPort = Integer.parseInt(cmd.getOptionValue("cm-port", "7180"));
        } catch (NumberFormatException e) {
          LOGGER.error("cm-port has a wrong format!", e);
          System.exit(1);
        }

        Cache.cmUsername = cmd.getOptionValue("cm-username", "admin");
        Cache.cmPassword = cmd.getOptionValue("cm-password", "admin");
      }

			if (cmd.hasOption("dry_run") || cmd.hasOption("dr")){
				Cache.dry_run = true;
			}
			
            // Both flags are assigned every time, so either one is false when its option is
            // absent, whatever value Cache held before.
            Cache.skip_pre_upgrade = (cmd.hasOption("skip-pre-upgrade") || cmd.hasOption("spu"));
            Cache.only_pre_upgrade = (cmd.hasOption("only-pre-upgrade") || cmd.hasOption("opu"));
            
            if (cmd.hasOption("enable-role-groups")) {
              // Boolean.valueOf returns true only for "true" in any letter case. Any other value,
              // such as "yes", disables role groups.
              Cache.roleGroupsEnabled = Boolean.valueOf(cmd.getOptionValue("enable-role-groups"));
            }
            
			message = "INPUT Ambari Blueprint : " + inputBlueprintJsonFile;
			LOGGER.info(message);
			System.out.println("\n" + message);
			
			message = "OUTPUT CM Template     : " + outputCMTemplateJsonFile;
			LOGGER.info(message);
			System.out.println(message + "\n");

			if (StringUtils.isNotEmpty(Cache.sourceVersion)) {
				message = "Source HDP/HDF version    : " + Cache.sourceVersion;
				LOGGER.info(message);
				System.out.println(message + "\n");
			}
			
			if (StringUtils.isNotEmpty(Cache.targetVersion)) {
				message = "Target CDP version        : " + Cache.targetVersion;
				LOGGER.info(message);
				System.out.println(message + "\n");
      }

			// The paths are stored only after every validation has passed. getBlueprint and the
			// upload step read them from Cache later.
			Cache.cmTemplatePath = outputCMTemplateJsonFile;
			Cache.blueprintPath = inputBlueprintJsonFile;
      // Passing -cp replaces the whole config path. Without it, the home directory is prefixed to
      // the current CONFIG_PATH value.
      Cache.CONFIG_PATH = cmd.getOptionValue("cp", AM2CM_HOME_DIR + Cache.CONFIG_PATH);
      Cache.EXPORT_CONFIG_SUMMARY = cmd.hasOption("exportconf");
      Cache.WITH_HDFS_COMPATIBILITY = (cmd.hasOption(ENABLE_HDFS_COMP_LONG_OPT) || cmd.hasOption(ENABLE_HDFS_COMP_SHORT_OPT));

		} catch (ParseException e) {
			// The parser's message is printed first, followed by the full option list, and the
			// program exits with status 1.
			System.out.println(e.getMessage());
			formatter.printHelp("AM2CM Converter Options: ", options);
			System.exit(1);
		}
  }

  /**
   * Reads cluster.version from the user-settings file to choose the default target release. An
   * unknown or missing version falls back to PC_7215 for PUBLIC_CLOUD and SAAS, and to CDP_717 for
   * the other types. When the version is known, a non-blank cluster.fullversion that differs from
   * the release's own full version is written onto the returned release object.
   */
  private static TargetRelease loadDefaultTargetRelease(MigrationType migrationType, String userSettingPath) {
    TargetRelease defaultTargetRelease;
    UserSettingLoader userSettingLoader = new UserSettingLoader(userSettingPath);
    Properties userSettings = userSettingLoader.load();
    String clusterVersion = userSettings.getProperty("cluster.version");
    defaultTargetRelease = TargetRelease.getTargetRelease(clusterVersion);
    if (defaultTargetRelease == null) {
      if (migrationType == MigrationType.PUBLIC_CLOUD || migrationType == MigrationType.SAAS) {
        defaultTargetRelease = TargetRelease.PC_7215;
      } else {
        defaultTargetRelease = TargetRelease.CDP_717;
      }
    } else {
      String clusterFullVersion = userSettings.getProperty("cluster.fullversion");
      if (StringUtils.isNotBlank(clusterFullVersion) && !Objects.equals(clusterFullVersion, defaultTargetRelease.getFullVersion())) {
        defaultTargetRelease.setFullVersion(clusterFullVersion);
      }
    }
    return defaultTargetRelease;
  }

  /**
   * Uses AM2CM_OUTPUT_DIR when it is set and not blank, and otherwise the home directory joined
   * with CONFIG_PATH. For example, an output directory of "/out" gives "/out/blueprint.json".
   */
  private static Path getDefaultBlueprintInputPath() {
    String outputDir = getOutputDir();
    if (StringUtils.isBlank(outputDir)) {
      outputDir = Paths.get(getAM2CMHomeDir(), Cache.CONFIG_PATH).toString();
    }
    return Paths.get(outputDir, "blueprint.json");
  }

  /**
   * SAAS uses "cm-template.json" and every other type uses "CMDeploymentTemplate.json". Paths.get
   * joins the name with its leading slash as a child, so "/out" gives
   * "/out/CMDeploymentTemplate.json".
   */
  private static Path getDefaultCmTemplatePath(MigrationType migrationType) {
    String outputDir = getOutputDir();
    if (StringUtils.isBlank(outputDir)) {
      outputDir = getAM2CMHomeDir();
    }
    Path defaultCmTemplatePath;
    if (migrationType == MigrationType.SAAS) {
      defaultCmTemplatePath = Paths.get(outputDir, "cm-template.json");
    } else {
      defaultCmTemplatePath = Paths.get(outputDir, "/CMDeploymentTemplate.json");
    }
    return defaultCmTemplatePath;
  }

  /**
   * Used only for the SAAS help text. SAAS and PUBLIC_CLOUD show a file name containing a
   * cluster-name placeholder, and other types get the real default path.
   */
  private static Path getDefaultCmTemplatePathDesc(MigrationType migrationType) {
    if (!(migrationType == MigrationType.SAAS || migrationType == MigrationType.PUBLIC_CLOUD)) {
      return getDefaultCmTemplatePath(migrationType);
    } else {
      String outputDir = getOutputDir();
      if (StringUtils.isBlank(outputDir)) {
        outputDir = getAM2CMHomeDir();
      }
      return Paths.get(outputDir, "cm-template-<cluster-name>.json");
    }
  }

  private static String getAcceptedTargetReleaseString(List<TargetRelease> acceptedTargetReleases) {
    // Joins the versions with ", ", for example "a, b, c" for three releases. The result appears
    // in the target-version help text and in its error message.
    return acceptedTargetReleases.stream()
        .map(targetRelease -> targetRelease.version)
        .collect(Collectors.joining(", "));
  }

  private static void validateUrl(String url) {
    try {
      // Constructing java.net.URL checks only the syntax and the protocol. No connection is made.
      new URL(url);
    } catch (MalformedURLException e) {
      final String message = String.format("URL format is wrong! Given URL: %s", url);
      errLogToConsole(message);
      LOGGER.error(message, e);
      System.exit(1);
    }
  }

  /**
   * Builds a REST client from the Ambari fields that collectCommandLineArguments stored. Those
   * fields are unset unless --ambari-server was given.
   */
  public static void downloadBlueprintFromAmbari(String pathToSaveFile) throws BlueprintDownloadException, BlueprintSaveToFileException {
    RestApiClient client = new RestApiClient(
        Cache.ambariServer,
        Cache.ambariPort,
        Cache.ambariProtocol,
        Cache.ambariUsername,
        Cache.ambariPassword
    );
    downloadBlueprintUsingRestApiClient(pathToSaveFile, client);
  }

  public static void downloadBlueprintUsingRestApiClient(String pathToSaveFile, RestApiClient client) throws BlueprintDownloadException, BlueprintSaveToFileException {
    LOGGER.info("Getting Ambari blueprint from API...");
    // Requests the cluster resource for the configured cluster name, passing the format chosen in
    // Cache as a query parameter.
    String blueprint = client.get("/api/v1/clusters/" + Cache.ambariClusterName + "?format=" + Cache.blueprintFormat);

    // An empty response body counts as a failed download, and nothing is written to disk.
    if (blueprint.isEmpty()) {
      throw new BlueprintDownloadException();
    }

    // FileWriter truncates any existing file at this path. An IOException during the write is
    // reported as a save failure.
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(pathToSaveFile))) {
      bw.write(blueprint);
      bw.flush();
      LOGGER.info("Blueprint has been written to file...");
    } catch (IOException e) {
      throw new BlueprintSaveToFileException();
    }
  }

  /**
   * Uses the CM connection fields and the template path stored during argument parsing. All of
   * them are set only when --cm-server was given.
   */
  public static void uploadDeploymentTemplateToClouderaManager() throws DeploymentTemplateUploadException, DeploymentTemplateReadException {
    LOGGER.info("Sending Deployment Template to Cloudera Manager...");
    RestApiClient client = new RestApiClient(
        Cache.cmServer,
        Cache.cmPort,
        Cache.cmProtocol,
        Cache.cmUsername,
        Cache.cmPassword
    );
    uploadDeploymentTemplateUsingRestApiClient(client, Cache.cmTemplatePath);
  }

  public static void uploadDeploymentTemplateUsingRestApiClient(RestApiClient client, String pathToTemplate) throws DeploymentTemplateUploadException, DeploymentTemplateReadException {
    String dtContent = null;
    try {
      // The whole template is read as UTF-8. A missing or unreadable file becomes a read
      // exception, and no request is sent.
      dtContent = FileUtils.readFileToString(new File(pathToTemplate), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new DeploymentTemplateReadException();
    }
    // Sends the template with PUT, with deleteCurrentDeployment set to false in the query. A false
    // result from the client becomes an upload exception.
    boolean success = client.put("/api/v41/cm/deployment?deleteCurrentDeployment=false", dtContent, "application/json");
    if (!success) {
      throw new DeploymentTemplateUploadException();
    }
  }

  /**
	 * Print the options according to command line input.
	 */
	public static void printHelp(CommandLine cmd, Options options, HelpFormatter formatter, MigrationType migrationType) {
		// When --help is present, the banner, the option list and a run example for the migration
		// type are printed. The program then exits with status 1.
		if (cmd.hasOption("help")) {
            final String helpMessage = "\n############################################################################"
						+ "\n############################# Using AM2CM Tool #############################"
						+ "\n############################################################################\n";
            logToConsole(helpMessage);
			formatter.printHelp("AM2CM Converter Options: ", options);
      String howtoRun;
      if (migrationType == MigrationType.SAAS) {
        howtoRun = "./am2cm-saas.sh  --blueprint-file /PATH/TO/blueprint.json \n(OR)\n"+
            "./am2cm-saas.sh  -bp /PATH/TO/blueprint.json ";
      } else {
        howtoRun = "./am2cm.sh  --blueprint-file /PATH/TO/blueprint.json  --deployment-template-file /PATH/TO/CMDeploymentTemplate.json\n(OR)\n"+
            "./am2cm.sh  -bp /PATH/TO/blueprint.json  -dt /PATH/TO/CMDeploymentTemplate.json";
      }
			logToConsole("Example: \n######### "+"\n" + howtoRun);
			System.exit(1);
		}
	}
	
	/**
	 * Console confirmation for migration.
	 * 
	 * @param services
	 */	
	public void proceedConfirmation(List<String> services) {
		// Each unhandled service name is appended on its own line below the first message.
		String msg = "Your cluster has services (listed below) that are not handled by this migration tool.";
		String msg1 = "The tool will skip the above identified service related configs.";
		for (String st1 : services) {
			msg = msg + "\n" + st1;
		}
		System.out.println("\n" + msg + "\n" + msg1 + "\n");

		String confirmation = null;
		// In silent mode the answer is "Y", given after a 3-second pause. An interrupt during the
		// pause is ignored.
		if (Cache.run_silent) {
			System.out.println("Running in silent mode....");
			confirmation = "Y";
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}else {
		  System.out.print("Do you want to proceed with migration (Y OR N)? (N):");
		  Scanner scanner = new Scanner(System.in);
		  // Reads one line from standard input. Scanner.nextLine throws NoSuchElementException if
		  // input is already closed.
		  confirmation = scanner.nextLine();
		}
		// Only "Y" or "y" lets the migration continue. An empty line, which is the shown default
		// N, or any other answer exits with status 0.
		if (!StringUtils.equalsIgnoreCase(confirmation, "Y") || StringUtils.equals(confirmation, "")) {
			System.out.println("Exiting... Consult the Cloudera documentation or contact Cloudera Support for further guidance.");
			System.exit(0);
		}
	}
	
	/**
	 * Console confirmation for source version.
	 */
	public void inputSourceVersion() {
		String msg = "What is the source version  1.HDP2  2.HDP3/HDF352";
		String confirmation = null;
		// The prompt appears only outside silent mode and while no source version is set. Choice 2
		// maps to "HDP3", so "hdf352" can be chosen only through -sv.
		if (!Cache.run_silent && Cache.sourceVersion == null) {
			System.out.print("\n" + msg + " (1 or 2)? ");
			Scanner scanner2 = new Scanner(System.in);
			confirmation = scanner2.nextLine();
			confirmation = StringUtils.trim(confirmation);
			if (StringUtils.equals(confirmation, "1")) {
				Cache.sourceVersion = "HDP2";
			} else if (StringUtils.equals(confirmation, "2")) {
				Cache.sourceVersion = "HDP3";
			} else {
				System.out.println("Exiting... invalid source HDP version");
				System.exit(0);
			}
		}
		// Reached with a null version only in silent mode, where no prompt was shown. The program
		// exits with status 0 in that case.
		if (Cache.sourceVersion == null) {
			logToConsole("Exiting... missing source HDP version");
			LOGGER.error("Exiting... missing source HDP version");
			System.exit(0);
		}
	}
	
	public static void errLogToConsole(String message) {
		System.err.println(message);
	}
	
  /**
   * Get the version of AM2CM
   */
  public static String get_Am2CM_Version() {
    Package pack = Package.getPackage("com.wellerix.migration");
    // The implementation version comes from the package's manifest entry. It is null when the
    // classes are not loaded from a jar that declares it.
    return pack.getImplementationVersion();
  }
	/**
	 * Builds a value-to-key map. When two keys share a value, the entry met later in iteration
	 * wins, and the source map decides that order.
	 */
	public static <K, V> HashMap<V, K> reverse1(Map<K, V>map) {
	  HashMap<V, K> rev = new HashMap<V, K>();
	  for (Map.Entry<K, V> entry : map.entrySet())
	    rev.put(entry.getValue(), entry.getKey());
	  return rev;
	}
	
	/**
	 * String (de)serializer that writes null as an empty string and strips the BROKER_TMP_ID_REMOVE marker.
	 */
	class StringConverter implements  JsonSerializer<String>, JsonDeserializer<String> {
	   
		/**
		 * A null string is written as an empty JSON string. Every occurrence of the
		 * BROKER_TMP_ID_REMOVE marker is removed, so "id1BROKER_TMP_ID_REMOVE" is written as
		 * "id1".
		 */
		@Override
		public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
			if(src == null) {
				return new JsonPrimitive("");
			}
			src = src.contains("BROKER_TMP_ID_REMOVE") ? src.replace("BROKER_TMP_ID_REMOVE", "") : src;
			return new JsonPrimitive(src.toString());
		}

		@Override
		public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// Reads the element as a JSON primitive string. An object or array here throws from
			// getAsJsonPrimitive.
			return json.getAsJsonPrimitive().getAsString();
		}
	}
	
	/**
	 * Get the CMDeploymentTemplate Object.
	 * 
	 * @param fileStr
	 */
	public static CMDeploymentTemplate getDeploymentTemplateObj(String fileStr) throws ToolException {
		// Parses the template file into the model class. The "generated at" message is logged
		// before parsing, and any read or parse error is wrapped in a ToolException.
		final Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
		File file = new File(fileStr);
		try (FileReader fileReader = new FileReader(file)) {
		    logToConsole("CM Template is generated at : " + file.getAbsolutePath());
		    return gson.fromJson(fileReader, CMDeploymentTemplate.class);
		    } catch (Exception e) {
		    LOGGER.error("Exception in writing the file",e);
		    throw new ToolException("Exception in writing Template file file" + e.getMessage());
		    }
	}
	
	 /**
	  * Merges one key into a safety-valve fragment of property elements and returns the list
	  * re-serialized, sorted by name, with XML escaping. For example, data
	  * "<property><name>b</name><value>2</value></property>" with key "a" and value "1" returns
	  * property a=1 followed by property b=2. Null data returns an empty string.
	  */
	 public static String updateKeyvalForSafetyValve(String data, String key, String val) {
		 String updatedData = "";
		  if (data != null) {
			  // The fragment may hold several sibling property elements, so it is wrapped in a
			  // single data root to make it parse as one document.
			  data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>"+data+"</data>";
			  DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			  Map<String,String> configsMap = new HashMap<>();
			  try { 
				  // Secure processing limits what the parser will resolve and expand while it
				  // reads the fragment.
				  dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
				  DocumentBuilder db = dbf.newDocumentBuilder();
				  Document doc = db.parse(new InputSource(new StringReader(data)));
				  doc.getDocumentElement().normalize();
				  // The XML declaration is not a node, so the first child of the document is the
				  // data root, and its children are the property elements.
				  Node user = doc.getFirstChild();
				  NodeList list = user.getChildNodes();
				  String configName = null;
				  String configVal = null;
				  for (int temp = 0; temp < list.getLength(); temp++) {
					  Node node = list.item(temp);
					  if (node.getNodeType() == Node.ELEMENT_NODE) {
						  Element element = (Element) node;
						  NodeList configslist = element.getChildNodes();
						  for (int temp1 = 0; temp1 < configslist.getLength(); temp1++) {
							  Node node1 = configslist.item(temp1);
							  // A child named "name" sets the key, and one named "value" the value.
							  if(StringUtils.equals(node1.getNodeName(), "name")) {
								  configName = node1.getTextContent();
							  } else if(StringUtils.equals(node1.getNodeName(), "value")) {
								  configVal = node1.getTextContent();
							  }
						  }
						  // configName and configVal are declared outside the loop. A property
						  // missing its name or value child reuses the one read for the previous
						  // property.
						  configsMap.put(configName, configVal);
					  }
				  }
			  } catch (Exception e) {
				  // A parse error is only logged. Whatever entries were read before the error are
				  // kept, and the new key is still added.
				  LOGGER.error("Exception in processing SafetyValve entries, this can be ingored ", e);
			  }
			  // Put after parsing, so the given value replaces any existing entry with the same
			  // name.
			  configsMap.put(key, val);
			  
			  // Emit the properties sorted by name
			  TreeMap<String, String> sortedMap = new TreeMap<String, String>();
			  sortedMap.putAll(configsMap);
			  Set<String> addSet = sortedMap.keySet();
			  for (String cmConfKey1 : addSet) {
				  updatedData=updatedData+"<property><name>"+StringEscapeUtils.escapeXml10(cmConfKey1)+"</name><value>"
						  +StringEscapeUtils.escapeXml10(configsMap.get(cmConfKey1))+"</value></property>";
			  }
			  return updatedData;
		  } else {
			  return updatedData;
		  }
	  }

	public static String getAM2CMHomeDir() {
		// Prefers AM2CM_HOME_DIR, then AM2CM_ROOT. With neither set, it uses the relative path
		// "target/am2cm-tool" and also switches on Cache.developerMode.
		String AM2CM_HOME_DIR = System.getenv("AM2CM_HOME_DIR") != null ? System.getenv("AM2CM_HOME_DIR")
				: System.getenv("AM2CM_ROOT");
		if (AM2CM_HOME_DIR == null) {
			AM2CM_HOME_DIR = "target/am2cm-tool";
			Cache.developerMode = true;
		}
		return AM2CM_HOME_DIR;
	}

	public static String getOutputDir() {
		// Returns null when AM2CM_OUTPUT_DIR is unset. The path helpers treat null or blank as
		// "use the home directory".
		return System.getenv("AM2CM_OUTPUT_DIR");
	}

	public static String generateBaseRoleName(String serviceName, String componentName) {
		// Only the service name is lower-cased. For example, "HDFS" and "NAMENODE" give
		// "hdfs-NAMENODE-BASE".
		return serviceName.toLowerCase() + "-" + componentName + "-BASE";
	}

}
