package com.wellerix.utils.hmsm.cma.plugin.strategies;

import com.wellerix.utils.hms.mirror.domain.Warehouse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.DatabaseDto;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

/**
 * Request object for STORAGE_MIGRATION migration strategy.
 * Supports data migration from HDFS to cloud storage (S3, ABFS, etc.).
 */
@Builder
public record StorageMigrationRequest(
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

        @NotNull(message = "Data transfer type is required")
        DataTransferType dataTransferType,

        Warehouse warehouse
) implements MigrationRequest {
}
