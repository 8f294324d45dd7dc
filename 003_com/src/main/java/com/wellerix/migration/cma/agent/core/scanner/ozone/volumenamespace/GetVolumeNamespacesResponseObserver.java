/*
 * Accumulates the raw VolumeNamespaceInfo messages from each volume namespaces response into a
 * list exposed by the getter. Entries are kept unconverted, and an empty response simply appends
 * nothing.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GetVolumeNamespacesResponseObserver extends BaseResponseObserver<GetVolumeNamespacesResponse> {
  @Getter
  private final List<VolumeNamespaceInfo> volumeNamespaceInfos = new ArrayList<>();

  @Override
  public void onNext(final GetVolumeNamespacesResponse response) {
    log.trace("Received volume namespaces response with {} entries", response.getVolumeNamespaceInfosCount());
    volumeNamespaceInfos.addAll(response.getVolumeNamespaceInfosList());
  }
}
