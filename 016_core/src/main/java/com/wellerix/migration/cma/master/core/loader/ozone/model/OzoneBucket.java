package com.wellerix.migration.cma.master.core.loader.ozone.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model of an Ozone bucket.
 * Ozone uses a 3-level hierarchy: Volumes -> Buckets -> Keys
 */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OzoneBucket {

    /**
     * Has no validation constraint, so it may be absent or null in the input.
     */
    private Long id;

    /**
     * Null, empty or whitespace-only names fail validation. This only takes effect when a
     * Validator runs on the layout.
     */
    @NotBlank(message = "Bucket name is required")
    private String name;

    /**
     * Whether to create a snapshot of the bucket.
     */
    @JsonProperty("create-snapshot")
    private Boolean createSnapshot;

    /**
     * Namespace quota - max number of keys (files/objects).
     */
    @JsonProperty("namespace-quota")
    private Long namespaceQuota;

    /**
     * Space quota - max bytes storage.
     */
    @JsonProperty("space-quota")
    private String spaceQuota;

    /**
     * Bound from a key named "user", because there is no JsonProperty override. It may be null,
     * since it has no constraint.
     */
    private String user;

    /**
     * Bucket layout structure.
     */
    private BucketLayoutType layout;

    /**
     * Replication type: RATIS or EC.
     */
    @JsonProperty("replication-type")
    private ReplicationType replicationType;

    /**
     * Replication factor/configuration.
     * Supports: ONE, THREE (RATIS) or RS-D-P-chunksize (EC)
     * Examples: "THREE", "RS-3-2-1024k"
     */
    @Pattern(
        regexp = "ONE|THREE|[Rr][Ss]-\\d+-\\d+-\\d+[kKmMgG]?",
        message = "Replication must be ONE, THREE, or EC format (e.g., RS-3-2-1024k)"
    )
    private String replication;

    /**
     * KMS encryption key name for the bucket.
     */
    @JsonProperty("bucketkey")
    private String bucketKey;

    /**
     * GDPR enforcement flag.
     */
    @JsonProperty("enforcegdpr")
    private Boolean enforceGdpr;

    /**
     * Folders within this bucket.
     */
    @Valid
    private List<OzoneFolder> folders;
}
