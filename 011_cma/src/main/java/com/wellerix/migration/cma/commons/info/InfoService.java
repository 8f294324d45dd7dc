/*
 * Exposes the application's version, name and short name.
 */
package com.wellerix.migration.cma.commons.info;

public interface InfoService {

    String getAppVersion();

    String getAppName();

    String getAppShortName();
    
}
