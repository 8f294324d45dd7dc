package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cluster-manager server the program reads clusters from: its base URL (e.g. https://cm-host:7183),
 * the login, and the outcome of the last test and import.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CmConnectionDto implements Cloneable {
    private String key;
    private String name;
    private String cmUrl;
    private String username;
    private String password;
    private LocalDateTime created;
    private LocalDateTime modified;
    private LocalDateTime lastTestedAt;
    private String lastTestResult;
    private LocalDateTime lastImportAt;

    @Override
    public CmConnectionDto clone() {
        try {
            return (CmConnectionDto) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
