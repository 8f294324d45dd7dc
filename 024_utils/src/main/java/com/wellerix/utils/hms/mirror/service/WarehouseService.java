package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.TransferConfig;
import com.wellerix.utils.hms.mirror.domain.Warehouse;

/**
 * The target warehouse of the current conversion.
 */
public class WarehouseService {

    private final ExecutionContextService executionContextService;

    public WarehouseService(ExecutionContextService executionContextService) {
        this.executionContextService = executionContextService;
    }

    /**
     * The warehouse directories to align tables with; null when none is set. Blank directories count
     * as unset.
     *
     * @throws IllegalArgumentException when the external and managed directories are the same, which
     *                                  Hive does not allow
     */
    public Warehouse getWarehousePlan() {
        TransferConfig transfer = executionContextService.getConversionResult().getConfig().getTransfer();
        Warehouse warehouse = transfer == null ? null : transfer.getWarehouse();
        if (warehouse == null || isBlank(warehouse.getExternalDirectory()) && isBlank(warehouse.getManagedDirectory())) {
            return null;
        }
        if (!isBlank(warehouse.getExternalDirectory())
                && trimSlash(warehouse.getExternalDirectory()).equals(trimSlash(warehouse.getManagedDirectory()))) {
            throw new IllegalArgumentException("The external and managed warehouse directories must differ: "
                    + warehouse.getExternalDirectory());
        }
        return warehouse;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static String trimSlash(String directory) {
        return directory == null ? null : directory.trim().replaceAll("/+$", "");
    }
}
