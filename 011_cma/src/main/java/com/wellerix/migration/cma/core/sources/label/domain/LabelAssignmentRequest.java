/*
 * Holds the input for assigning a label to sources: the label id, the source key, item ids or
 * paths grouped by kind, and two flags that default to true.
 */
package com.wellerix.migration.cma.core.sources.label.domain;

import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LabelAssignmentRequest {
    private Long labelId;
    private SourcePK sourcePK;
    private List<Long> hiveTableIds;
    private List<Long> hdfsLocationIds;
    private List<Long> hbaseTableIds;
    private List<String> hiveSQLFiles;
    private List<String> oozieJobDefinitionPaths;
    private List<String> sparkExecutionIds;
    @Builder.Default
    private boolean withSubfolders = true;
    @Builder.Default
    private boolean withDependencies = true;
}
