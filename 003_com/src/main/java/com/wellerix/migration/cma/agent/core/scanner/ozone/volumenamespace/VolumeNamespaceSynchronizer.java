/*
 * Exposes volume namespace storage to the scanner as a Spring component by forwarding every call,
 * with its arguments unchanged, to an injected VolumeNamespaceMasterClient. The client does all of
 * the work, so results, errors and any rules on call order all come from it. The class keeps no
 * state of its own beyond that client, and Lombok's generated constructor lets Spring inject it.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class VolumeNamespaceSynchronizer implements VolumeNamespaceProvider {

  /**
   * Sole collaborator; it is set once through the generated constructor and then used by each
   * method.
   */
  private final VolumeNamespaceMasterClient volumeNamespaceClient;

  @Override
  public List<VolumeNamespace> saveVolumeNamespaces(ManagedClusterPK managedClusterId,
      List<VolumeNamespace> ozoneVolumes) {
    return volumeNamespaceClient.saveVolumeNamespaces(managedClusterId, ozoneVolumes);
  }

  @Override
  public List<VolumeNamespace> getVolumeNamespacesByNames(ManagedClusterPK managedClusterId, List<String> volumeNamespacesNames) {
    return volumeNamespaceClient.getVolumeNamespacesByName(managedClusterId, volumeNamespacesNames);
  }

  public List<VolumeNamespace> getVolumeNamespaces(List<Long> volumeNamespaceIds) {
    return volumeNamespaceClient.getVolumeNamespaces(volumeNamespaceIds);
  }

  @Override
  public boolean updateVolumeNamespaces(List<VolumeNamespace> volumeNamespaces) {
    // Returns the client's boolean as it is, with no extra check or retry added here.
    return volumeNamespaceClient.updateVolumeNamespaces(volumeNamespaces);
  }

  public void deleteVolumeNamespace(Long volumeNamespaceId) {
    volumeNamespaceClient.deleteVolumeNamespace(volumeNamespaceId);
  }

}
