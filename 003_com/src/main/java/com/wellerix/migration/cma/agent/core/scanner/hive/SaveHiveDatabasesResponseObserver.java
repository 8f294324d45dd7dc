package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Response observer that collects database IDs from SaveHiveDatabasesResponse
 * This allows the caller to wait for the response and access the database ID map
 */
@Slf4j
public class SaveHiveDatabasesResponseObserver extends BaseResponseObserver<SaveHiveDatabasesResponse> {

    /**
     * -- GETTER --
     *  Get the collected database ID map
     *
     * @return Map of database name to database ID
     */
    @Getter
    private final Map<String, Long> databaseIdMap = new ConcurrentHashMap<>();

    /**
     * Adds one name-to-ID entry per returned database. A repeated name overwrites the earlier ID.
     * The concurrent map lets a waiting caller read it while responses are still arriving.
     */
    @Override
    public void onNext(final SaveHiveDatabasesResponse response) {
        LOGGER.trace("Received SaveHiveDatabasesResponse with {} database IDs", response.getHiveDatabaseIdsCount());

        // Collect all database IDs from the response
        response.getHiveDatabaseIdsList().forEach(dbId ->
                databaseIdMap.put(dbId.getName(), dbId.getId()));
    }

}
