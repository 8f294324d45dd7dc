package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored Hadoop configuration file (core-site.xml and the like) of an HCFS profile.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HcfsConfigFileMetadata {
    private String id;
    private String originalFilename;
    private String profileKey;
    private long sizeBytes;
    private LocalDateTime uploadedAt;
    private String contentHash;
    private String contentType;
}
