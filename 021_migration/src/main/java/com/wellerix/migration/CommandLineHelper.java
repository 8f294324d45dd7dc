/*
 * Gathers CM server connection settings into a CMConfig. It either reads them from a
 * CmConfigInputHandler and prompts only for missing values, or gets them all by prompting. Each
 * console prompt reads one line from the shared STDIN scanner, puts the cluster name in
 * parentheses first when one is given, and shows any default in brackets. Blank answers take that
 * default. Required values such as the base URL, token, host and blueprint path are asked again
 * until non-blank. Base URLs are split by UrlUtils into host, protocol and port, and the API URL
 * is the base URL with an endpoint appended.
 */
package com.wellerix.migration;

import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.common.utils.UrlUtils;

import java.io.Console;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CommandLineHelper {
  /**
   * Defaults shown in brackets by the prompts and used when an answer is blank.
   */
  public static final String DEFAULT_CM_SERVER_PORT = "7180";
  public static final String DEFAULT_CM_SERVER_PROTOCOL = "http";
  public static final String DEFAULT_CM_ADMIN_USERNAME = "admin";
  public static final String DEFAULT_CM_ADMIN_PASSWORD = "admin";
  public static final String DEFAULT_CM_CLUSTER_NAME = "Cluster 1";
  /**
   * KNOX, so a blank auth-type answer leads inputCmConfig to ask for a token rather than a
   * username and password.
   */
  public static final String DEFAULT_AUTH_TYPE = CMAuthType.KNOX.name();

  public static final String DEFAULT_KNOX_API_ENDPOINT = "/cm-api";
  public static final String DEFAULT_API_ENDPOINT = "/api";
  public static final String DEFAULT_API_VERSION = "v44";

  /**
   * One reader for every prompt: a Scanner buffers ahead, so a new one per prompt would lose the
   * answers already typed or piped for the following prompts.
   */
  private static final Scanner STDIN = new Scanner(System.in);

  /**
   * Group 1 captures a name made only of word characters. Each brace is optional on its own, so
   * "$TOKEN", "${TOKEN}" and also "${TOKEN" match, while "$MY-TOKEN" does not.
   */
  public static final Pattern IS_ENV_VARIABLE = Pattern.compile("^\\$[{]?(\\w+)[}]?$");

  public static String getDefaultCmApiEndpoint(CMAuthType authType) {
    String defaultEndpoint;
    // Any value other than KNOX, null included, gets the plain /api endpoint.
    if (authType == CMAuthType.KNOX) {
      defaultEndpoint = DEFAULT_KNOX_API_ENDPOINT;
    } else {
      defaultEndpoint = DEFAULT_API_ENDPOINT;
    }
    return defaultEndpoint;
  }

  public static String getCmApiEndpointDescription() {
    // Positional indexes tie the text to the constants; with the current values it names KNOX,
    // '/cm-api' and '/api'.
    return String.format("The API endpoint of the CM server! The default endpoint for %1$s authentication is '%2$s', otherwise '%3$s'!",
        DEFAULT_AUTH_TYPE, DEFAULT_KNOX_API_ENDPOINT, DEFAULT_API_ENDPOINT);
  }

  /**
   * Handler values come first. The console is used only for a blank base URL or, under KNOX, a
   * blank token. Username and password are copied from the handler as they are, with no prompt or
   * default. clusterName only labels the prompts.
   */
  public CMConfig createCMConfigFromInputs(String clusterName, CmConfigInputHandler cmConfigInputHandler) throws ToolException {
    CMAuthType authType = toAuthType(cmConfigInputHandler.getAuthType());

    String cmServerBaseUrl = cmConfigInputHandler.getCMServerBaseUrl();

    if (StringUtils.isBlank(cmServerBaseUrl)) {
      cmServerBaseUrl = inputCmBaseUrl(clusterName);
    }

    UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(cmServerBaseUrl);

    String hostname = urlParts.getHost();
    String protocol = urlParts.getProtocol();
    // Integer.parseInt throws NumberFormatException for a null or non-numeric port string.
    int port = Integer.parseInt(urlParts.getPort());

    CMConfig cmConfig = new CMConfig();
    cmConfig.setAuthType(authType);
    cmConfig.setHostName(hostname);
    cmConfig.setProtocol(protocol);
    cmConfig.setPort(port);
    // The endpoint is requested with the already-resolved auth type and appended to the base URL
    // by getApiUrl.
    cmConfig.setApiUrl(getApiUrl(cmServerBaseUrl, cmConfigInputHandler.getCmApiEndpoint(authType)));

    if (authType == CMAuthType.KNOX) {
      String cmToken = cmConfigInputHandler.getCMToken();
      if (StringUtils.isBlank(cmToken)) {
        cmToken = inputCmToken(clusterName);
      }
      cmConfig.setToken(cmToken);

    } else {
      cmConfig.setUsername(cmConfigInputHandler.getCMUsername());
      cmConfig.setPassword(cmConfigInputHandler.getCMPassword());
    }

    return cmConfig;
  }

  /**
   * Prompts run in a fixed order: auth type, base URL, then either the token or the username and
   * password, then the API endpoint, so piped input must supply lines in that order. The endpoint
   * comes last so its default can follow the chosen auth type.
   */
  public CMConfig inputCmConfig(String clusterName) throws ToolException {
    CMAuthType authType = inputAuthType(clusterName);

    String cmServerBaseUrl = inputCmBaseUrl(clusterName);
    UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(cmServerBaseUrl);

    String hostname = urlParts.getHost();
    String protocol = urlParts.getProtocol();
    int port = Integer.parseInt(urlParts.getPort());

    CMConfig cmConfig = new CMConfig();
    cmConfig.setAuthType(authType);
    cmConfig.setHostName(hostname);
    cmConfig.setPort(port);
    cmConfig.setProtocol(protocol);

    if (authType == CMAuthType.KNOX) {
      cmConfig.setToken(inputCmToken(clusterName));
    } else {
      cmConfig.setUsername(inputCmAdminUsername(clusterName));
      cmConfig.setPassword(inputCmAdminPassword(clusterName));
    }

    String cmApiEndpoint = inputCmApiEndpoint(clusterName, authType);
    cmConfig.setApiUrl(getApiUrl(cmServerBaseUrl, cmApiEndpoint));

    return cmConfig;
  }

  public String getApiUrl(CMAuthType authType, String cmServerBaseUrl) {
    return getApiUrl(cmServerBaseUrl, getDefaultCmApiEndpoint(authType));
  }

  public String getApiUrl(String cmServerBaseUrl, String cmApiEndpoint) {
    return StringUtils.removeEnd(cmServerBaseUrl, "/") + cmApiEndpoint;
  }

  public CMAuthType inputAuthType(String clusterName) throws ToolException {
    String authTypeChoices = getAuthTypeChoices();
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      // %2$s puts the cluster name first even though it is the second argument.
      msg = String.format("(%2$s) Enter the authentication type of the CM server (%3$s) [%1$s]: ", DEFAULT_AUTH_TYPE, clusterName, authTypeChoices);
    } else {
      msg = String.format("Enter the authentication type of the CM server (%2$s) [%1$s]: ", DEFAULT_AUTH_TYPE, authTypeChoices);
    }
    System.out.print(msg);
    Scanner scanner = STDIN;
    String authType = scanner.nextLine();
    if (StringUtils.isBlank(authType)) {
      authType = DEFAULT_AUTH_TYPE;
    }

    // An unrecognised answer throws instead of asking again.
    return toAuthType(authType);
  }

  public static String getAuthTypeChoices() {
    return Arrays.stream(CMAuthType.values())
        .map(Enum::name)
        .collect(Collectors.joining(","));
  }

  /**
   * Matching ignores case, so "knox" becomes KNOX. A null value upper-cases to null, and
   * Enum.valueOf then throws NullPointerException, which this catch does not cover.
   */
  public static CMAuthType toAuthType(String authTypeValue) throws ToolException {
    try {
      return CMAuthType.valueOf(StringUtils.upperCase(authTypeValue));
    } catch (IllegalArgumentException e) {
      throw new ToolException("Invalid auth-type: ");
    }
  }

  public String inputCmHost() {
    return inputCmHost(null);
  }

  public String inputCmHost(String clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%s) Enter the hostname where the CM server is installed: ", clusterName);
    } else {
      msg = "Enter the hostname where the CM server is installed: ";
    }
    // Loops until a non-blank line arrives; if input ends first, Scanner.nextLine throws
    // NoSuchElementException.
    while (true) {
      System.out.print(msg);
      Scanner scanner = STDIN;
      String hostName = scanner.nextLine();
      if (StringUtils.isNotBlank(hostName)) {
        return hostName;
      }
    }
  }

  public String inputCmBaseUrl(String clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%s) Enter the base url of the CM server: ", clusterName);
    } else {
      msg = "Enter the base url of the CM server: ";
    }

    // Same loop as inputCmHost; the URL is returned untrimmed and unchecked, and UrlUtils parses
    // it later.
    while (true) {
      System.out.print(msg);
      Scanner scanner = STDIN;
      String url = scanner.nextLine();
      if (StringUtils.isNotBlank(url)) {
        return url;
      }
    }
  }

  private String inputCmApiEndpoint(String clusterName, CMAuthType authType) {
    String defaultCmApiEndpoint = getDefaultCmApiEndpoint(authType);
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%2$s) Enter the API endpoint for the CM server [%1$s]: ", defaultCmApiEndpoint, clusterName);
    } else {
      msg = String.format(" Enter the API endpoint for the CM server [%s]: ", defaultCmApiEndpoint);
    }
    System.out.print(msg);
    Scanner scanner = STDIN;
    String cmApiEndpoint = scanner.nextLine();
    if (StringUtils.isBlank(cmApiEndpoint)) {
      cmApiEndpoint = defaultCmApiEndpoint;
    }
    return cmApiEndpoint;
  }

  public int inputCmPort(String clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%2$s) Enter the port of the CM server [%1$s]: ", DEFAULT_CM_SERVER_PORT, clusterName);
    } else {
      msg = String.format("Enter the port of the CM server [%s]: ", DEFAULT_CM_SERVER_PORT);
    }
    System.out.print(msg);
    Scanner scanner = STDIN;
    String port = scanner.nextLine();
    if (StringUtils.isBlank(port)) {
      port = DEFAULT_CM_SERVER_PORT;
    }
    // A blank answer becomes 7180; a non-numeric one throws NumberFormatException rather than
    // asking again.
    return Integer.parseInt(port);
  }

  public String inputCmProtocol(String clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%2$s) Enter the protocol of the CM server [%1$s]: ", DEFAULT_CM_SERVER_PROTOCOL, clusterName);
    } else {
      msg = String.format("Enter the protocol of the CM server [%s]: ", DEFAULT_CM_SERVER_PROTOCOL);
    }
    System.out.print(msg);
    Scanner scanner = STDIN;
    String protocol = scanner.nextLine();
    if (StringUtils.isBlank(protocol)) {
      protocol = DEFAULT_CM_SERVER_PROTOCOL;
    }
    return protocol;
  }

  public String inputCmToken(String clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%s) Enter the access token (or the assigned environment variable) for the CM server: ", clusterName);
    } else {
      msg = "Enter the access token (or the assigned environment variable) for the CM server: ";
    }
    while (true) {
      System.out.print(msg);
      Scanner scanner = STDIN;
      String accessToken = scanner.nextLine();
      // Input like $VAR or ${VAR} is resolved from the environment
      Matcher matcher = IS_ENV_VARIABLE.matcher(StringUtils.trim(accessToken));
      // With the anchored pattern, find() succeeds only when the whole trimmed line is a variable
      // reference.
      if (matcher.find()) {
        String varName = matcher.group(1);
        // System.getenv returns null for an unset variable; a null or blank value prints the
        // error, and the loop asks again.
        accessToken = System.getenv(varName);

        if (StringUtils.isBlank(accessToken)) {
          String errorMsg = String.format("ERROR: The %s variable does not exist or the assigned value is blank!!", varName);
          System.out.println(errorMsg);
        }
      }

      // A literal token is returned exactly as typed, surrounding spaces included, since only the
      // pattern test used the trimmed text.
      if (StringUtils.isNotBlank(accessToken)) {
        return accessToken;
      }
    }
  }

  public String inputCmAdminUsername(CharSequence clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%2$s) Enter the admin user for the CM server [%1$s]: ", DEFAULT_CM_ADMIN_USERNAME, clusterName);
    } else {
      msg = String.format("Enter the admin user for the CM server [%s]: ", DEFAULT_CM_ADMIN_USERNAME);
    }

    System.out.print(msg);
    Scanner scanner = STDIN;
    String username = scanner.nextLine();
    if (StringUtils.isBlank(username)) {
      username = DEFAULT_CM_ADMIN_USERNAME;
    }
    return username;
  }

  public String inputCmAdminPassword() {
    return inputCmAdminPassword(null);
  }

  public String inputCmAdminPassword(CharSequence clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%2$s) Enter the admin password for the CM server [%1$s]: ", DEFAULT_CM_ADMIN_PASSWORD, clusterName);
    } else {
      msg = String.format("Enter the admin password for the CM server [%s]: ", DEFAULT_CM_ADMIN_PASSWORD);
    }

    String password;
    // System.console() is null when the JVM has no terminal, for example with piped input; the
    // password is then read visibly from STDIN so scripted answers still work.
    Console console = System.console();
    if (console != null) {
      password = String.valueOf(console.readPassword(msg));
    } else {
      System.out.print(msg);
      Scanner scanner = STDIN;
      password = scanner.nextLine();
    }
    // An empty entry at the hidden prompt also counts as blank and gives the default.
    if (StringUtils.isBlank(password)) {
      password = DEFAULT_CM_ADMIN_PASSWORD;
    }
    return password;
  }

  /**
   * Unlike the other prompts this one has no cluster prefix, because it asks for the name itself.
   */
  public String inputCmClusterName() {
    String msg = String.format("Enter the cluster name [%s]: ", DEFAULT_CM_CLUSTER_NAME);
    System.out.print(msg);
    Scanner scanner = STDIN;
    String clusterName = scanner.nextLine();
    if (StringUtils.isBlank(clusterName)) {
      clusterName = DEFAULT_CM_CLUSTER_NAME;
    }
    return clusterName;
  }

  public String inputCmBlueprint() {
    return inputCmBlueprint(null);
  }

  public String inputCmBlueprint(String clusterName) {
    String msg;
    if (StringUtils.isNotBlank(clusterName)) {
      msg = String.format("(%s) Enter the fully qualified path to the generated cm-blueprint: ", clusterName);
    } else {
      msg = "Enter the fully qualified path to the generated cm-blueprint: ";
    }
    while (true) {
      System.out.print(msg);
      Scanner scanner = STDIN;
      String blueprint = scanner.nextLine();
      if (StringUtils.isNotBlank(blueprint)) {
        return blueprint;
      }
    }
  }

  public boolean inputContinueClusterRegistration() {
    String msg = "Do you want to register another cluster (y/n)? [y]:";
    System.out.print("Do you want to register another cluster (y/n)? [y]:");
    Scanner scanner = STDIN;
    String answer = scanner.nextLine();
    if (StringUtils.isBlank(answer)) {
      return true;
    }
    // Only "y", in either case, counts as yes, so "yes" returns false.
    return StringUtils.lowerCase(answer).equals("y");
  }
}
