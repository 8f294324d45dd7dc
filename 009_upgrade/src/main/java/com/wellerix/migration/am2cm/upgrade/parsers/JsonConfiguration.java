package com.wellerix.migration.am2cm.upgrade.parsers;

/**
 * A tool config file read by a ConfigFileParser.
 */
public interface JsonConfiguration {
}
