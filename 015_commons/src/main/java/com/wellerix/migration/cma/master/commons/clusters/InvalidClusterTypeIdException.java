/*
 * Signals a ClusterTypeId that no candidate client service supports; String.formatted embeds the
 * id, so a null id reads as 'null'.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class InvalidClusterTypeIdException extends ApiException {
  public InvalidClusterTypeIdException(ClusterTypeId clusterTypeId) {
    super("ClusterTypeId '%s' is invalid!".formatted(clusterTypeId));
  }
}
