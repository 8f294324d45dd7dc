/*
 * Registered REST resource that declares no endpoints.
 */
package com.wellerix.migration.cma.plugins.pc.ccm;

import com.wellerix.migration.cma.commons.core.RestResource;

@RestResource
public class PCClassicClusterResource {
}
