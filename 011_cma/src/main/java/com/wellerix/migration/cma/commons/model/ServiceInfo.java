/*
 * Exposes a service's name and its type as plain strings.
 */
package com.wellerix.migration.cma.commons.model;

public interface ServiceInfo {
    String getServiceName();
    String getServiceType();
}
