/*
 * Static helpers and shared static settings for one command-line conversion run.
 * collectCommandLineArguments parses the options, checks the source version and fills the static
 * path and version fields. getBlueprint then reads the JSON at blueprintPath into a map, and
 * generateDeploymentTemplate writes a template object as JSON to CMTemplatePath, so parsing must
 * run first for the given paths to take effect. The other helpers read templates back, write a
 * Kerberos summary, prompt on the console, invert maps and rebuild safety-valve property XML with
 * one key set. Several paths end the JVM through System.exit.
 */
package com.wellerix.migration;

import com.wellerix.migration.cmtemplate.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.ClusterRef;
import com.wellerix.migration.cmtemplate.Kerberos;
import com.wellerix.migration.cmtemplate.Parcel;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utils {

  private static final Logger LOGGER = LogManager.getLogger(Utils.class.getName());

  /**
   * Accepted source-version values; command-line input is compared to these ignoring case, so HDP2
   * or Hdf352 also pass.
   */
  public static final String HDP_2 = "hdp2";
  public static final String HDP_3 = "hdp3";
  public static final String HDF_352 = "hdf352";

  /**
   * Output path for the generated template, relative to the working directory until
   * collectCommandLineArguments replaces it with the given or default path.
   */
  public static String CMTemplatePath = "CMDeploymentTemplate.json";
  /**
   * Input blueprint path, replaced in the same way as CMTemplatePath.
   */
  public static String blueprintPath = "blueprint.json";
  /**
   * Set by the silent option: proceedConfirmation then answers Y after a pause, and
   * inputSourceVersion skips its prompt.
   */
  public static boolean run_silent = false;
  /**
   * Raw source-version text as typed on the command line, or HDP2/HDP3 from the interactive
   * prompt; null until one of these sets it.
   */
  public static String sourceVersion = null;
  /**
   * Raw target-version text; here it is only checked for being blank, not matched against
   * TargetRelease.
   */
  public static String targetVersion = null;
  /**
   * True when AM2CM_HOME_DIR is not set in the environment.
   */
  public static boolean developerMode = false;


  /**
   * Builds parcels from user properties keyed parcels.<i>.product, .version, .stage and
   * .clusterRef.clusterName/.displayName. With parcelsCount fixed at 1, only index 0 is read, so
   * exactly one parcel is returned; missing keys leave the matching fields null.
   */
  public static List < Parcel > generatedParcelsFromProperties() {
    List < Parcel > parcels = new ArrayList < > ();
    Properties parcelProps = Cache.getInstance().getUserProp();
    int parcelsCount =1;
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
   * Parses the JSON file at blueprintPath into a map through Gson, so nested values come back as
   * Gson's generic maps, lists, strings and numbers. Any read or parse failure is logged and
   * rethrown as ToolException carrying the cause's message.
   */
  public static Map < String, Object > getBlueprint() throws ToolException{
    Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    Map<String, Object> bpmap = new HashMap<>();
    Map<String, Map<String, String>> bpconfigsTypeMap = null;
    Map<String, Object> globalProp = new HashMap<>();
    try {
      File file = new File(blueprintPath);
      LOGGER.info("Reading blueprint from : " + file.getAbsolutePath());

      try (FileReader reader = new FileReader(file)) {
        bpmap = gson.fromJson(reader, bpmap.getClass());
      }
    }
    catch(Exception e) {
      LOGGER.error("Exception is reading/parsing blueprint file. ", e);
      throw new ToolException("Exception in reading/parsing blueprint file. " + e.getMessage());
    }
    return bpmap;
  }

  /**
   * Writes the template to CMTemplatePath as pretty-printed JSON without HTML escaping, so
   * characters such as < and = stay literal. The path message is printed only after the writer
   * opened. Failures become ToolException, the finally block flushes and closes the writer, and a
   * failure while closing is only printed.
   */
  public static void generateDeploymentTemplate(CMDeploymentTemplate cmDeploymentTemplate) throws ToolException{
    Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    FileWriter fileWriter = null;
    try {
      File file = new File(CMTemplatePath);
      // FileWriter truncates an existing file at this path before writing.
      fileWriter = new FileWriter(CMTemplatePath);
      logToConsole("CM Template is generated at : " + file.getAbsolutePath());
      gson.toJson(cmDeploymentTemplate, fileWriter);
    } catch (Exception e) {
      LOGGER.error("Exception in writting the file", e);
      throw new ToolException("Exception in writting Template file file" + e.getMessage());
    } finally {
      try {
        if (fileWriter != null) {
          fileWriter.flush();
          fileWriter.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Parses args into the static fields. The home dir comes from AM2CM_HOME_DIR, else target/am2cm.
   * Several cases end the process: version exits 0, help exits 1, a blank or unknown source
   * version or a blank target version exits 1, and a parse error prints its message and the help,
   * then exits 1.
   */
  public static void collectCommandLineArguments(String[] args) {
    Options options = new Options();
    String AM2CM_HOME_DIR = System.getenv("AM2CM_HOME_DIR");
    if (AM2CM_HOME_DIR == null) {
      AM2CM_HOME_DIR = "target/am2cm";
      developerMode = true;
    }
    options.addOption("v", "version", false, "Shows the version of the am2cm tool.\n")
      .addOption("bp", "blueprint-file", true, "The fully qualified path of where the ambari blueprint is present (including the filename)\n" +
        "\t\t\t If not specified then it will read the following file as input Ambari Blueprint\"\n" +
        "\t\t\t " + AM2CM_HOME_DIR + "/conf/blueprint.json")
      .addOption("dt", "deployment-template-file", true, "The fully qualified path where to generate the CM Deployment template json (including the filename)\n" +
        "\t\t\t If not specified then it will write the generated CM deployment template file in the following location.\n" +
        "\t\t\t " + AM2CM_HOME_DIR + "/CMDeploymentTemplate.json")
      .addOption("sv", "source-version", true, "Source hdp/hdf version, should be HDP2 or HDP3 or HDF352")
      .addOption("tv", "target-version", true, "Target CDP version, should be 7.1.7 or 7.1.6 or 7.1.4")
      .addOption("s", "silent", false, "Please supply input silent option to run the tool in silend mode.")
      .addOption("dr", "dry_run", false, "[Only for development purpose] Set this option if blueprints does not have hosts, tool adds dummy hosts to generate the template.")
      .addOption("h", "help", false, "Please supply input blueprint json file path as well as the path where to generate the cm deployment template json.");

    HelpFormatter formatter = new HelpFormatter();
    CommandLineParser parser = new DefaultParser();
    CommandLine cmd = null;
    try {
      cmd = parser.parse(options, args);
      // Runs first, so -h prints usage and exits before any other option is acted on.
      printHelp(cmd, options, formatter);
      String message = null;
      String inputBlueprintJsonFile = null;
      String outputCMTemplateJsonFile = null;
      // Commons CLI resolves both the short and the long name to the same option, so -v and
      // --version each match here; the same holds for the later pairs.
      if (cmd.hasOption("version") || cmd.hasOption("v")) {
        logToConsole("am2cm-" + get_Am2CM_Version());
        System.exit(0);
      }
      // The explicit path is used whenever -bp or --blueprint-file was given; otherwise
      // getOptionValue returns the default under the home dir and a notice goes to stderr.
      if (cmd.hasOption("blueprint-file") && cmd.hasOption("bp")) {
        inputBlueprintJsonFile = cmd.getOptionValue("blueprint-file");
      } else {
        String defaultBlueprintInputPath = AM2CM_HOME_DIR + "/conf/blueprint.json";
        inputBlueprintJsonFile = cmd.getOptionValue("blueprint-file", defaultBlueprintInputPath);
        errLogToConsole("[DEFAULT] \"--blueprint-file\" option not supplied via command line argument hence taking default: " + inputBlueprintJsonFile);
      }
      // Same choice for the output template: the given path, else
      // AM2CM_HOME_DIR/CMDeploymentTemplate.json with a notice on stderr.
      if (cmd.hasOption("deployment-template-file") && cmd.hasOption("dt")) {
        outputCMTemplateJsonFile = cmd.getOptionValue("deployment-template-file");
      } else {
        String defaultCMTemplateExportPath = AM2CM_HOME_DIR + "/CMDeploymentTemplate.json";
        outputCMTemplateJsonFile = cmd.getOptionValue("deployment-template-file", defaultCMTemplateExportPath);
        errLogToConsole("[DEFAULT] \"--deployment-template-file\" option supplied via command line argument hence taking default: " + outputCMTemplateJsonFile);
      }
      if (cmd.hasOption("silent") || cmd.hasOption("s")) {
        run_silent = true;
      }
      // The value is echoed and then compared ignoring case; for example HDF352 passes, while hdp4
      // or an explicitly empty value exits with status 1.
      if (cmd.hasOption("source-version") || cmd.hasOption("sv")) {
        sourceVersion = cmd.getOptionValue("source-version");
        System.out.println(sourceVersion);
        if(StringUtils.isBlank(sourceVersion)){
          System.out.println("Provide source sv/source-version option in command line\n");
          System.exit(1);
        }
        else if (!StringUtils.equalsIgnoreCase(sourceVersion, HDP_2)
                && !StringUtils.equalsIgnoreCase(sourceVersion, HDP_3)
                && !StringUtils.equalsIgnoreCase(sourceVersion, HDF_352)) {
          System.out.println("Invalid Source HDP/HDF version.\n");
          System.exit(1);
        }
      }
      // Any non-blank text is accepted here; an empty or whitespace-only value exits with status
      // 1.
      if (cmd.hasOption("target-version") || cmd.hasOption("tv")) {
        targetVersion = cmd.getOptionValue("target-version");
        if(StringUtils.isBlank(targetVersion)){
          System.out.println("Provide source tv/target-version option in command line\n");
          System.exit(1);
        }
      }
      // Dry run is recorded on Cache, not on this class.
      if (cmd.hasOption("dry_run") || cmd.hasOption("dr"))
          Cache.dry_run = true;
      message = "INPUT Ambari Blueprint : " + inputBlueprintJsonFile;
      LOGGER.info(message);
      System.out.println("\n" + message);
      message = "OUTPUT CM Template     : " + outputCMTemplateJsonFile;
      LOGGER.info(message);
      System.out.println(message + "\n");
      // Source and target lines are printed only when those options were set.
      if (StringUtils.isNotEmpty(sourceVersion)) {
        message = "Source HDP/HDF version    : " + sourceVersion;
        LOGGER.info(message);
        System.out.println(message + "\n");
      }
      if (StringUtils.isNotEmpty(targetVersion)) {
        message = "Target CDP version        : " + targetVersion;
        LOGGER.info(message);
        System.out.println(message + "\n");
      }
      // The paths are stored last, after every check that can exit; getBlueprint and
      // generateDeploymentTemplate read them.
      CMTemplatePath = outputCMTemplateJsonFile;
      blueprintPath = inputBlueprintJsonFile;
    } catch (ParseException e) {
      System.out.println(e.getMessage());
      printHelp(cmd, options, formatter);
      System.exit(1);
    }
  }

  /**
   * Prints a banner, the option list and an example invocation, then exits with status 1, but only
   * when help was parsed.
   */
  public static void printHelp(CommandLine cmd, Options options, HelpFormatter formatter) {
    // cmd is null when argument parsing failed
    if (cmd != null && cmd.hasOption("help")) {
      String helpMessage = "\n############################################################################\n" +
        "############################# Using AM2CM Tool #############################\n" +
        "############################################################################\n";
      logToConsole(helpMessage);
      formatter.printHelp("AM2CM Converted Options: ", options);
      String howtoRun = "./am2cm.sh  --blueprint-file /PATH/TO/blueprint.json  --deployment-template-file /PATH/TO/CMDeploymentTemplate.json" +
        "\n(OR)\n" + "./am2cm.sh  -bp /PATH/TO/blueprint.json  -dt /PATH/TO/CMDeploymentTemplate.json";
      logToConsole("Example: \n######### \n" + howtoRun);
      System.exit(1);
    }
  }

  /**
   * Lists the given service names and asks whether to continue. Only Y or y continues; N, an empty
   * line or any other answer ends the process with status 0. In silent mode the answer is Y after
   * a three-second pause.
   */
  public void proceedConfirmation(List < String > services) {
    String msg = "Your cluster has services (listed below) that are not handled by this migration tool.";
    String msg1 = "The tool will skip the above identified service related configs.";

    for (String st1: services) {
      msg += "\n" + st1;
    }
    System.out.println("\n" + msg + "\n" + msg1 + "\n");
    String confirmation = null;
    if (run_silent) {
      System.out.println("Running in silent mode....");
      confirmation = "Y";
      try
      {
        Thread.sleep(3000);
      }
      catch(InterruptedException ex){}
    } else {
      System.out.print("Do you want to proceed with migration (Y OR N)? (N):");
      // The Scanner is left open, because closing it would also close System.in for later prompts.
      Scanner scanner = new Scanner(System.in);
      // nextLine throws NoSuchElementException if standard input has no further line.
      confirmation = scanner.nextLine();
    }
    // The comparison ignores case, so y proceeds; a null or empty answer already fails the first
    // test.
    if (!StringUtils.equalsIgnoreCase(confirmation, "Y") || StringUtils.equals(confirmation, "")) {
      System.out.println("Exiting... Consult the Cloudera documentation or contact Cloudera Support for further guidance.");
      System.exit(0);
    }
  }
  /**
   * Prompts only when not silent and no source version was given: 1 sets HDP2, 2 sets HDP3, and
   * any other input exits with status 0. Cache receives the value only in the else branch, when
   * the prompt is skipped, so a prompted choice stays in the static field; in silent mode without
   * the option, Cache receives null.
   */
  public void inputSourceVersion() {
    String msg = "What is source version  1.HDP2  2.HDP3/HDF352";
    String confirmation = null;
    if (!run_silent && sourceVersion == null) {
      System.out.print("\n" + msg +" (1 or 2)? ");
      Scanner scanner2 = new Scanner(System.in);
      confirmation = scanner2.nextLine();
      // Trimming lets input such as " 2 " select HDP3; StringUtils.trim passes null through.
      confirmation = StringUtils.trim(confirmation);
      if (StringUtils.equals(confirmation, "1")) {
        sourceVersion = "HDP2";
      } else if (StringUtils.equals(confirmation, "2")) {
        sourceVersion = "HDP3";
      } else {
        System.out.println("Exiting... invalid source HDP version");
        System.exit(0);
      }
    } else {
      Cache.getInstance().setSourceVersion(sourceVersion);
    }
  }

  public static void logToConsole(String message) {
    System.out.println(message);
  }

  public static void errLogToConsole(String message) {
    System.err.println(message);
  }

  /**
   * Reads Implementation-Version from the package's jar manifest. The package is defined because
   * Utils belongs to it, but the version is null when the manifest lacks that entry, for example
   * when running from a classes directory.
   */
  public static String get_Am2CM_Version() {
    Package pack = Package.getPackage("com.wellerix.migration");
    String am2cmVersion = pack.getImplementationVersion();

    return am2cmVersion;
  }

  /**
   * Inverts a map into a HashMap. When keys share a value, the last one in iteration order wins:
   * {a=1, b=1}, iterated a then b, gives {1=b}.
   */
  public static <K, V> HashMap<V, K> reverse1(Map<K, V> map) {
    HashMap<V, K> rev = new HashMap<V, K>();
    for(Map.Entry<K, V> entry : map.entrySet())
      rev.put(entry.getValue(), entry.getKey());
    return rev;
  }

  /**
   * Inverts a map while keeping every key: keys that share a value are collected in iteration
   * order, so {a=1, b=1} gives 1 -> [a, b].
   */
  public static <K, V> Multimap<V, K> reverse(Map<K, V> map) {
    Multimap<V, K> multimap = ArrayListMultimap.create();
    for (Map.Entry<K, V> entry : map.entrySet()) {
      multimap.put(entry.getValue(), entry.getKey());
    }
    return multimap;
  }

  /**
   * Gson adapter for strings: writes null as an empty string and strips every occurrence of the
   * BROKER_TMP_ID_REMOVE marker, and reads a primitive back as its string form. Being a non-static
   * inner class, each instance needs an enclosing Utils.
   */
  class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
  
      @Override
      public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
          if(src == null) {
              return new JsonPrimitive("");
          }
          // Every occurrence is removed, so "idBROKER_TMP_ID_REMOVE" is written as "id".
          src = (src.contains("BROKER_TMP_ID_REMOVE")) ? src.replace("BROKER_TMP_ID_REMOVE", "") :  src;
          return new JsonPrimitive(src.toString());
      }
  
      @Override
      public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
          // An object, an array or a JSON null is not a primitive, so getAsJsonPrimitive throws
          // for them.
          return json.getAsJsonPrimitive().getAsString();
      }
  
  }

  /**
   * Reads a template JSON file back into a CMDeploymentTemplate and prints the path it read.
   * Failures become ToolException, and the reader is closed in finally, where a close failure is
   * only printed.
   */
  public static CMDeploymentTemplate getDeploymentTemplateObj(String fileStr) throws ToolException{
    Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    CMDeploymentTemplate cmDeploymentTemplate = null;
    FileReader fileReader = null;
    try {
    File file = new File(fileStr);
    fileReader = new FileReader(fileStr);
    logToConsole("CM Template is generated at : " + file.getAbsolutePath());
    cmDeploymentTemplate = gson.fromJson(fileReader, CMDeploymentTemplate.class);
    } catch (Exception e) {
      LOGGER.error("Exception in writting the file", e);
      throw new ToolException("Exception in writting Template file file" + e.getMessage());
    } finally {
      try {
        if (fileReader != null) {
          fileReader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return cmDeploymentTemplate;
  }

  /**
   * Writes the Kerberos object as pretty-printed JSON to the given path, truncating any existing
   * file, with the same error and close handling as generateDeploymentTemplate.
   */
  public static void generateKerberosSummary(Kerberos kerberos, String kerberos_summary) throws ToolException{
    Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    FileWriter fileWriter = null;
    try {
      File file = new File(kerberos_summary);
      fileWriter = new FileWriter(kerberos_summary);
      logToConsole("Kerberos summary file is generated at : " + file.getAbsolutePath());
      gson.toJson(kerberos, fileWriter);
    } catch (Exception e) {
      LOGGER.error("Exception in writting the file", e);
      throw new ToolException("Exception in writting Template file file" + e.getMessage());
    } finally {
      try {
        if (fileWriter != null) {
          fileWriter.flush();
          fileWriter.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Treats data as a run of property elements with name and value children, collects them into a
   * map, sets key to val, and rebuilds the list sorted by name. Example: data
   * <property><name>b</name><value>2</value></property> with key a and val 1 gives the a property
   * first, then b. An existing name is replaced, and null data returns an empty string.
   */
  public static String updateKeyvalForSafetyValve(String data, String key, String val) {
    String updatedData= "";
    if (data != null) {
      // The wrapper root is needed because several sibling property elements alone are not a
      // well-formed XML document.
      data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>"+data+"</data>";
      DocumentBuilderFactory dbf =
        DocumentBuilderFactory.newInstance();
      Map<String, String> configsMap= new HashMap<String, String>();
      try {
        // Turns on the JAXP secure-processing feature, which sets processing limits on the parser.
        dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(new StringReader(data)));
        doc.getDocumentElement().normalize();
        // The XML declaration is not a DOM node, so the first child is the data wrapper.
        Node user = doc.getFirstChild();
        NodeList list = user.getChildNodes();
        // These are declared outside the loop, so a property lacking a name or value child reuses
        // the previous property's one.
        String configName = null;
        String configVal = null;
        for (int temp = 0; temp < list.getLength(); temp++) {
          Node node = list.item(temp);
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            NodeList configslist = element.getChildNodes();
            for (int temp1 = 0; temp1 < configslist.getLength(); temp1++) {
              Node node1 = configslist.item(temp1);
              if(StringUtils.equals(node1.getNodeName(), "name")) {
                // Parsing decoded the entities, so text is escaped again to keep the rebuilt XML
                // well-formed; & in the input comes back as &amp;.
                configName = StringEscapeUtils.escapeXml(node1.getTextContent());
              }
              else if (StringUtils.equals(node1.getNodeName(), "value")) {
                configVal = StringEscapeUtils.escapeXml(node1.getTextContent());
              }
            }
            configsMap.put(configName, configVal);
          }
        }
      } catch (Exception e) {
        LOGGER.error("Exception in processing SafetyValve entries, this can be ingored ", e);
      }
      // key and val are inserted as given, without escaping.
      configsMap.put(key, val);
      // The TreeMap orders names by natural string order, which sets the output order.
      Map<String, String> sortedMap= new TreeMap<String, String>();
      sortedMap.putAll(configsMap);
      Set<String> addSet = sortedMap.keySet();
      for (String cmConfKey1: addSet) {
        updatedData = updatedData +"<property>"
          +"<name>"+ cmConfKey1 +"</name>"
          +"<value>"
          + configsMap.get(cmConfKey1)+ "</value></property>";
      }
    } else {
      // Null data yields the empty string without adding key.
      return updatedData;
    }
    return updatedData;
  }
}
