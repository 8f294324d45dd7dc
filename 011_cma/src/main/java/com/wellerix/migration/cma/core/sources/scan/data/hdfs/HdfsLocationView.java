/*
 * Read model for one scanned HDFS path, holding its cluster and source server, replication and
 * block layout, size, quotas, times, owner, group and permission string, plus attached labels and
 * policies; Lombok generates accessors, equality, a builder and both constructors.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.core.sources.scan.RMPolicyView;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HdfsLocationView {
    private Long id;
    private Long sourceServerId;
    private String clusterId;
    private String path;
    private Long replication;
    private LocalDateTime modificationTime;
    private LocalDateTime accessTime;
    private Long preferredBlockSize;
    private Long blocksCount;
    private Long fileSize;
    private Long nsquota;
    private Long dsquota;
    private String permission;
    private String userName;
    private String groupName;
    private List<Label> labels;
    private List<RMPolicyView> policies;
}
