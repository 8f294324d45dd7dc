/*
 * Carries the selections for creating an RM policy: HDFS, Hive, HBase and label IDs, label names,
 * and a frequency in seconds.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import java.util.List;

import lombok.Data;

@Data
public class CreateRMPolicyRequest {

    private List<Long> selectedHdfsIds;

    private List<Long> selectedHiveIds;

    private List<Long> selectedHBaseIds;

    private List<Long> selectedLabelIds;

    private List<String> selectedLabelNames;

    /**
     * Boxed Long, so the frequency may be null when the request leaves it unset.
     */
    private Long frequencyInSec;

}
