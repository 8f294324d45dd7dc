package com.wellerix.migration.cma.master.core.loader.ozone.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Hyphenated JSON keys map to the quota fields through JsonProperty.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OzoneVolume {

    /**
     * Has no constraint, so it may be null.
     */
    private Long id;

    @NotBlank(message = "Volume name is required")
    private String name;

    /**
     * Namespace quota - max number of buckets in this volume.
     */
    @JsonProperty("namespace-quota")
    private Long namespaceQuota;

    /**
     * Space quota - max bytes storage for all buckets in this volume.
     */
    @JsonProperty("space-quota")
    private String spaceQuota;

    /**
     * User who owns this volume.
     */
    private String user;

    /**
     * Each bucket is validated, but a null or empty list passes because there is no NotEmpty.
     */
    @Valid
    private List<OzoneBucket> buckets;
}
