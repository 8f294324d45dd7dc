package com.wellerix.utils.hms.mirror.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Metadata record for a report artifact.
 */
@Data
@NoArgsConstructor @AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
public class ReportArtifact {
    /**
     * With NON_NULL, any field the builder or setters leave unset is dropped from JSON rather than
     * written as null.
     */
    private String conversionKey;
    /** Bare filename, e.g. "Test_employees.text-canary.txt" */
    private String filename;
    private String contentType;
    /**
     * Raw artifact content.  Omitted from JSON output when not set.
     */
    private String content;
    /**
     * LocalDateTime carries no zone or offset, so the stored time means nothing outside the clock
     * that produced it.
     */
    private LocalDateTime created;
}
