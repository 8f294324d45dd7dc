/*
 * Resolves the tool's directories and builds REST clients from the command-line singleton. Home is
 * taken from the AM2CM_UPGRADE_HOME_DIR environment variable, falling back to the working
 * directory. The data, config and log directories are derived from command-line options plus the
 * server name, cached in static fields and created on first use. clearConfigDir deletes the config
 * directory, and cleanup resets every cached path so later calls resolve them again.
 */
package com.wellerix.migration.am2cm.upgrade.utils;

import com.wellerix.migration.am2cm.upgrade.CommandLineManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class Utils {

  private Utils() {}

  /**
   * Read at class load; when the variable is set, getAm2CmHomeDir returns this value as is,
   * without adding a trailing slash.
   */
  private static String homeDir = System.getenv("AM2CM_UPGRADE_HOME_DIR");

  private static String dataDir = null;

  private static String configDir = null;

  private static String logDir = null;

  public static String getAm2CmHomeDir() {
    if (homeDir == null) {
      String homeDir = System.getenv("AM2CM_UPGRADE_HOME_DIR");
      // Falls back to the working directory, then to "", and always ends the result with "/"; an
      // empty value becomes "/".
      if (StringUtils.isBlank(homeDir))
        homeDir = System.getProperty("user.dir");
      if (StringUtils.isBlank(homeDir))
        homeDir = "";
      if (!StringUtils.endsWith(homeDir, "/"))
        homeDir += "/";
      Utils.homeDir = homeDir;
    }
    return homeDir;
  }

  public static String getDefaultConfigFile() {
    return Paths.get(getAm2CmHomeDir(), "conf", "upgrade_config.json").toString();
  }

  public static String getDefaultServiceConfigFile() {
    return Paths.get(getAm2CmHomeDir(), "conf", "service_config.json").toString();
  }

  public static String getDefaultRootDataDir() {
    return Paths.get(getAm2CmHomeDir(), "data").toString();
  }

  public static String getDataDir() {
    if (dataDir == null) {
      final CommandLineManager commandLineManager = CommandLineManager.getCommandLineManager();
      // Each server gets its own subdirectory, for example <data option>/node1. mkdirs's result is
      // ignored, and the path is cached either way.
      dataDir = Paths.get(commandLineManager.getDataDir(), commandLineManager.getAmbariServer()).toString();
      Paths.get(dataDir).toFile().mkdirs();
    }
    return dataDir;
  }

  public static void clearConfigDir() {
    // getConfigDir creates the directory first if it was not yet cached, so the delete always
    // targets the current path.
    String oldConfigDir = getConfigDir();
    // Removes the directory recursively, ignoring failures, and clearing the cache makes the next
    // getConfigDir recreate it.
    FileUtils.deleteQuietly(Paths.get(oldConfigDir).toFile());
    configDir = null;
  }

  public static String getDefaultRootLogDir() {
    return Paths.get(getAm2CmHomeDir(), "logs").toString();
  }

  public static String getLogDir() {
    if (logDir == null) {
      final CommandLineManager commandLineManager = CommandLineManager.getCommandLineManager();
      // Like the data directory, logs go under <log option>/<server name> and are created on first
      // call.
      logDir = Paths.get(commandLineManager.getLogDir(), commandLineManager.getAmbariServer()).toString();
      Paths.get(logDir).toFile().mkdirs();
    }
    return logDir;
  }

  public static String getConfigDir() {
    if (configDir == null) {
      // Builds on getDataDir, so it depends on the same command-line options being set.
      configDir = Paths.get(getDataDir(), "configs").toString();
      Paths.get(configDir).toFile().mkdirs();
    }
    return configDir;
  }

  public static RestApiClient getRestApiClient() {
    return getRestApiClient(CommandLineManager.getCommandLineManager());
  }

  public static RestApiClient getRestApiClient(final CommandLineManager commandLineManager) {
    final String ambariServer = commandLineManager.getAmbariServer();
    final int ambariPort = commandLineManager.getAmbariPort();
    final String ambariProtocol = commandLineManager.getAmbariProtocol();
    final String ambariUsername = commandLineManager.getAmbariUsername();
    final String ambariPassword = commandLineManager.getAmbariPassword();
    return new RestApiClient(ambariServer, ambariPort, ambariProtocol, ambariUsername, ambariPassword);
  }

  public static boolean isDirectoryEmpty(Path path)
      throws IOException {
    // A missing path or a regular file returns false. The listing stream is closed by
    // try-with-resources to release the directory handle.
    if (Files.isDirectory(path)) {
      try (Stream<Path> stream = Files.list(path)) {
        return !stream.findFirst().isPresent();
      }
    }
    return false;
  }

  public static void cleanup() {
    // Resets home to the raw environment value and clears the other caches, so the next calls
    // re-derive them from the current command-line options.
    Utils.homeDir = System.getenv("AM2CM_UPGRADE_HOME_DIR");
    dataDir = null;
    configDir = null;
    logDir = null;
  }
}
