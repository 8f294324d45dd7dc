package com.wellerix.utils.hms.mirror.domain;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of testing one part of a connection (HiveServer2 or the metastore database).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ValidationResult {
    private boolean success;
    private String message;
    private String details;
    private long durationMs;
}
