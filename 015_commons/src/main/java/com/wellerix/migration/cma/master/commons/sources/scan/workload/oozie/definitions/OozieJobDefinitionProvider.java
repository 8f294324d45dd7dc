/*
 * Declares one lookup that returns the Oozie job definitions recorded under a transition id.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;

import java.util.List;

public interface OozieJobDefinitionProvider {
  public List<OozieJobDefinition> getAllByTransitionId(Long transitionId);
}
