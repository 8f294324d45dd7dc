/*
 * Accumulates what one job-creation pass produced. Callers append warnings through addWarning
 * while filling in the key lists, the job count and the message.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The jobs made from a plan, and the databases skipped or failed.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateJobsResult {
    /**
     * Builder.Default makes an instance built with the builder start with empty, mutable lists
     * instead of null.
     */
    @Builder.Default
    private List<String> createdJobKeys = new ArrayList<>();
    @Builder.Default
    private List<String> createdDatasetKeys = new ArrayList<>();
    @Builder.Default
    private List<String> warnings = new ArrayList<>();
    private int jobCount;
    private String message;

    /**
     * Appends to the list in place; throws NullPointerException if warnings was set to null
     * through its setter.
     */
    public void addWarning(String warning) {
        warnings.add(warning);
    }
}
