/*
 * Not-found error for a Hive SQL file missing from a plan; the message names the plan id and path.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PlanHiveSqlNotFoundException extends NotFoundException {
    public PlanHiveSqlNotFoundException(Long planId, String path) {
        super("Hive SQL file not found for planId %d  and path=%s".formatted(planId, path));
    }

}
