/*
 * Registers the shared default CM client as the Spring bean behind PvcCmClient.
 */
package com.wellerix.migration.cma.plugins.pvc.sources;

import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;

import org.springframework.stereotype.Component;

@Component
public class PvcCmClientImpl extends DefaultCmClient implements PvcCmClient {
}
