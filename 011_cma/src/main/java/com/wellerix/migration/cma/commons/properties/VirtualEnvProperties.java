/*
 * Virtual-environment switch and path; the flag is a boxed Boolean, so callers that unbox it must
 * allow for null.
 */
package com.wellerix.migration.cma.commons.properties;

public interface VirtualEnvProperties {

    Boolean getEnabled();

    String getPath();

}
