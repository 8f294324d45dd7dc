/*
 * Declares the storage operations for volume namespaces of a managed cluster: saving a batch for a
 * cluster, looking them up by name within a cluster or by id, updating a batch with a boolean
 * result, and deleting one by id.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;

import java.util.List;

public interface VolumeNamespaceProvider {
  public List<VolumeNamespace> saveVolumeNamespaces(ManagedClusterPK managedClusterPK, List<VolumeNamespace> volumeNamespaces);

  public List<VolumeNamespace> getVolumeNamespacesByNames(ManagedClusterPK pk, List<String> names);

  public List<VolumeNamespace> getVolumeNamespaces(List<Long> ids);

  public boolean updateVolumeNamespaces(List<VolumeNamespace> volumeNamespaces);

  public void deleteVolumeNamespace(Long volumeNSId);
}
