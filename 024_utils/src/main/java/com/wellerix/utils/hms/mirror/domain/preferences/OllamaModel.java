/*
 * Holds the description of one Ollama model as a serializable value object. Lombok generates the
 * accessors, builder and constructors, and Swagger annotations document each field. Four fields
 * map to snake_case JSON names. The hand-written setSize replaces Lombok's setter, so assigning a
 * size through it also refreshes sizeFormatted via formatSize. The builder and all-args
 * constructor assign fields directly, so they leave sizeFormatted as given.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Ollama model information")
public class OllamaModel implements Serializable {

    @Schema(description = "Model name", example = "llama3.2")
    private String name;

    @Schema(description = "Model tag/version", example = "latest")
    private String tag;

    @Schema(description = "Full model identifier (name:tag)", example = "llama3.2:latest")
    private String model;

    @Schema(description = "Model size in bytes")
    private Long size;

    @Schema(description = "Human-readable size", example = "4.7 GB")
    private String sizeFormatted;

    @Schema(description = "Model digest/hash")
    private String digest;

    @Schema(description = "Model modification time")
    @JsonProperty("modified_at")
    private Instant modifiedAt;

    @Schema(description = "Model family (e.g., llama, mistral)")
    private String family;

    @Schema(description = "Parameter size (e.g., 7B, 13B)")
    @JsonProperty("parameter_size")
    private String parameterSize;

    @Schema(description = "Quantization level (e.g., Q4_0, Q8_0)")
    @JsonProperty("quantization_level")
    private String quantizationLevel;

    @Schema(description = "Model description")
    private String description;

    @Schema(description = "Detailed capabilities description")
    private String capabilities;

    @Schema(description = "Recommended use cases")
    private String useCases;

    @Schema(description = "Context window size in tokens")
    @JsonProperty("context_length")
    private Integer contextLength;

    @Schema(description = "Estimated download size", example = "4.1 GB")
    private String downloadSize;

    @Schema(description = "Estimated memory requirement", example = "8 GB RAM")
    private String memoryRequirement;

    /**
     * Primitive flags default to false when not set, unlike the nullable wrapper fields.
     */
    @Schema(description = "Whether this model is currently downloaded/available locally")
    private boolean downloaded;

    @Schema(description = "Whether this is the currently active/selected model")
    private boolean active;

    /**
     * Format bytes into human-readable size string
     */
    public static String formatSize(long bytes) {
        // Values below 1024, including zero and negatives, return raw bytes, which also keeps
        // Math.log away from non-positive input.
        if (bytes < 1024) return bytes + " B";
        // exp is the whole power of 1024; for 5,000,000,000 bytes it is 3, so the prefix is G and
        // the result is "4.7 GB".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // exp is at least 1 here, and Long.MAX_VALUE yields 6, so the index stays within the six
        // prefix letters.
        String pre = "KMGTPE".charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    /**
     * Set size and automatically compute formatted size
     */
    public void setSize(Long size) {
        this.size = size;
        if (size != null) {
            // A null size leaves any earlier sizeFormatted value unchanged.
            this.sizeFormatted = formatSize(size);
        }
    }
}
