/*
 * NotFoundException for a missing transition plugin, with one constructor per lookup key (none, a
 * plugin id, a transition id or a transition type), each formatted into the message.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionPluginNotFoundException extends NotFoundException {

  public TransitionPluginNotFoundException() {
    super("Transition plugin not found!!");
  }

  public TransitionPluginNotFoundException(String pluginId) {
    super("Transition plugin (id: %s) not found!".formatted(pluginId));
  }

  public TransitionPluginNotFoundException(Long transitionId) {
    super("Transition plugin not found for transition %d!".formatted(transitionId));
  }

  public TransitionPluginNotFoundException(TransitionTypes transitionTypeId) {
    super("Transition plugin not found for transitionType %s !".formatted(transitionTypeId));
  }
}
