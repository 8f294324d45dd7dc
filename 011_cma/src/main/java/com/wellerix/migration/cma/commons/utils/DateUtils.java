package com.wellerix.migration.cma.commons.utils;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

public class DateUtils {

    public static LocalDateTime getUtcNow() {
        // Gives the current UTC wall-clock time as a LocalDateTime that carries no zone.
        return LocalDateTime.now(ZoneOffset.UTC);
    }
}
