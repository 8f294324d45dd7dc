/*
 * Returns the raw values of the server SSL and port environment variables, or null when a variable
 * is unset.
 */
package com.wellerix.migration.cma.master.server.health;

public class Environment {

    private Environment() {
    }

    public static String getCmaServerSsl() {
        return System.getenv("CMA_SERVER_SSL");
    }

    public static String getCmaServerPort() {
        return System.getenv("CMA_SERVER_PORT");
    }

}
