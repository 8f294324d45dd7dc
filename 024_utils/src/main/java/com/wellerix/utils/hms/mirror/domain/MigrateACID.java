package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

/**
 * Whether transactional (ACID) tables are migrated.
 */
@Data
public class MigrateACID {
    private boolean on;
}
