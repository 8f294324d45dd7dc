/*
 * Builds expression strings; isServiceExist("db") yields sourceServiceVars['db'].exist.
 */
package com.wellerix.migration.cma.commons.el;

public class ExpressionFactory {
    public static String isServiceExist(String serviceType) {
        return "%s['%s'].exist".formatted("sourceServiceVars", serviceType);
    }
}
