/*
 * Collects the schema-only migrations from every streamed GetSchemaOnlyMigrationsResponse into one
 * list, which is read through the generated getter.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsResponse;
import com.wellerix.migration.cma.master_agent.v1.SchemaOnlyMigration;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SchemaOnlyMigrationResponseObserver extends BaseResponseObserver<GetSchemaOnlyMigrationsResponse> {

    @Getter
    private final List<SchemaOnlyMigration> schemaOnlyMigrations = new ArrayList<>();

    @Override
    public void onNext(GetSchemaOnlyMigrationsResponse response) {
        List<SchemaOnlyMigration> schemaOnlyMigrationsList = response.getSchemaOnlyMigrationsList();
        // Each batch is appended after the earlier ones, so nothing is replaced and an empty batch
        // adds nothing.
        schemaOnlyMigrations.addAll(schemaOnlyMigrationsList);
    }
}
