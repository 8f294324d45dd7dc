/*
 * Single entry point that processes the Oozie job properties belonging to a transition.
 */
package com.wellerix.migration.cma.commons.sources.scan.workload.oozie.properties;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

public interface OozieJobPropertyProvider {

    void processOozieJobProperties(Transition transition);

}
