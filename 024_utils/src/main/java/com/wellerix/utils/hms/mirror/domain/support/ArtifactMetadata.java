/*
 * Holds a file name, content type and category as a mutable Lombok bean, buildable by builder or
 * either constructor.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ArtifactMetadata {
    private String filename;
    private String contentType;
    private String category;
}
