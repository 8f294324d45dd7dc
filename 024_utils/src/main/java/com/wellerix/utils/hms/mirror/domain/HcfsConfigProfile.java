package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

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
    private String description;
    private String defaultNamespace;
    private String kerberosCredentialKey;
    private String simpleAuthUsername;
    /** Stored configuration files (e.g. core-site.xml) by file name, to their stored file id. */
    @Builder.Default
    private Map<String, String> configFiles = new LinkedHashMap<>();
    private LocalDateTime created;
    private LocalDateTime modified;

    public void addConfigFile(String filename, String fileId) {
        configFiles.put(filename, fileId);
    }

    public boolean hasKerberosCredential() {
        return kerberosCredentialKey != null && !kerberosCredentialKey.isBlank();
    }

    /**
     * Outcome of testing a profile against its file system.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HcfsTestResult {
        public enum Status {
            SUCCESS,
            FAILED
        }

        private Status status;
        private String details;
        private Long durationMs;
        private String errorMessage;
    }
}
