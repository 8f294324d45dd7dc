/*
 * Exposes a service's name and its type as two string getters.
 */
package com.wellerix.migration.cma.master.commons.model;

public interface ServiceInfo {
    String getServiceName();
    String getServiceType();
}
