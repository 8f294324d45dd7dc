/*
 * Holds whether backups run, the schedule text and how many backups to keep (5 by default in the
 * builder), plus the name, status and time of the last backup and the next scheduled time.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Schedule and outcome of the RocksDB backups.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BackupPreferences {
    private boolean enabled;
    private String schedule;
    @Builder.Default
    private int retentionCount = 5;
    private String lastBackupName;
    private String lastBackupStatus;
    private LocalDateTime lastBackupTime;
    private LocalDateTime nextScheduledBackup;
}
