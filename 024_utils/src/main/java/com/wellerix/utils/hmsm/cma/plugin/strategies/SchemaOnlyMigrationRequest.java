package com.wellerix.utils.hmsm.cma.plugin.strategies;

import com.wellerix.utils.hms.mirror.domain.MigrateACID;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.DatabaseDto;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

/* Request to build a schema-only migration bundle. */
@Builder
public record SchemaOnlyMigrationRequest(
        @NotNull(message = "Source database is required")
        @Valid
        DatabaseDto sourceDb,

        @NotNull(message = "Target database is required")
        @Valid
        DatabaseDto targetDb,

        @NotEmpty(message = "At least one table to migrate is required")
        @Valid
        List<TableDto> tablesToMigrate,

        boolean skipOptimization,

        MigrateACID migrateACID
) implements MigrationRequest {
}
