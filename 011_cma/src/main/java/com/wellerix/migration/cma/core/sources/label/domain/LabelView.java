/*
 * Holds a label's data with Lombok-made accessors, builder and constructors: a validated name,
 * color, source key, deletable flag and lists of attached resource ids, paths and check results;
 * two checks over these lists report whether the label is empty or scheduled.
 */
package com.wellerix.migration.cma.core.sources.label.domain;

import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LabelView {
    private Long id;

    /**
     * Validation rejects a null name or one outside 1 to 2048 characters, but only when a
     * validator runs.
     */
    @NotNull
    @Size(min = 1, max = 2048, message = "Name can't be longer than 2048")
    private String name;

    private String color;

    private SourcePK sourcePK;

    private boolean deletable;

    private List<Long> hiveTableIds;

    private List<Long> hdfsLocationIds;

    private List<Long> hbaseTableIds;

    private List<String> hiveSQLFiles;

    private List<String> oozieJobDefinitionPaths;

    private List<String> sparkExecutionIds;

    private List<String> checkResult;

    /**
     * True only if all six resource lists are empty; checkResult is ignored. All six must be
     * non-null, or this throws.
     */
    public boolean isEmpty() {
        return
               this.hdfsLocationIds.isEmpty()
            && this.hiveTableIds.isEmpty()
            && this.hbaseTableIds.isEmpty()
            && this.hiveSQLFiles.isEmpty()
            && this.oozieJobDefinitionPaths.isEmpty()
                && this.sparkExecutionIds.isEmpty();
    }

    /**
     * True when any HDFS location or Hive table is attached; other lists don't count, and both
     * must be non-null.
     */
    public boolean isScheduled() {
        return
                !this.hdfsLocationIds.isEmpty()
                        || !this.hiveTableIds.isEmpty();
    }
}
