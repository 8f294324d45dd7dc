/*
 * Mutable holder, through Lombok @Data, for the chosen HDFS, Hive, HBase and label ids, label
 * names and a frequency.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import java.util.List;

import lombok.Data;

@Data
public class CreateRMPolicyRequest {
    private List<Long> selectedHdfsIds;
    private List<Long> selectedHiveIds;
    private List<Long> selectedHBaseIds;
    private List<Long> selectedLabelIds;
    private List<String> selectedLabelNames;
    private Long frequencyInSec;
}
