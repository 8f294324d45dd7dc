/*
 * Gives a log directory path plus output and error file names, both generally and for collection
 * installs.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface LogProperties {

    String getPath();

    String getOutFileName();

    String getErrorFileName();

    String getCollectionInstallOutFileName();

    String getCollectionInstallErrorFileName();

}
