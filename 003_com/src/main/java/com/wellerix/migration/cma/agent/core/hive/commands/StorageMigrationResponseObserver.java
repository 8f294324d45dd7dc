/*
 * Gathers the storage migrations from each streamed GetStorageMigrationsResponse into one list
 * that callers read through the getter once responses have arrived.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsResponse;
import com.wellerix.migration.cma.master_agent.v1.StorageMigration;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StorageMigrationResponseObserver extends BaseResponseObserver<GetStorageMigrationsResponse> {

    @Getter
    private final List<StorageMigration> storageMigrations = new ArrayList<>();

    @Override
    public void onNext(GetStorageMigrationsResponse response) {
        List<StorageMigration> storageMigrationsList = response.getStorageMigrationsList();
        // Appends rather than replaces, so migrations from every onNext call stay in arrival
        // order.
        storageMigrations.addAll(storageMigrationsList);
    }
}
