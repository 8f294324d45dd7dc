package com.wellerix.migration.cma.master.commons.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class DateUtils {

    /**
     * The result carries no zone; callers must read it as UTC.
     */
    public static LocalDateTime getUtcNow() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }

    /**
     * The current UTC time as "yyyyMMddHHmmss", a form that is safe in snapshot and folder names.
     */
    public static String getFormattedUtcNow() {
        return getUtcNow().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /**
     * Epoch milliseconds as a UTC date-time.
     */
    public static LocalDateTime toLocalDateTime(long epochMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC);
    }
}
