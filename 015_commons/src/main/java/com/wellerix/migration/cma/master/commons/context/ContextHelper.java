/*
 * Static helpers that read the cluster type id from a context's source or target cluster context.
 * They throw ClusterTypeIdNotFoundException instead of returning null, so callers never receive an
 * unset id.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.clusters.ClusterTypeIdNotFoundException;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

public class ContextHelper {

  /**
   * The private constructor stops the class from being instantiated, since it holds only static
   * methods.
   */
  private ContextHelper() {}

  public static ClusterTypeId getSourceClusterTypeId(Context context) {
    ClusterTypeId clusterTypeId = context.getSourceContext().getClusterTypeId();
    // An id that was never set surfaces here as an exception naming the side that lacks it.
    if (clusterTypeId == null) {
      throw new ClusterTypeIdNotFoundException("SourceTypeId is NULL in the SourceContext");
    }

    return clusterTypeId;
  }

  public static ClusterTypeId getTargetClusterTypeId(Context context) {
    ClusterTypeId clusterTypeId = context.getTargetContext().getClusterTypeId();
    if (clusterTypeId == null) {
      throw new ClusterTypeIdNotFoundException("TargetTypeId is NULL in the TargetContext");
    }

    return clusterTypeId;
  }
}
