/*
 * Plugin-specific CmClient type injected by PvcSourceClientService; it adds no methods.
 */
package com.wellerix.migration.cma.plugins.pvc.sources;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;

public interface PvcCmClient extends CmClient {
}
