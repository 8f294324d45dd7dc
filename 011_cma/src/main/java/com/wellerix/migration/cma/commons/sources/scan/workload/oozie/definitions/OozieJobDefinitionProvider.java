/*
 * Looks up every Oozie job definition recorded under a given transition id.
 */
package com.wellerix.migration.cma.commons.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;

import java.util.List;

public interface OozieJobDefinitionProvider {

    List<OozieJobDefinition> getAllByTransitionId(Long transitionId);

}
