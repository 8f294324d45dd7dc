package com.wellerix.utils.hms.mirror.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * File-system profile of a connection; the default namespace is the root of its locations
 * (e.g. hdfs://ns1 or s3a://bucket).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HcfsConfigProfile {
    private String key;
    private String name;
    private String defaultNamespace;
}
