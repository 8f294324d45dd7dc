/*
 * Spring Data JPA repository for OozieJobDefinitionLabels rows keyed by
 * OozieJobDefinitionLabelsPK; it declares no methods of its own.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinitionLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinitionLabelsPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieJobDefinitionLabelsRepository extends JpaRepository<OozieJobDefinitionLabels, OozieJobDefinitionLabelsPK> {
}
