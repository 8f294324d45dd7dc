package com.wellerix.migration.cma.master.commons.info;

/**
 * Exposes the application's identity strings: its version, full name and short name.
 * Implementations decide where the values come from.
 */
public interface InfoService {

    /**
     * Retrieves the version of the application.
     *
     * @return a {@link String} representing the application's version
     */
    String getAppVersion();

    /**
     * Retrieves the name of the application.
     *
     * @return a {@link String} representing the application's name
     */
    String getAppName();

    /**
     * Retrieves the short name of the application.
     *
     * @return a {@link String} representing the application's short name
     */
    String getAppShortName();
}
