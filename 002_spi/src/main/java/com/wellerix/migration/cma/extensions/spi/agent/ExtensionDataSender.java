package com.wellerix.migration.cma.extensions.spi.agent;

import java.util.List;
import java.util.Map;

/**
 * Callback API provided by the CMA framework that extensions can use
 * to send data to the master.
 *
 * <p>Passed to {@link ExtensionCommandExecutor#execute}.
 */
public interface ExtensionDataSender {

    /**
     * Send a batch of records to the master.
     *
     * @param entityType the user-defined entity type
     * @param fullName   unique entity identifier
     * @param records    list of user records, each as a key-value map
     */
    void sendRecords(String entityType, String fullName, List<Map<String, String>> records);
}
