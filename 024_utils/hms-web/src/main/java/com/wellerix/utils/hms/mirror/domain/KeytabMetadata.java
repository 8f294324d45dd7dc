/*
 * Records where a keytab is stored (keytabId), its file name, its size in bytes and its upload
 * time.
 */
package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored keytab of a Kerberos credential.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KeytabMetadata {
    private String keytabId;
    private String filename;
    private long sizeBytes;
    private LocalDateTime uploadedAt;
}
