/*
 * Read access to a service's name and type.
 */
package com.wellerix.migration.cma.commons.sources;

public interface ServiceInfo {

    String getServiceName();

    String getServiceType();
}
