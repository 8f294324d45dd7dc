/*
 * Single getter for the file name of the extra-variables file.
 */
package com.wellerix.migration.cma.commons.properties;

public interface ExtraVarProperties {

    String getFileName();

}
