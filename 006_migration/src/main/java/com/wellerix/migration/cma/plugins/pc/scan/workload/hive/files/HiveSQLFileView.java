/*
 * Summary row for a SQL file listing: its key, its labels and a total, the count of non-blank
 * statements filled in by HiveSQLFileMapper.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files;

import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class HiveSQLFileView {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private List<MasterTableLabel> labels;
    private long total = 0;

    /**
     * The Lombok builder calls this package-private constructor with its arguments in field order.
     */
    HiveSQLFileView(Long sourceServerId, String sourceClusterId, String path, List<MasterTableLabel> labels, long total) {
        this.sourceServerId = sourceServerId;
        this.sourceClusterId = sourceClusterId;
        this.path = path;
        this.labels = labels;
        this.total = total;
    }
}
