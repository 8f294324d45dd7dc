package com.wellerix.migration.cma.plugins.pvc.sources;

import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;

import org.springframework.stereotype.Component;

/**
 * The cluster-manager client of the private-cloud (pvc) plugin: the cluster manager REST calls of
 * DefaultCmClient.
 */
@Component
public class PvcCmClientImpl extends DefaultCmClient implements PvcCmClient {
}
