package com.wellerix.migration.am2cm.upgrade.parsers;

/**
 * Reads the tool config file (-conf) into an UpgradeConfiguration.
 */
public class UpgradeConfigParser extends ConfigFileParser {

    public UpgradeConfigParser(final String configFilePath) {
        super(configFilePath);
        JsonConfigurationClass = UpgradeConfiguration.class;
    }
}
