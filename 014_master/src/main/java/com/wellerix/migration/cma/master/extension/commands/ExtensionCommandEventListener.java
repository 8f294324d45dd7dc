/*
 * Turns each extension command execution request into a cluster command execution request and
 * publishes it again on the Spring application event bus. handleExtensionCommandExecRequest
 * receives the extension-runtime request and logs it. It then builds the master-side request,
 * using toManagedClusterPK for the cluster id and toUserSettings for the settings list, and
 * copying the command type id unchanged. Both helpers are pure, static conversions, so the
 * listener keeps no state between events.
 */
package com.wellerix.migration.cma.master.extension.commands;

import com.wellerix.migration.cma.extensions.runtime.commands.ExtensionCommandExecRequest;
import com.wellerix.migration.cma.extensions.runtime.commands.ExtensionCommandUserSetting;
import com.wellerix.migration.cma.extensions.runtime.managed_cluster.CmaManagedClusterId;
import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
class ExtensionCommandEventListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionCommandEventListener.class);

  private final ApplicationEventPublisher applicationEventPublisher;

  @EventListener
  void handleExtensionCommandExecRequest(ExtensionCommandExecRequest extensionReq) {
    // The log line reads the managed cluster id twice, so a request without one fails here with a
    // NullPointerException before anything is converted or published.
    LOGGER.info("Received extension command request: commandType={}, cluster={}/{}",
        extensionReq.getCommandTypeId(),
        extensionReq.getManagedClusterId().getServerId(),
        extensionReq.getManagedClusterId().getClusterId());

    var clusterCommandExecRequest = ClusterCommandExecRequest.builder()
        .managedClusterId(toManagedClusterPK(extensionReq.getManagedClusterId()))
        .commandTypeId(extensionReq.getCommandTypeId())
        .clusterCommandUserSettings(toUserSettings(extensionReq.getClusterCommandUserSettings()))
        .build();

    // The converted request goes out as a new event rather than a direct call, so this class
    // depends on nothing but the publisher.
    applicationEventPublisher.publishEvent(clusterCommandExecRequest);
  }

  /**
   * Copies the server id and cluster id field by field into the master key type; no other fields
   * are carried over.
   */
  private static ManagedClusterPK toManagedClusterPK(CmaManagedClusterId id) {
    return ManagedClusterPK.builder()
        .serverId(id.getServerId())
        .clusterId(id.getClusterId())
        .build();
  }

  private static List<ClusterCommandUserSettingView> toUserSettings(
      List<ExtensionCommandUserSetting> settings) {
    // A null or empty list becomes an empty list, so the built request never carries a null
    // settings list from this path.
    if (settings == null || settings.isEmpty()) {
      return Collections.emptyList();
    }
    // Each setting maps one-to-one and keeps its order: [{key "a", value "1"}] becomes one view
    // with key "a" and value "1". Like the empty branch, toList returns an unmodifiable list.
    return settings.stream()
        .map(s -> ClusterCommandUserSettingView.builder()
            .key(s.getKey())
            .value(s.getValue())
            .build())
        .toList();
  }
}
