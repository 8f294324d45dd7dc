/*
 * Holds JVM startup settings, each with a default, and turns them into one option string through
 * toJavaOpts. Jackson leaves null fields out when writing and ignores unknown keys when reading,
 * so stored preferences with extra properties still load.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Domain model for JVM and application startup preferences.
 * Stores configuration for JVM memory, GC, and logging.
 */
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema(description = "JVM and application startup preferences")
public class JvmPreferences {

    @Schema(description = "Initial heap size (e.g., 4096m, 4g)", example = "4096m")
    private String initialHeapSize = "4096m";

    @Schema(description = "Maximum heap size (e.g., 8192m, 8g)", example = "8192m")
    private String maxHeapSize = "8192m";

    @Schema(description = "Garbage collector to use", example = "G1GC")
    private String garbageCollector = "G1GC";

    @Schema(description = "Prefer IPv4 stack", example = "true")
    private boolean preferIPv4Stack = true;

    @Schema(description = "Additional JVM options (space-separated)", example = "-XX:+HeapDumpOnOutOfMemoryError")
    private String additionalOptions = "";

    @Schema(description = "Logging threshold level", example = "INFO")
    private String loggingThreshold = "INFO";

    @Schema(description = "Logging filename prefix", example = "hms-mirror-service")
    private String loggingFilePrefix = "hms-mirror-service";

    /**
     * Builds the JAVA_OPTS string from the preferences.
     *
     * @return The formatted JAVA_OPTS string
     */
    public String toJavaOpts() {
        StringBuilder opts = new StringBuilder();
        
        // A null or empty value drops its flag entirely, so clearing a heap size omits -Xms
        // instead of emitting a bare flag.
        if (initialHeapSize != null && !initialHeapSize.isEmpty()) {
            opts.append("-Xms").append(initialHeapSize).append(" ");
        }
        
        if (maxHeapSize != null && !maxHeapSize.isEmpty()) {
            opts.append("-Xmx").append(maxHeapSize).append(" ");
        }
        
        if (garbageCollector != null && !garbageCollector.isEmpty()) {
            // The collector name is placed after "-XX:+Use", so it must be the suffix alone:
            // "G1GC" gives "-XX:+UseG1GC", while a full flag would repeat the prefix.
            opts.append("-XX:+Use").append(garbageCollector).append(" ");
        }
        
        if (preferIPv4Stack) {
            opts.append("-Djava.net.preferIPv4Stack=true ");
        }
        
        if (additionalOptions != null && !additionalOptions.isEmpty()) {
            // The extra options are copied verbatim and come last, so they get no trailing
            // separator.
            opts.append(additionalOptions);
        }
        
        // Trimming removes the space left by the last flag when no extra options follow; the
        // defaults give "-Xms4096m -Xmx8192m -XX:+UseG1GC -Djava.net.preferIPv4Stack=true".
        return opts.toString().trim();
    }
}
