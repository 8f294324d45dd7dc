/*
 * Builds expression text that reads the exist flag of a named service entry.
 */
package com.wellerix.migration.cma.master.commons.el;

public class ExpressionFactory {
    private ExpressionFactory() {}

    public static String isServiceExist(String serviceName) {
        // For serviceName web this yields sourceServiceVars['web'].exist.
        return "%s['%s'].exist".formatted("sourceServiceVars", serviceName);
    }
}
