/*
 * Holds a snapshot of a model download's progress, with Lombok generating the accessors, builder
 * and both constructors. progressPercent is not kept in step with total and completed. Callers set
 * those two fields, then call calculateProgress to refresh it.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Progress information for model download/pull operations.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Model pull/download progress")
public class ModelPullProgress implements Serializable {

    @Schema(description = "Model being downloaded")
    private String model;

    @Schema(description = "Current status message")
    private String status;

    @Schema(description = "Digest being downloaded")
    private String digest;

    @Schema(description = "Total size in bytes")
    private Long total;

    @Schema(description = "Completed size in bytes")
    private Long completed;

    @Schema(description = "Progress percentage (0-100)")
    private Integer progressPercent;

    @Schema(description = "Whether the download is complete")
    private boolean done;

    @Schema(description = "Error message if download failed")
    private String error;

    /**
     * Calculates and updates the progress percentage.
     */
    public void calculateProgress() {
        if (total != null && total > 0 && completed != null) {
            // Multiplying before dividing keeps precision in long arithmetic. For example,
            // completed 250 and total 1000 gives 25000 / 1000 = 25. The result truncates, so 999
            // of 1000 shows 99, and it is not clamped if completed exceeds total.
            this.progressPercent = (int) ((completed * 100) / total);
        } else {
            // This branch covers a null, zero or negative total, or a null completed. It avoids
            // both division by zero and unboxing a null.
            this.progressPercent = 0;
        }
    }
}
