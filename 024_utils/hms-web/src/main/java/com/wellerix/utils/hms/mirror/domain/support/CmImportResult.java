/*
 * Collects the outcome of one import as it runs: each created, skipped or failed item is appended
 * as it is handled, and the lists keep that order. Each created or skipped entity is a small map
 * with the fixed keys "type" and "key", plus "reason" for a skip, so it serializes as a JSON
 * object with those fields.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of an import from a cluster manager: the clusters read, the entities created or skipped
 * (type, key and reason), Kerberos warnings and errors.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CmImportResult {
    @Builder.Default
    private List<String> clustersProcessed = new ArrayList<>();
    @Builder.Default
    private List<Map<String, String>> entitiesCreated = new ArrayList<>();
    @Builder.Default
    private List<Map<String, String>> entitiesSkipped = new ArrayList<>();
    @Builder.Default
    private List<CredentialWarning> kerberosWarnings = new ArrayList<>();
    @Builder.Default
    private List<String> errors = new ArrayList<>();

    public void addCreated(String type, String key) {
        // LinkedHashMap keeps the fields in insertion order, type first, then key.
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("key", key);
        entitiesCreated.add(entry);
    }

    public void addSkipped(String type, String key, String reason) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("key", key);
        entry.put("reason", reason);
        entitiesSkipped.add(entry);
    }

    public void addError(String error) {
        errors.add(error);
    }
}
