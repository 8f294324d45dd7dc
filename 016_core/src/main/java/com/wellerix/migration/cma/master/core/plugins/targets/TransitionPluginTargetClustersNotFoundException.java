/*
 * Not-found error raised by the target cluster reads by plugin ids and by type when the query
 * returns no rows.
 */
package com.wellerix.migration.cma.master.core.plugins.targets;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionPluginTargetClustersNotFoundException extends NotFoundException {

  public TransitionPluginTargetClustersNotFoundException() {
    super("Transition plugin target clusters not found!!");
  }
}
