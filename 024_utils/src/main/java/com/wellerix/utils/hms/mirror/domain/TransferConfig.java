/*
 * Groups storage-migration settings and the target warehouse; either may be null.
 */
package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

@Data
public class TransferConfig {
    private StorageMigration storageMigration;
    private Warehouse warehouse;
}
