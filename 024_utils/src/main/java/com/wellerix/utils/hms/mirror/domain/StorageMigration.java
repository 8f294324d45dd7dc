package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

/**
 * Storage-migration settings. With strict set, a table whose location cannot be aligned with the
 * warehouse fails; otherwise it keeps its path on the target namespace.
 */
@Data
public class StorageMigration {
    private TranslationTypeEnum translationType;
    private DataMovementStrategyEnum dataMovementStrategy;
    private boolean strict;
}
