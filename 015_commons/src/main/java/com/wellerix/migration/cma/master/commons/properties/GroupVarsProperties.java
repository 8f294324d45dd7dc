/*
 * Gives two group-vars paths, the working path and a source path.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface GroupVarsProperties {

    String getPath();

    String getSrcGroupVarsPath();

}
