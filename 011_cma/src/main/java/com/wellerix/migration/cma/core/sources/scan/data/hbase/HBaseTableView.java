/*
 * Response shape for one HBase table: identifiers taken from the composite cluster key,
 * descriptive text, labels and RM policy views. Lombok generates the builder, both constructors,
 * accessors, equals and hashCode.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.core.sources.scan.RMPolicyView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class HBaseTableView {
    private Long id;
    private Long sourceServerId;
    private String clusterId;
    private String name;
    private String tableName;
    private String description;
    private List<Label> labels;
    private List<RMPolicyView> policies;
}
