/*
 * Reads user settings into a Properties object from a path that defaults to
 * Cache.USER_SETTING_CONFIG. The path is tried first as a classpath resource, then as a file on
 * disk. Any failure while opening or parsing is printed to the console and rethrown as a
 * CacheException.
 */
package com.wellerix.migration.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserSettingLoader {

  static final Logger LOGGER = LogManager.getLogger(Cache.class);

  private final String userSettingConfigPath;

  public UserSettingLoader() {
    this(Cache.USER_SETTING_CONFIG);
  }

  public UserSettingLoader(String userSettingConfigPath) {
    this.userSettingConfigPath = userSettingConfigPath;
  }

  /**
   * Each call builds a new Properties. If no source is found, the stream is null and loading it
   * fails, so that case also ends in CacheException.
   */
  public Properties load() {
    try (InputStream input = getUserSettingsStream()) {
      Properties userProp = new Properties();
      userProp.load(input);
      return userProp;
    } catch (Exception e) {
      Utils.logToConsole(String.format("An error occurred while processing the %s file!",
          userSettingConfigPath));
      throw new CacheException("An error occurred while processing the user-settings.ini file!", e);
    }
  }

  /**
   * Returns null when neither the classpath nor the file system has the path.
   */
  private InputStream getUserSettingsStream() {
    return Optional.ofNullable(UserSettingLoader.class.getClassLoader()
          .getResourceAsStream(userSettingConfigPath)).orElseGet(() -> {
            try {
              return new FileInputStream(userSettingConfigPath);
            } catch (FileNotFoundException e) {
              LOGGER.error("{} file not found!", userSettingConfigPath);
              return null;
            }
          });
  }

}
