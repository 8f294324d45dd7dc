/*
 * Supplies built-in variable descriptors for a source cluster, optionally given a set of cluster
 * services.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public interface SourceBuiltInVarService {

  /**
   * Without an explicit service set, the service types are derived from the source cluster through
   * SourceServiceUtils before delegating.
   */
  default List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(
      SourceCluster sourceCluster,
      StringSubstitutor substitutor) {
    return getSourceBuiltInVarDescriptors(
        sourceCluster,
        substitutor,
        SourceServiceUtils.getClusterServiceTypes(sourceCluster));
  }

  List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(
      SourceCluster sourceCluster,
      StringSubstitutor substitutor,
      Set<String> clusterServices);
}
