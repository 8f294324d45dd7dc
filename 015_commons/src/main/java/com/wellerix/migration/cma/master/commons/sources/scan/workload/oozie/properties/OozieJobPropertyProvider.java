/*
 * Declares a single operation that processes the Oozie job properties of one transition.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

public interface OozieJobPropertyProvider {
  void processOozieJobProperties(Transition transition);
}
