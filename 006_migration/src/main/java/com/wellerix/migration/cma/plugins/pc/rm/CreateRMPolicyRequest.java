/*
 * Lombok data holder for the selected HDFS, Hive and label ids and the label names; a list the
 * caller never sets stays null.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import java.util.List;

import lombok.Data;

@Data
public class CreateRMPolicyRequest {
    private List<Long> selectedHdfsIds;
    private List<Long> selectedHiveIds;
    private List<Long> selectedLabelIds;
    private List<String> selectedLabelNames;

}
