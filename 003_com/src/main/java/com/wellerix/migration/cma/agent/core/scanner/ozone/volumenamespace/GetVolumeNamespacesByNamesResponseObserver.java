/*
 * Gathers the volume namespaces returned by a lookup by name. Each VolumeNamespaceInfo is
 * converted to the domain VolumeNamespace through VolumeNamespaceMapper and appended to a list
 * exposed by the getter.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GetVolumeNamespacesByNamesResponseObserver extends BaseResponseObserver<GetVolumeNamespacesByNamesResponse> {

  @Getter
  private final List<VolumeNamespace> getVolumeNamespaces = new ArrayList<>();

  @Override
  public void onNext(final GetVolumeNamespacesByNamesResponse response) {
    log.trace("Received response: {}", response);
    // Empty responses are skipped. Non-empty ones append in order, so results from several
    // responses add up in one list.
    if (response.getVolumeNamespaceInfoCount() == 0) {
      log.trace("No Volume namespace were saved in the response.");
      return;
    }
    log.trace("Received {} saved Volume namespace.", response.getVolumeNamespaceInfoCount());
    getVolumeNamespaces.addAll(response.getVolumeNamespaceInfoList().stream()
        .map(VolumeNamespaceMapper::toVolumeNamespace).toList());
  }
}
