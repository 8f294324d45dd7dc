/*
 * Holds three long counts for a copy listing (files, records, bytes), each zero unless set;
 * Jackson skips unknown JSON fields when reading it.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyListingSummary {
    private long totalFiles;
    private long totalRecords;
    private long totalBytes;
}
