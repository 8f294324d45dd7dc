package com.wellerix.migration.am2cm.upgrade.parsers;

/**
 * Reads the service config file (-svc) into a ServiceConfiguration.
 */
public class ServiceConfigParser extends ConfigFileParser {

    public ServiceConfigParser(final String configFilePath) {
        super(configFilePath);
        JsonConfigurationClass = ServiceConfiguration.class;
    }
}
