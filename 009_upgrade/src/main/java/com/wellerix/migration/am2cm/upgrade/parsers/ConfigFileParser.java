/*
 * Reads a JSON tool-config file once, maps it with Jackson to the class held in
 * JsonConfigurationClass, and keeps the result for later calls. A subclass must set
 * JsonConfigurationClass before the first parse(). Read failures and class-lookup failures both
 * surface as an UpgradeException that names the file.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileReader;
import java.io.IOException;

public abstract class ConfigFileParser {
    final String configFilePath;
    JsonConfiguration upgradeConfiguration;
    Class<?> JsonConfigurationClass;

    public ConfigFileParser(final String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public JsonConfiguration parse() throws UpgradeException {
        // A failed parse leaves the cache null, so the next call tries the file again.
        if (upgradeConfiguration == null) {
            upgradeConfiguration = parseConfigFile();
        }
        return upgradeConfiguration;
    }

    private JsonConfiguration parseConfigFile() throws UpgradeException {
        try (final FileReader reader = new FileReader(configFilePath)) {
            final ObjectMapper mapper = new ObjectMapper();
            return (JsonConfiguration) mapper.readValue(reader, Class.forName(JsonConfigurationClass.getCanonicalName()));
        } catch (final IOException | ClassNotFoundException e) {
            throw new UpgradeException(String.format("Exception in reading/parsing tool config file at %s", configFilePath), e);
        }
    }
}
