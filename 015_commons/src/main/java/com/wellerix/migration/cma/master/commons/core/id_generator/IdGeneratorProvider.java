package com.wellerix.migration.cma.master.commons.core.id_generator;

import java.util.List;

/**
 * The constants below are tabName values for nextId and nextIds, so callers share one spelling per
 * table.
 */
public interface IdGeneratorProvider {

    String SERVER_ID = "ServerPK";
    String CLUSTER_COMMAND_EXECUTION_ID = "CLUSTER_COMMAND_EXECUTION_PK";

    String TRANSITION_COMMAND_EXECUTION_ID = "TRANSITION_COMMAND_EXECUTION_PK";

    /**
     * Returns a new id for the specified table.
     *
     * @param tabName the name of the table
     * @return A value that can be used as an ID for a general purpose entity
     */
    Long nextId(String tabName);

    /**
     * Retrieve multiple IDs for the given table, to support batch ID generation.
     */
    List<Long> nextIds(String tabName, int count);

}
