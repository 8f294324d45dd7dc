/*
 * Getters for two group-variable paths, a destination path and a source path.
 */
package com.wellerix.migration.cma.commons.properties;

public interface GroupVarsProperties {

    String getPath();

    String getSrcGroupVarsPath();

}
