/*
 * Declares no members; it narrows AmbariClient to a separate type that the am2cm plugin injects.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariClient;

public interface Am2CmAmbariClient extends AmbariClient {
}
