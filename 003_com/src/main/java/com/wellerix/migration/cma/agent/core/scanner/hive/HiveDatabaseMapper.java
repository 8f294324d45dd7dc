/*
 * Converts a domain Hive database into the protobuf HiveDatabase message sent to the master,
 * replacing each null field with an empty string because generated protobuf setters reject null.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.master_agent.v1.HiveDatabase;

import java.util.Optional;

public class HiveDatabaseMapper {

    private HiveDatabaseMapper() {}

    /**
     * Only the name, location, owner and owner type are copied, so the domain id is never part of
     * the message.
     */
    public static HiveDatabase toHiveDatabase(com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase hiveDatabase) {
        return HiveDatabase.newBuilder()
                .setName(Optional.ofNullable(hiveDatabase.getName()).orElse(""))
                .setLocationUri(Optional.ofNullable(hiveDatabase.getLocationUri()).orElse(""))
                .setOwner(Optional.ofNullable(hiveDatabase.getOwner()).orElse(""))
                .setOwnerType(Optional.ofNullable(hiveDatabase.getOwnerType()).orElse(""))
                .build();
    }

}
