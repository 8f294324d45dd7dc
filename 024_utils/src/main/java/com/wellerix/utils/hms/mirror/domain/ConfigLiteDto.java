package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

/**
 * The settings of one conversion.
 */
@Data
public class ConfigLiteDto {
    private TransferConfig transfer;
    private Optimization optimization;
    private MigrateACID migrateACID;
}
