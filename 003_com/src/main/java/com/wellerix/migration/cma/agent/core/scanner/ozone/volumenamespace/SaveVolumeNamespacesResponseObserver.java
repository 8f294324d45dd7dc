/*
 * Collects the volume namespaces the master reports as saved, converting each returned
 * VolumeNamespaceInfo to a VolumeNamespace through VolumeNamespaceMapper.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveVolumeNamespacesResponseObserver extends BaseResponseObserver<SaveVolumeNamespacesResponse> {

  @Getter
  private final List<VolumeNamespace> savedVolumeNamespaces = new ArrayList<>();

  @Override
  public void onNext(final SaveVolumeNamespacesResponse response) {
    log.trace("Received response: {}", response);
    // An empty response is only logged. Otherwise the converted entries are appended, so the list
    // grows across responses and keeps their order.
    if (response.getVolumeNamespaceInfosCount() == 0) {
      log.trace("No Volume namespace were saved in the response.");
      return;
    }
    log.trace("Received {} saved Volume namespace.", response.getVolumeNamespaceInfosCount());
    savedVolumeNamespaces.addAll(response.getVolumeNamespaceInfosList().stream()
        .map(VolumeNamespaceMapper::toVolumeNamespace).toList());
  }
}
