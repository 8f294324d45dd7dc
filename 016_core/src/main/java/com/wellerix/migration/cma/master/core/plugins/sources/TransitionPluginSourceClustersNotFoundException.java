/*
 * Not-found error for source cluster lookups. It carries either a fixed message or one that embeds
 * the composite key through its string form.
 */
package com.wellerix.migration.cma.master.core.plugins.sources;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginSourceClusterPK;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionPluginSourceClustersNotFoundException extends NotFoundException {

  public TransitionPluginSourceClustersNotFoundException() {
    super("Transition plugin source clusters not found!!");
  }

  /**
   * Used by the single-key lookup so the message names the missing type, runtime version and
   * plugin id.
   */
  public TransitionPluginSourceClustersNotFoundException(TransitionPluginSourceClusterPK id) {
    super("Transition plugin source clusters not found for id: %s !!".formatted(id));
  }
}
