/*
 * Turns HiveDatabase entities into HiveDatabaseView objects, either one at a time or as a whole
 * Spring Data page that keeps the source page's paging info and total element count.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;

import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveDatabaseMapper {

    public static Page<HiveDatabaseView> toHiveDatabaseViews(Page<HiveDatabase> hiveDatabases) {
        return new PageImpl<>(hiveDatabases.stream().map(HiveDatabaseMapper::toHiveDatabaseView).collect(Collectors.toList()), hiveDatabases.getPageable(), hiveDatabases.getTotalElements());
    }

    /**
     * Copies the fields one to one, with name stored as databaseName; the composite cluster id is
     * split into serverId and clusterId, and both are null when the entity has no cluster id.
     */
    public static HiveDatabaseView toHiveDatabaseView(HiveDatabase hiveDatabase) {
        return HiveDatabaseView.builder()
                .id(hiveDatabase.getId())
                .databaseName(hiveDatabase.getName())
                .locationUri(hiveDatabase.getLocationUri())
                .owner(hiveDatabase.getOwner())
                .ownerType(hiveDatabase.getOwnerType())
                .serverId(hiveDatabase.getClusterId() != null ? hiveDatabase.getClusterId().getServerId() : null)
                .clusterId(hiveDatabase.getClusterId() != null ? hiveDatabase.getClusterId().getClusterId() : null)
                .build();
    }

}
