package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.util.TableUtils;

import lombok.extern.slf4j.Slf4j;

/**
 * Fixes definitions that the target's Hive would refuse.
 */
@Slf4j
public class FeatureService {

    static final String PURGE = "external.table.purge";

    /**
     * Hive 3 keeps only transactional tables as managed tables. A managed table that is not
     * transactional becomes an external table that still drops its data with the table
     * (external.table.purge). Returns whether the definition was changed.
     */
    public boolean convertManagedNonAcid(EnvironmentTable table) {
        if (TableUtils.isView(table) || TableUtils.isExternal(table) || TableUtils.isACID(table)) {
            return false;
        }
        if (!TableUtils.rewriteCreateTable(table.getDefinition(), table.getName(), true)) {
            return false;
        }
        TableUtils.setTblProperty(table.getDefinition(), PURGE, "true");
        table.getIssues().add("Managed non-transactional table " + table.getName()
                + " is created as an external table with " + PURGE + "=true");
        log.debug("Converted managed table {} to an external purge table", table.getName());
        return true;
    }
}
