/*
 * Wraps plain HBase database-name strings in HBaseDatabaseView objects, either one at a time or a
 * whole page at once.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HBaseDatabaseMapper {
    public HBaseDatabaseMapper() {
    }

    public static Page<HBaseDatabaseView> toHBaseDatabaseViews(Page<String> hbaseDatabases) {
        // The new page keeps the input's pageable and total count, so only the content changes: a
        // page of three names yields three views in the same order.
        return new PageImpl(hbaseDatabases.stream().map(HBaseDatabaseMapper::toHBaseDatabaseView).collect(Collectors.toList()), hbaseDatabases.getPageable(), hbaseDatabases.getTotalElements());
    }

    public static HBaseDatabaseView toHBaseDatabaseView(String hbaseDatabase) {
        return HBaseDatabaseView.builder().databaseName(hbaseDatabase).build();
    }
}
