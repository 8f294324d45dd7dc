/*
 * A Spring Data JPA repository for HBase table label join rows keyed by HBaseTableLabelsPK,
 * inheriting saveAll and batch delete.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTableLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTableLabelsPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HBaseTableLabelsRepository
    extends JpaRepository<HBaseTableLabels, HBaseTableLabelsPK> {

}
