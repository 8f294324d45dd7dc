/*
 * Log directory plus output and error file names, kept separate for collection installs.
 */
package com.wellerix.migration.cma.commons.properties;

public interface LogProperties {

    String getPath();
    String getOutFileName();

    String getErrorFileName();

    String getCollectionInstallOutFileName();

    String getCollectionInstallErrorFileName();

}
